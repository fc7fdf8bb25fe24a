/*
 * Hosts a fragment in a 240 dp panel at the end edge and slides it in and out over a background
 * that fades between transparent and the scrim color. Open, close and toggle requests go through
 * animateToState, while finger drags go through a ViewDragHelper whose callback clamps, tints and
 * snaps the panel. Both paths read hiddenX and shownX, which are recomputed on every layout and
 * direction change, so the view must be laid out before either path uses them. A tap outside the
 * panel closes it.
 */
package com.pritelor.core.view

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.GravityCompat
import androidx.customview.widget.ViewDragHelper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.selbero.azimov.R
import com.selbero.azimov.util.Util
import kotlin.math.max
import kotlin.math.min

/**
 * End drawer for the legacy layout, dragged and settled with a [ViewDragHelper].
 *
 */
class LegacyEndDrawer @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

  /**
   * Toggle decides by current visibility: VISIBLE goes to GONE, while GONE or INVISIBLE goes to
   * VISIBLE.
   */
  enum class Request {
    Open,
    Close,
    Toggle
  }

  companion object {
    /**
     * Shared by show and hide, so hide finds the fragment that show placed.
     */
    private const val TAG =
      "LegacyEndDrawer.TAG"
    /**
     * Used for both the color fade and the panel slide, so the two finish together.
     */
    private const val DURATION = 300L // Animation Duration
  }

  private val contentContainer: FrameLayout
  /**
   * Panel x offsets for the closed and open states, set in updatePositions.
   */
  private var hiddenX = 0
  private var shownX = 0
  private var drawerWidth = 0
  private val transparentColor = context.getColor(R.color.transparent)
  private val scrimColor = context.getColor(R.color.scrim)
  private val argbEvaluator = ArgbEvaluator()
  /**
   * Sensitivity 1.0 keeps the normal touch slop; Callback supplies every drag rule.
   */
  private val dragHelper = ViewDragHelper.create(this, 1.0f, Callback())

  init {
    contentContainer = FrameLayout(context)
    contentContainer.id = View.generateViewId()
    // 240 dp wide, full height (-1 is MATCH_PARENT) and pinned to the end edge, so its side
    // follows the layout direction.
    contentContainer.layoutParams = FrameLayout.LayoutParams(Util.dipToPixels(240), -1, GravityCompat.END)

    addView(contentContainer)

    // Touches outside the panel reach super.onTouchEvent, so a tap on the scrim area becomes this
    // click.
    setOnClickListener {
      handleRequest(LegacyEndDrawer.Request.Close)
    }
  }

  override fun computeScroll() {
    super.computeScroll()
    // continueSettling advances a settle started in onViewReleased; invalidating each frame calls
    // computeScroll again until it returns false.
    if (dragHelper.continueSettling(true)) {
      postInvalidateOnAnimation()
    }
  }

  /**
   * Only touches over the panel can be taken for dragging; the rest pass on as usual.
   */
  override fun onInterceptTouchEvent(event: MotionEvent): Boolean =
    isTouchInDrawer(event) && dragHelper.shouldInterceptTouchEvent(event)

  override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
    super.onLayout(changed, left, top, right, bottom)
    // The offsets depend on measured widths, so they are refreshed after each layout pass.
    updatePositions()
  }

  override fun onRtlPropertiesChanged(layoutDirection: Int) {
    super.onRtlPropertiesChanged(layoutDirection)
    updatePositions()
  }

  @SuppressLint("ClickableViewAccessibility")
  override fun onTouchEvent(event: MotionEvent): Boolean = if (isTouchInDrawer(event)) {
    dragHelper.processTouchEvent(event)
    true
  } else {
    super.onTouchEvent(event)
  }

  /**
   * Places the supplied fragment in the drawer's container, tagged with [TAG].
   */
  fun show(fragmentManager: FragmentManager, content: Fragment) {
    // replace swaps out whatever fragment the container holds, so repeated calls leave one content
    // fragment.
    fragmentManager.beginTransaction()
      .replace(contentContainer.id, content, TAG)
      .commit()
  }

  /**
   * Hides the drawer content. Finds the fragment associated with the [TAG] and applies a
   * transaction to it.
   */
  fun hide(fragmentManager: FragmentManager) {
    // Does nothing when no fragment carries TAG.
    fragmentManager.findFragmentByTag(TAG)?.let {
      fragmentManager.beginTransaction()
        .remove(it)
        .commit()
    }
  }

  /**
   * Handle open/close/toggle requests for drawer.
   *
   * @param request the request.
   */
  fun handleRequest(request: Request) {
    val destinationVisibility = when (request) {
      Request.Toggle -> {
        if (visibility == View.VISIBLE) {
          View.GONE
        } else {
          View.VISIBLE
        }
      }
      Request.Open -> {
        View.VISIBLE
      }
      Request.Close -> {
        View.GONE
      }
    }

    // A request matching the current state does nothing, e.g. Close while already GONE.
    if (visibility == destinationVisibility) {
      return
    }

    // A GONE view is not laid out, so it is made INVISIBLE and the animation posted, letting a
    // layout pass set hiddenX and shownX before they are read.
    if (visibility == View.GONE) {
      visibility = View.INVISIBLE
      post {
        animateToState(destinationVisibility)
      }
    } else {
      animateToState(destinationVisibility)
    }
  }

  /**
   * Update drawer positions for current layout direction.
   */
  private fun updatePositions() {
    // With a 1080 px drawer view and a 360 px panel, left-to-right gives hiddenX 1080 and shownX
    // 720; right-to-left gives hiddenX -360 and shownX 0.
    drawerWidth = contentContainer.measuredWidth

    if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
      hiddenX = -drawerWidth
      shownX = 0
    } else {
      hiddenX = measuredWidth
      shownX = hiddenX - drawerWidth
    }
  }

  /**
   * Perform hit testing to determine if a touch event is directed to the drawer or to one of its
   * sibling views.
   */
  private fun isTouchInDrawer(event: MotionEvent): Boolean {
    // Compares raw screen x with the panel's span on screen: a panel at 720 with width 360 accepts
    // 721 through 1079, so its own first pixel counts as outside.
    val locationOnScreen = IntArray(2)
    contentContainer.getLocationOnScreen(locationOnScreen)
    val drawerRight = locationOnScreen[0] + contentContainer.measuredWidth

    return locationOnScreen[0] + 1 <= event.rawX.toInt() && drawerRight > event.rawX.toInt()
  }

  /**
   * Handles animating the drawer into visibility using [ValueAnimator].
   */
  private fun animateToState(destinationVisibility: Int) {
    val startColor: Int
    val endColor: Int
    val startOffset: Int
    val endOffset: Int

    if (destinationVisibility == View.VISIBLE) {
      startColor = transparentColor
      endColor = scrimColor
      startOffset = hiddenX
      endOffset = shownX
    } else {
      startColor = scrimColor
      endColor = transparentColor
      startOffset = shownX
      endOffset = hiddenX
    }

    // Starts from the opposite end state, so the slide always covers the full distance even if the
    // panel sat mid-drag.
    contentContainer.x = startOffset.toFloat()
    setBackgroundColor(startColor)
    // Stays VISIBLE for the whole slide; the end action then applies the target, so a close ends
    // as GONE.
    visibility = View.VISIBLE

    // Fades this view's background while the panel slides in a separate animation below.
    ValueAnimator.ofObject(argbEvaluator, startColor, endColor)
      .apply {
        duration = DURATION
        addUpdateListener {
          setBackgroundColor(it.animatedValue as Int)
        }
      }
      .start()

    contentContainer.animate()
      .x(endOffset.toFloat())
      .setDuration(DURATION)
      .withEndAction { visibility = destinationVisibility }
      .start()
  }

  private inner class Callback : ViewDragHelper.Callback() {
    private val argbEvaluator = ArgbEvaluator()

    /**
     * Only the panel can be dragged.
     */
    override fun tryCaptureView(child: View, pointerId: Int): Boolean =
      child == contentContainer

    override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
      if (changedView != contentContainer) return

      // Dragging onto the hidden offset hides the whole view as a finished close; otherwise the
      // background follows the panel while left lies from shownX to hiddenX inclusive.
      if (left == hiddenX) {
        contentContainer.x = hiddenX.toFloat()
        visibility = View.GONE
      } else if (shownX <= left && hiddenX >= left) {
        // With shownX 360, hiddenX 1080 and left 720 the fraction is 0.5, half of the way from
        // scrim to transparent.
        val color =
          argbEvaluator.evaluate(
            (left - shownX).toFloat() / (hiddenX - shownX),
            scrimColor,
            transparentColor
          ) as Int

        setBackgroundColor(color)
      }
    }

    /**
     * Keeps the panel between its two offsets: left-to-right with shownX 720 and hiddenX 1080, a
     * left of 600 becomes 720 and 1200 becomes 1080; right-to-left holds it between -drawerWidth
     * and 0.
     */
    override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int =
      if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
        max(min(left, shownX), hiddenX)
      } else {
        min(max(left, shownX), hiddenX)
      }

    /**
     * Returning the current top blocks vertical movement.
     */
    override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int = child.top

    override fun onViewCaptured(capturedChild: View, activePointerId: Int) {
    }

    /**
     * A nonzero range for the panel lets the helper treat horizontal moves as drags of it.
     */
    override fun getViewHorizontalDragRange(child: View): Int =
      if (child == contentContainer)
        child.measuredWidth
      else
        0

    override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
      if (releasedChild != contentContainer) return

      // left is where the helper has placed the panel during the drag.
      val currentOffset = contentContainer.left

      if (currentOffset == hiddenX || currentOffset == shownX) {
        // Don't snap if already in an end state.
        return
      }

      // Midpoint of the drawer: shownX 360 and hiddenX 1080 give 720. A release beyond it toward
      // hiddenX, or a fling faster than 400 toward hiddenX, goes to hiddenX.
      val threshold = (shownX + hiddenX) / 2

      // Right-to-left mirrors the test: with hiddenX -360 and shownX 0 the threshold is -180, so a
      // release at -250, or a fling left faster than 400, goes to -360.
      val nextOffset = if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
        if (xvel < -400 || currentOffset < threshold) hiddenX else shownX
      } else if (xvel > 400 || currentOffset > threshold) {
        hiddenX
      } else {
        shownX
      }

      // true means a settle has begun; computeScroll then drives it frame by frame.
      if (dragHelper.settleCapturedViewAt(nextOffset, releasedChild.top)) {
        postInvalidateOnAnimation()
      }
    }
  }
}

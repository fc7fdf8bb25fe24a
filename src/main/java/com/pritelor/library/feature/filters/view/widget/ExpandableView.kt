/*
 * Draws a header with a title, a counter and a toggle icon above a content area that opens and
 * closes. Tapping the header flips expanded. The setter calls animateExpansion only when the value
 * changes, and that method animates the icon's rotation, the content height and the icon tint,
 * then notifies onExpansionListener. Accessibility text comes from the optional FilterSemantics
 * and is refreshed on each change: the toggle icon's content description and the header's
 * click-action label. The constructor inflates the layout, looks up the child views and applies
 * the title size and style from XML attributes.
 */
package com.pritelor.library.feature.filters.view.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

import com.pritelor.library.feature.filters.view.semantics.FilterSemantics
import com.pritelor.library.feature.schedule.R

open class ExpandableView : ConstraintLayout {

    val titleText: TextView

    protected val counterText: TextView
    protected val toggleImage: ImageView
    protected val contentLayout: FrameLayout
    protected val headerPanel: ConstraintLayout

    /**
     * Kept so that a new toggle can cancel animations still running before it starts its own.
     */
    protected var indicatorAnimator: Animator? = null
    protected var panelAnimator: Animator? = null
    protected var colorAnimator: Animator? = null

    /**
     * ARGB color ints for the toggle icon tint; both stay 0 until the owner sets them.
     */
    var expanderOpenColor: Int = 0
    var expanderClosedColor: Int = 0

    open var expanded: Boolean = false
        set(value) {
            // animateExpansion runs before the field changes, and setting the same value again
            // does nothing.
            if (field != value) {
                animateExpansion(value)
                field = value
            }
        }

    open var count: Int = 0
        set(value) {
            // A count of zero or below clears the text, but the description is still requested for
            // any value; with no semantics, both become null.
            if (value > 0) counterText.text = semantics?.getSelectedSubcountText(value)
            else counterText.text = ""
            counterText.contentDescription = semantics?.getSelectedSubcountDescription(value)
            field = value
        }

    var onExpansionListener: ((Boolean) -> Unit)? = null

    /**
     * This starting label is replaced as soon as the constructor calls setAccessibilityText, which
     * sets null when there are no semantics.
     */
    protected val headerPanelAccessibilityDelegate =
        HeaderPanelAccessibilityDelegate(context.getString(R.string.SEMANTICS_filters_expand_description))
    var semantics: FilterSemantics? = null

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
        semantics: FilterSemantics? = null
    ) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.expandable_view, this)

        titleText = findViewById(R.id.title_text) as TextView
        counterText = findViewById(R.id.counter_text) as TextView

        toggleImage = findViewById(R.id.toggle_image) as ImageView
        // expanderClosedColor is still 0 here, because the owner can only set it after
        // construction.
        toggleImage.setColorFilter(expanderClosedColor)

        contentLayout = findViewById(R.id.content_layout) as FrameLayout

        headerPanel = findViewById(R.id.header_panel) as ConstraintLayout

        headerPanel.setOnClickListener { expanded = !expanded }
        ViewCompat.setAccessibilityDelegate(headerPanel, headerPanelAccessibilityDelegate)
        this.semantics = semantics
        // expanded starts false, so the descriptions start in their collapsed form.
        setAccessibilityText(false)

        // Reads the two header attributes; when one is missing, the size or style from the
        // inflated layout is kept.
        val prefs = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.ExpandableView,
            0,
            0
        )

        try {
            // getDimension returns pixels, hence the PX unit.
            titleText.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                prefs.getDimension(
                    R.styleable.ExpandableView_headerTitleTextSize,
                    titleText.textSize
                )
            )

            titleText.setTypeface(
                null,
                prefs.getInt(
                    R.styleable.ExpandableView_headerTitleTextStyle,
                    titleText.typeface.style
                )
            )
        } finally {
            // Recycled in finally so the typed array is released even if applying a value throws.
            prefs.recycle()
        }
    }

    protected open fun animateExpansion(expanded: Boolean) {
        setAccessibilityText(expanded)

        // Animate when attached and measured, or when collapsing; otherwise show the expanded state at once
        if ((parent != null && width != 0) || !expanded) {
            // The rotation animator gets only an end value, so it starts from the icon's current
            // angle even after a cancel.
            indicatorAnimator?.cancel()
            panelAnimator?.cancel()
            colorAnimator?.cancel()
            indicatorAnimator = ObjectAnimator
                .ofFloat(toggleImage, View.ROTATION, if (expanded) 180f else 0f)
                .apply { start() }

            // The content is measured at this view's exact width with unspecified height to get
            // its natural height; for example, a measured 240 px animates from 0 to 240 when
            // expanding and from 240 to 0 when collapsing.
            panelAnimator = contentLayout
                .apply {
                    measure(
                        View.MeasureSpec.makeMeasureSpec(this@ExpandableView.width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.UNSPECIFIED
                    )
                }.measuredHeight
                .let {
                    if (expanded) 0 to it else it to 0
                }.let { (startHeight, endHeight) ->
                    if (expanded) contentLayout.visibility = View.VISIBLE
                    ValueAnimator
                        .ofInt(startHeight, endHeight)
                        .apply {
                            addUpdateListener { animation ->
                                val height = animation
                                    .animatedValue as Int

                                val layoutParams = contentLayout.layoutParams?.apply {
                                    this.height = height
                                }
                                contentLayout.layoutParams = layoutParams
                            }

                            addListener(object : AnimatorListenerAdapter() {
                                // A collapse ends hidden with GONE; an expand ends at WRAP_CONTENT
                                // so the content can resize later instead of staying at the
                                // measured pixel height.
                                override fun onAnimationEnd(animation: Animator) {
                                    if (!expanded)
                                        contentLayout.visibility = View.GONE
                                    else contentLayout.layoutParams =
                                        contentLayout.layoutParams?.apply {
                                            height = ViewGroup.LayoutParams.WRAP_CONTENT
                                        }
                                }
                            })

                            start()
                        }
                }
            // When expanding, the tint fades from the closed color to the open one, and when
            // collapsing it fades back.
            val colors = if (expanded) expanderClosedColor to expanderOpenColor
            else expanderOpenColor to expanderClosedColor
            colorAnimator = ValueAnimator
                .ofObject(ArgbEvaluator(), colors.first, colors.second)
                .apply {
                    addUpdateListener { animation ->
                        (animation.animatedValue as Int).also { color ->
                            toggleImage.setColorFilter(color)
                        }
                    }

                    start()
                }

            // The listener is only told about changes made in the animated branch.
            onExpansionListener?.invoke(expanded)
        } else {
            // An expansion before attach or measure skips all animation: the content is shown with
            // its current layout params, the icon jumps to its open angle and tint, and the
            // listener is not called.
            contentLayout.visibility = View.VISIBLE
            toggleImage.rotation = 180f
            toggleImage.setColorFilter(expanderOpenColor)
        }
    }

    open fun addContent(contentView: View) = contentLayout.addView(contentView)

    protected fun setAccessibilityText(expanded: Boolean) {
        // The icon describes the current state, while the header action describes what a tap will
        // do; without semantics, both are cleared.
        val (contentDescription, headerDescription) = if (expanded) {
            semantics?.let { it.expandedDescription to it.collapseDescription }
        } else {
            semantics?.let { it.collapsedDescription to it.expandDescription }
        } ?: null to null

        toggleImage.contentDescription = contentDescription
        headerPanelAccessibilityDelegate.setDescription(headerDescription)
    }


    /**
     * Adds a click action to the header's accessibility node, labelled with the current
     * description, or with an empty label when it is null.
     */
    protected class HeaderPanelAccessibilityDelegate(description: String?) :
        AccessibilityDelegateCompat() {
        private var description: String? = null

        init {
            this.description = description
        }

        fun setDescription(description: String?) {
            this.description = description
        }

        override fun onInitializeAccessibilityNodeInfo(
            host: View,
            info: AccessibilityNodeInfoCompat?
        ) {
            super.onInitializeAccessibilityNodeInfo(host, info)

            info?.addAction(
                AccessibilityNodeInfoCompat.AccessibilityActionCompat(
                    AccessibilityNodeInfoCompat.ACTION_CLICK,
                    description ?: ""
                )
            )
        }
    }
}

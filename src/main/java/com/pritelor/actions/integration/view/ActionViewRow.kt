/*
 * A ViewGroup that shows a row of actions and delegates measuring, layout and child creation to a
 * swappable ActionLayoutManager. At construction it reads the ActionView theme attributes once
 * into a Styleable, falling back to dimension and color resources and to theme text colors. It
 * passes that Styleable to the recycler when one is assigned. setActions hands the action map and
 * recycler to the layout manager, and onMeasure wraps the manager's size with padding, minimum
 * sizes and the children's measured state.
 */
package com.pritelor.actions.integration.view

import android.content.Context
import android.util.AttributeSet
import android.util.SizeF
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionType
import com.pritelor.actions.runtime.R

class ActionViewRow @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    /**
     * Setting null keeps whatever handler the layout manager already has; only non-null handlers
     * are forwarded.
     */
    var actionOnClick: ((ActionModel) -> Unit)? = null
        set(value) {
            field = value
            if (value != null) {
                layoutManager.onClick = value
            }
        }

    /**
     * The initial RowActionLayoutManager is stored without running the setter, so attachRow and
     * the click handler are applied only to managers assigned later.
     */
    var layoutManager: ActionLayoutManager = RowActionLayoutManager()
        set(value) {
            field = value
            value.attachRow(this)
            // A handler set before the manager is swapped is carried over to the new manager.
            actionOnClick?.let { onClick ->
                value.onClick = onClick
            }
        }

    /**
     * Built once per row. Each dimension is in pixels, as getDimension returns it, and each square
     * SizeF uses the same value for width and height.
     */
    val actionViewStyleable: ActionView.Styleable = run {

        // No default style attribute or style resource is passed, so values come only from the XML
        // attributes and the theme.
        val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.ActionView, 0, 0)

        try {

            // Each dimension falls back to the resource of the matching name when the attribute is
            // absent.
            val iconSize =
                typedArray.getDimension(
                    R.styleable.ActionView_actionImageIconSize,
                    typedArray.resources.getDimension(R.dimen.action_image_icon_size)
                )

            val smallSize =
                typedArray.getDimension(
                    R.styleable.ActionView_actionImageSmallSize,
                    typedArray.resources.getDimension(R.dimen.action_image_small_size)
                )

            val largeSize =
                typedArray.getDimension(
                    R.styleable.ActionView_actionImageLargeSize,
                    typedArray.resources.getDimension(R.dimen.action_image_large_size)
                )

            val imageStyle =
                ActionView.ImageStyle(
                    icon = SizeF(iconSize, iconSize),
                    small = SizeF(smallSize, smallSize),
                    large = SizeF(largeSize, largeSize)
                )

            val progressIconSize =
                typedArray.getDimension(
                    R.styleable.ActionView_actionProgressIconSize,
                    typedArray.resources.getDimension(R.dimen.action_progress_icon_size)
                )

            val progressSmallSize =
                typedArray.getDimension(
                    R.styleable.ActionView_actionProgressSmallSize,
                    typedArray.resources.getDimension(R.dimen.action_progress_small_size)
                )

            val progressLargeSize =
                typedArray.getDimension(
                    R.styleable.ActionView_actionProgressLargeSize,
                    typedArray.resources.getDimension(R.dimen.action_progress_large_size)
                )

            val progressStyle =
                ActionView.ProgressStyle(
                    icon = SizeF(progressIconSize, progressIconSize),
                    small = SizeF(progressSmallSize, progressSmallSize),
                    large = SizeF(progressLargeSize, progressLargeSize)
                )

            val titleSize =
                typedArray.getDimension(
                    R.styleable.ActionView_actionTextTitleSize,
                    typedArray.resources.getDimension(R.dimen.action_text_title_size)
                )

            val subtitleSize =
                typedArray.getDimension(
                    R.styleable.ActionView_actionTextSubtitleSize,
                    typedArray.resources.getDimension(R.dimen.action_text_subtitle_size)
                )

            val size =
                typedArray.getDimension(
                    R.styleable.ActionView_actionTextSize,
                    typedArray.resources.getDimension(R.dimen.action_text_size)
                )

            // The uppercase flags default to false when the attribute is unset.
            val titleUppercase =
                typedArray.getBoolean(R.styleable.ActionView_actionTextTitleUppercase, false)

            val subtitleUppercase =
                typedArray.getBoolean(R.styleable.ActionView_actionTextSubtitleUppercase, false)

            val uppercase =
                typedArray.getBoolean(R.styleable.ActionView_actionTextUppercase, false)

            // Resolved with resolveRefs set to true, so resourceId names the color resource behind
            // the theme's primary text color.
            val primaryColor = TypedValue()
                .apply {
                    context.theme.resolveAttribute(
                        android.R.attr.textColorPrimary,
                        this,
                        true
                    )
                }

            // The default title color comes from textColorPrimary. primaryColor is reused below,
            // so this read must happen first.
            val titleColor =
                typedArray.getColor(
                    R.styleable.ActionView_actionTextTitleColor,
                    ContextCompat.getColor(context, primaryColor.resourceId)
                )

            // The text style falls back to the theme's textColor and is overridden by the
            // actionTextColor attribute.
            context.theme.resolveAttribute(android.R.attr.textColor, primaryColor, true)
            // At this point primaryColor holds the theme's textColor, not textColorPrimary.
            val titleTextColor =
                typedArray.getColor(
                    R.styleable.ActionView_actionTextColor,
                    ContextCompat.getColor(context, primaryColor.resourceId)
                )

            val secondaryColor = TypedValue()
                .apply {
                    context.theme.resolveAttribute(
                        android.R.attr.textColorSecondary,
                        this,
                        true
                    )
                }

            val subtitleColor =
                typedArray.getColor(
                    R.styleable.ActionView_actionTextSubtitleColor,
                    ContextCompat.getColor(context, secondaryColor.resourceId)
                )

            // Typeface values are read as plain integers and passed to TextStyle unchanged; the
            // title defaults to 1, and the subtitle and body text default to 0.
            val titleTypeface =
                typedArray.getInteger(R.styleable.ActionView_actionTextTitleTypeface, 1)

            val subtitleTypeface =
                typedArray.getInteger(R.styleable.ActionView_actionTextSubtitleTypeface, 0)

            val textTypeface =
                typedArray.getInteger(R.styleable.ActionView_actionTextTypeface, 0)

            val titleStyle =
                ActionView.TextStyle(
                    size = titleSize,
                    color = titleColor,
                    typeface = titleTypeface,
                    uppercase = titleUppercase
                )

            val subtitleStyle =
                ActionView.TextStyle(
                    size = subtitleSize,
                    color = subtitleColor,
                    typeface = subtitleTypeface,
                    uppercase = subtitleUppercase
                )

            val textStyle =
                ActionView.TextStyle(
                    size = size,
                    color = titleTextColor,
                    typeface = textTypeface,
                    uppercase = uppercase
                )

            val placeholderColor =
                typedArray.getColor(
                    R.styleable.ActionView_actionPlaceholderColor,
                    ContextCompat.getColor(context, R.color.action_placeholder_color)
                )

            val placeholderStyle =
                ActionView.PlaceholderStyle(
                    color = placeholderColor
                )

            ActionView.Styleable(
                imageStyle,
                titleTextStyle = titleStyle,
                subtitleTextStyle = subtitleStyle,
                textTextStyle = textStyle,
                placeholderStyle = placeholderStyle,
                progressStyle = progressStyle
            )
        } finally {
            // Recycled in finally so the TypedArray is returned even when a lookup throws.
            typedArray.recycle()
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // The row's l, t, r and b bounds are passed unchanged in the parameters named for padding.
        layoutManager.layoutChildren(changed, l, t, r, b)
    }

    /**
     * Assigning a recycler wires it to this row and its Styleable; obtainView and setActions
     * depend on this.
     */
    var recycler: ActionViewRecycler? = null
        set(value) {
            field = value
            field?.let {
                it.actionRowView = this
                it.styleable = actionViewStyleable
            }
        }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        // The manager's size excludes padding, which is added below. For example, Size(200, 48)
        // with 8px padding on each side gives 216 by 64 before resolving.
        val sizeF = layoutManager.measure(this, widthMeasureSpec, heightMeasureSpec)

        // Account for padding too
        val widthPadding = paddingLeft + paddingRight
        val heightPadding = paddingTop + paddingBottom

        // Check against our minimum height and width
        var maxHeight = sizeF.height + heightPadding
        val maxWidth = sizeF.width + widthPadding

        // Combine the measured states of the visible children
        var childState = 0
        // GONE children are skipped, so they cannot flag the row as too small.
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility != View.GONE) {
                childState = ViewGroup.combineMeasuredStates(childState, child.measuredState)
            }
        }

        // The height state bits are shifted into the height position, as resolveSizeAndState
        // expects. If the spec is AT_MOST 50, a wanted height of 64 resolves to 50 with
        // MEASURED_STATE_TOO_SMALL set.
        maxHeight = ViewGroup.resolveSizeAndState(
            Math.max(maxHeight, suggestedMinimumHeight),
            heightMeasureSpec,
            childState.shl(ViewGroup.MEASURED_HEIGHT_STATE_SHIFT)
        )

        setMeasuredDimension(
            ViewGroup.resolveSizeAndState(
                Math.max(maxWidth, suggestedMinimumWidth),
                widthMeasureSpec,
                childState
            ),
            maxHeight
        )
    }

    fun setActions(actions: Map<ActionType, ActionModel>) {
        // Without a recycler, the actions are dropped and the row is left unchanged.
        recycler?.let { layoutManager.updateActions(it, actions) }
    }
}

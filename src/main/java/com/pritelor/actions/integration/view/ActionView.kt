/*
 * Renders a tree of action elements as Android views inside a FrameLayout. Construction first
 * reads theme attributes into a Styleable of sizes, colours, typefaces and caps flags. It also
 * pre-parses three button layouts into attribute sets and resolves the selectable ripple
 * background. setViewDefinition clears the children and builds the new tree through the recursive
 * createView dispatch, sharing the clickHandled flag with the builders so that a whole-view click
 * listener is added only when no clickable or button element claimed clicks. Padding and margins
 * are scaled from dp by the screen density, and images larger than an icon load asynchronously on
 * the main looper.
 */
package com.pritelor.actions.integration.view

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Typeface
import android.graphics.drawable.Icon
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.AttributeSet
import android.util.SizeF
import android.util.TypedValue
import android.util.Xml
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.ContextCompat
import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionViewStyle
import com.pritelor.actions.api.view.ActionElementViewDefinition
import com.pritelor.actions.api.view.element.ActionElement
import com.pritelor.actions.api.view.element.ActionElementRowLayout
import com.pritelor.actions.api.view.element.ButtonActionElement
import com.pritelor.actions.api.view.element.ClickableActionElement
import com.pritelor.actions.api.view.element.ImageActionElement
import com.pritelor.actions.api.view.element.PlaceHolderActionElement
import com.pritelor.actions.api.view.element.ProgressActionElement
import com.pritelor.actions.api.view.element.TextActionElement
import com.pritelor.actions.runtime.R
import com.google.android.material.button.MaterialButton
import com.selbero.azimov.view.AzimovTextView
import org.xmlpull.v1.XmlPullParser
import java.lang.ref.WeakReference

/**
 * Android view to present action elements.
 * @param context context
 * @param attrs attribute set
 * @param defStyleAttr local style attributes
 */
class ActionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * View style.
     * @property imageStyle image element style
     * @property progressStyle progress element style
     * @property titleTextStyle title text element style
     * @property subtitleTextStyle subtitle text element style
     * @property textTextStyle text text element style
     * @property placeholderStyle placeholder element style
     */
    data class Styleable(
        val imageStyle: ImageStyle,
        val progressStyle: ProgressStyle,
        val titleTextStyle: TextStyle,
        val subtitleTextStyle: TextStyle,
        val textTextStyle: TextStyle,
        val placeholderStyle: PlaceholderStyle
    )

    /**
     * Image style.
     * @property icon size for icon
     * @property small size for small size
     * @property large size for large size
     */
    data class ImageStyle(
        val icon: SizeF,
        val small: SizeF,
        val large: SizeF
    )

    /**
     * Progress style.
     * @property icon size for icon
     * @property small size for small size
     * @property large size for large size
     */
    data class ProgressStyle(
        val icon: SizeF,
        val small: SizeF,
        val large: SizeF
    )

    /**
     * Text style.
     * @property size text size
     * @property color text color
     * @property typeface text typeface
     * @property uppercase if text should be upper case
     */
    data class TextStyle(
        val size: Float,
        @ColorInt val color: Int,
        val typeface: Int,
        val uppercase: Boolean
    )

    /**
     * Placeholder style.
     * @property color color
     */
    data class PlaceholderStyle(
        @ColorInt val color: Int
    )

    /**
     * View style.
     */
    var styleable: Styleable

    /**
     * Runs before the property initializers below it, because Kotlin runs initializers in source
     * order, so styleable is always assigned before any view is built; defStyleAttr and
     * defStyleRes are passed as 0 here, so only the given attrs and the theme feed the lookup.
     */
    init {
        context.theme
            .obtainStyledAttributes(attrs, R.styleable.ActionView, 0, 0)
            .apply {

                // The try/finally makes recycle run even when a lookup throws, so the TypedArray
                // is returned to its pool on every path.
                try {
                    // image size
                    val iconImageSize = getDimension(
                        R.styleable.ActionView_actionImageIconSize,
                        resources.getDimension(R.dimen.action_image_icon_size)
                    )
                    // Each size lookup returns a float in pixels: getDimension converts the
                    // attribute (or the dimen fallback) with the display metrics, which is why
                    // text sizes are later applied with COMPLEX_UNIT_PX.
                    val smallImageSize = getDimension(
                        R.styleable.ActionView_actionImageSmallSize,
                        resources.getDimension(R.dimen.action_image_small_size)
                    )
                    // Width and height both come from this one value, so every image style is
                    // square, for example 64px becomes SizeF(64, 64).
                    val largeImageSize = getDimension(
                        R.styleable.ActionView_actionImageLargeSize,
                        resources.getDimension(R.dimen.action_image_large_size)
                    )

                    // progress size
                    val iconProgressSize = getDimension(
                        R.styleable.ActionView_actionProgressIconSize,
                        resources.getDimension(R.dimen.action_progress_icon_size)
                    )
                    // Progress sizes are only used for the spinner types; bar types take their
                    // size from the element layout instead.
                    val smallProgressSize = getDimension(
                        R.styleable.ActionView_actionProgressSmallSize,
                        resources.getDimension(R.dimen.action_progress_small_size)
                    )
                    // A missing attribute falls back to the library dimen, so a layout that sets
                    // none of these still gets every size.
                    val largeProgressSize = getDimension(
                        R.styleable.ActionView_actionProgressLargeSize,
                        resources.getDimension(R.dimen.action_progress_large_size)
                    )

                    // text
                    val titleTextSize = getDimension(
                        R.styleable.ActionView_actionTextTitleSize,
                        resources.getDimension(R.dimen.action_text_title_size)
                    )
                    // Text sizes double as placeholder widths: createPlaceholderView uses these
                    // pixel values as the width of text placeholders.
                    val subtitleTextSize = getDimension(
                        R.styleable.ActionView_actionTextSubtitleSize,
                        resources.getDimension(R.dimen.action_text_subtitle_size)
                    )
                    val textTextSize = getDimension(
                        R.styleable.ActionView_actionTextSize,
                        resources.getDimension(R.dimen.action_text_size)
                    )

                    // caption
                    val titleTextUppercase = getBoolean(
                        R.styleable.ActionView_actionTextTitleUppercase,
                        false
                    )
                    // Caps flags default to false and are applied with isAllCaps on text views;
                    // buttons ignore them.
                    val subtitleTextUppercase = getBoolean(
                        R.styleable.ActionView_actionTextSubtitleUppercase,
                        false
                    )
                    // Only the text style's caps flag is read here; the title and subtitle flags
                    // are read the same way just above.
                    val textTextUppercase = getBoolean(
                        R.styleable.ActionView_actionTextUppercase,
                        false
                    )

                    // text color

                    var typedValue = TypedValue()
                    // Resolves the theme's primary text colour attribute; with resolveRefs true,
                    // typedValue.resourceId holds the colour resource it points to, which
                    // ContextCompat.getColor then reads.
                    context.theme.resolveAttribute(android.R.attr.textColorPrimary, typedValue, true)

                    // This fallback is used only when the layout does not set
                    // actionTextTitleColor.
                    val titleTextColorDefault = ContextCompat.getColor(context, typedValue.resourceId)
                    val titleTextColor = getColor(
                        R.styleable.ActionView_actionTextTitleColor,
                        titleTextColorDefault
                    )

                    // Reuses the same TypedValue, so the body text fallback comes from whatever
                    // this second resolve leaves in resourceId.
                    context.theme.resolveAttribute(android.R.attr.textColor, typedValue, true)

                    val textTextColor = getColor(
                        R.styleable.ActionView_actionTextColor,
                        ContextCompat.getColor(context, typedValue.resourceId)
                    )

                    // A fresh TypedValue is used for the secondary colour before it is resolved.
                    typedValue = TypedValue()
                    context.theme.resolveAttribute(android.R.attr.textColorSecondary, typedValue, true)

                    // The subtitle colour falls back to the theme's secondary text colour.
                    val subtitleTextColor = getColor(
                        R.styleable.ActionView_actionTextSubtitleColor,
                        ContextCompat.getColor(context, typedValue.resourceId)
                    )

                    // text typeface

                    val titleTextTypeface = getInteger(
                        R.styleable.ActionView_actionTextTitleTypeface,
                        Typeface.BOLD
                    )
                    // Typeface values are Typeface style ints; title defaults to BOLD, subtitle
                    // and text to NORMAL, and they are later passed to setTypeface(null, style).
                    val subtitleTextTypeface = getInteger(
                        R.styleable.ActionView_actionTextSubtitleTypeface,
                        Typeface.NORMAL
                    )
                    // Buttons also use this text typeface, together with the text size.
                    val textTextTypeface = getInteger(
                        R.styleable.ActionView_actionTextTypeface,
                        Typeface.NORMAL
                    )

                    // placeholder color
                    val placeholderColor = getColor(
                        R.styleable.ActionView_actionPlaceholderColor,
                        ContextCompat.getColor(context, R.color.action_placeholder_color)
                    )

                    // create style
                    styleable = Styleable(
                        imageStyle = ImageStyle(
                            icon = SizeF(iconImageSize, iconImageSize),
                            small = SizeF(smallImageSize, smallImageSize),
                            large = SizeF(largeImageSize, largeImageSize)
                        ),
                        progressStyle = ProgressStyle(
                            icon = SizeF(iconProgressSize, iconProgressSize),
                            small = SizeF(smallProgressSize, smallProgressSize),
                            large = SizeF(largeProgressSize, largeProgressSize)
                        ),
                        titleTextStyle = TextStyle(
                            size = titleTextSize,
                            color = titleTextColor,
                            typeface = titleTextTypeface,
                            uppercase = titleTextUppercase
                        ),
                        subtitleTextStyle = TextStyle(
                            size = subtitleTextSize,
                            color = subtitleTextColor,
                            typeface = subtitleTextTypeface,
                            uppercase = subtitleTextUppercase
                        ),
                        textTextStyle = TextStyle(
                            size = textTextSize,
                            color = textTextColor,
                            uppercase = textTextUppercase,
                            typeface = textTextTypeface
                        ),
                        placeholderStyle = PlaceholderStyle(
                            color = placeholderColor
                        )
                    )
                } finally {
                    // Recycling must come after the last get call, because a recycled TypedArray
                    // may not be read again.
                    recycle()
                }
            }
    }

    /**
     * On action click listener.
     */
    var actionOnClickListener: (ActionModel) -> Unit = {}

    // click flag
    private var clickHandled = false

    // res id for clickable view background
    @DrawableRes
    private val selectableBackgroundRes: Int

    // screen density
    private val density = resources.displayMetrics.density

    // themed context
    private val themedContext: Context = ContextThemeWrapper(context, R.style.Theme_MaterialComponents_Light)

    // load attributes for button from layout
    // we then use these attributes to create a themed button
    private val containedIconAttrs: AttributeSet
    /**
     * All three sets are filled once in the init block below and shared by every button this view
     * creates.
     */
    private val outlinedIconAttrs: AttributeSet
    /**
     * This set is chosen for ButtonActionElement.Type.Text in createButtonView.
     */
    private val textIconAttrs: AttributeSet

    /**
     * This block depends on themedContext being initialized above it, since Kotlin runs property
     * initializers and init blocks top to bottom.
     */
    init {
        // reads the attributes of the root element of a layout
        fun loadAttributes(resources: Resources, @LayoutRes layoutRes: Int): AttributeSet {
            // getLayout returns an XML parser over the compiled layout resource, positioned before
            // the document start.
            val parser = resources.getLayout(layoutRes)
            // Skips the start-document event and any other events until the root element's start
            // tag, or until the end if the layout is empty.
            var type = parser.next()
            while (type != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
                type = parser.next()
            }
            // Xml.asAttributeSet wraps the parser at its current position, so the returned set
            // exposes the root element's attributes, which MaterialButton reads when it is
            // constructed.
            return Xml.asAttributeSet(parser)
        }

        // The resources of the themed wrapper are used, so the attributes are parsed against the
        // Material Components theme that the buttons are built with.
        val themedResources = themedContext.resources
        containedIconAttrs = loadAttributes(themedResources, R.layout.action_button_contained_icon)
        outlinedIconAttrs = loadAttributes(themedResources, R.layout.action_button_outlined_icon)
        textIconAttrs = loadAttributes(themedResources, R.layout.action_button_text_icon)
    }

    /**
     * The ripple is resolved from the view's own context theme, not the themed wrapper, so it
     * follows the host app's theme.
     */
    init {
        // get default selectable item background
        val selectableBackground = TypedValue()
        context.theme.resolveAttribute(
            android.R.attr.selectableItemBackground,
            selectableBackground,
            true
        )
        // Only the resource id is kept; each clickable view calls setBackgroundResource with it so
        // every view gets its own drawable instance.
        selectableBackgroundRes = selectableBackground.resourceId
    }

    /**
     * Set view definition.
     */
    fun setViewDefinition(viewDefinition: ActionElementViewDefinition) {

        // priority matching the view style
        val priority = when (viewDefinition.style) {
            ActionViewStyle.Icon -> ActionElement.Priority.Required
            ActionViewStyle.Small -> ActionElement.Priority.High
            ActionViewStyle.Large -> ActionElement.Priority.Low
        }

        // clear children
        removeAllViews()
        // Reset before building so that createClickableView or createButtonView can set it
        // anywhere in the new tree; a true value after createView means some nested element owns
        // clicks and the root listener is skipped.
        clickHandled = false

        // apply padding
        applyPadding(this, viewDefinition.padding)

        // create the view
        val view = createView(viewDefinition)

        // if this is not null an no custom click action was set
        // by element, apply an action listener
        if (clickHandled.not() && view != null) {
            // The root of the created tree sends the definition's action. For a tree holding no
            // clickable or button element, a tap anywhere on it calls actionOnClickListener with
            // viewDefinition.action.
            view.setOnClickListener { actionOnClickListener(viewDefinition.action) }
            // the clickable view also gets the default selectable ripple
            view.setBackgroundResource(selectableBackgroundRes)
        }

        // add view - if not null
        view?.let(::addView)
    }

    /**
     * Create view for action element.
     */
    @Suppress("ComplexMethod")
    private fun createView(element: ActionElement): View? {
        // Branches are tested top to bottom, so an element matching several checks takes the
        // first; any other type yields null, which setViewDefinition skips adding and
        // createRowLayoutView drops.
        return when (element) {
            is ActionElementViewDefinition -> createDefinitionView(element)
            is ClickableActionElement -> createClickableView(element)
            is ActionElementRowLayout -> createRowLayoutView(element)
            is TextActionElement -> createTextView(element)
            is ImageActionElement -> createImageView(element)
            is ProgressActionElement -> createProgressView(element)
            is PlaceHolderActionElement -> createPlaceholderView(element)
            is ButtonActionElement -> createButtonView(element)
            else -> null
        }
    }

    /**
     * Create view for definition.
     */
    private fun createDefinitionView(definition: ActionElementViewDefinition): View? {

        // create view for element
        val view = createView(definition.element)

        // apply padding and margin
        if (view != null) {
            // Padding comes from the inner element and is scaled from dp to pixels by
            // applyPadding.
            applyPadding(view, definition.element.padding)

            // apply layout params to view - if any are defined
            val lp = view.layoutParams ?: LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

            // LayoutParams here is FrameLayout.LayoutParams, copied from the existing width and
            // height, so the inner builder's size is kept while margin and gravity are added for
            // placement in a FrameLayout.
            val viewLp = LayoutParams(lp).also { it ->
                applyMargin(it, definition.element.margin)
                // Gravity on FrameLayout.LayoutParams positions the child inside this frame; None
                // maps to NO_GRAVITY.
                it.gravity = toGravity(definition.element.layout.gravity)
            }

            view.layoutParams = viewLp
        }

        // Null when the inner element produced no view, so nothing is added for this definition.
        return view
    }

    /**
     * Create view for clickable element.
     */
    private fun createClickableView(element: ClickableActionElement): View? {

        // create view for element
        val view = element.element?.let { createView(it) }

        // apply custom click listener and selectable ripple
        if (view != null) {
            // A click with a null action still consumes the tap and shows the ripple but calls
            // nothing.
            view.setOnClickListener { element.action?.let(actionOnClickListener) }
            view.setBackgroundResource(selectableBackgroundRes)
            // Marks clicks as handled so setViewDefinition does not put a second listener on the
            // root view.
            clickHandled = true
        }

        return view
    }

    /**
     * Create view for row layout element.
     */
    private fun createRowLayoutView(rowLayout: ActionElementRowLayout): View {

        // create views for children
        val views = rowLayout.children.mapNotNull { child ->

            // create view
            val view = createView(child)

            // apply layout parameter
            if (view != null) {

                // apply margin and gravity
                val lp = view.layoutParams ?: LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )

                // Each child gets LinearLayout params copied from its own size, with gravity,
                // weight and margin set, so the row can position and stretch it.
                val layoutLp = LinearLayout.LayoutParams(lp).apply {
                    gravity = toGravity(child.layout.gravity)
                    // Weights share the row's leftover space in proportion: Required gets 0 and
                    // keeps its measured size. With 300px left over and one High (1) and one Low
                    // (2) child, High gets 100px more and Low gets 200px more.
                    weight = when (child.layout.priority) {
                        ActionElement.Priority.Required -> 0f
                        ActionElement.Priority.High -> 1f
                        ActionElement.Priority.Low -> 2f
                    }
                    // Margins are applied to the LinearLayout params because this row is the
                    // child's parent.
                    applyMargin(this, child.margin)
                }

                view.layoutParams = layoutLp
            }

            // Returning null here makes mapNotNull drop the child, so unsupported or failed
            // elements leave no gap in the row.
            return@mapNotNull view
        }

        // create linear layout and add views
        return LinearLayout(context).apply {

            // Plain ViewGroup params carry only width and height; createDefinitionView or an
            // enclosing row copies them into its own params type.
            layoutParams = ViewGroup.LayoutParams(
                toLayoutSize(rowLayout.layout.width),
                toLayoutSize(rowLayout.layout.height)
            )

            // The enum is mapped case by case, so adding an orientation value fails to compile
            // until it is handled here.
            orientation = when (rowLayout.orientation) {
                ActionElementRowLayout.Orientation.Horizontal -> LinearLayout.HORIZONTAL
                ActionElementRowLayout.Orientation.Vertical -> LinearLayout.VERTICAL
            }

            // Children are added in the order of rowLayout.children, with nulls already removed.
            views.forEach { addView(it) }
        }
    }

    /**
     * Create view for text element.
     */
    private fun createTextView(element: TextActionElement): View {

        // Properties are set through the TextView API; all styling comes from the Styleable chosen
        // by the element's type.
        return AzimovTextView(context).also { it ->

            it.text = element.text

            // Type selects one of the three text styles read from the theme during construction.
            val style = when (element.type) {
                TextActionElement.Type.Title -> styleable.titleTextStyle
                TextActionElement.Type.Subtitle -> styleable.subtitleTextStyle
                TextActionElement.Type.Text -> styleable.textTextStyle
            }

            // Caps come from the style, not from the element.
            it.isAllCaps = style.uppercase
            // Sizes are already in pixels from getDimension, so COMPLEX_UNIT_PX stops a second
            // density scaling.
            it.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.size)
            // A non-null element tint overrides the style colour.
            it.setTextColor(element.tint ?: style.color)
            // A null family with a style int keeps the default family and applies BOLD or NORMAL
            // from the style.
            it.setTypeface(null, style.typeface)
            // textGravity aligns the text inside the view; the view's own placement comes from
            // layout params set by its parent builder.
            it.gravity = toGravity(element.textGravity)

            it.layoutParams = ViewGroup.LayoutParams(
                toLayoutSize(element.layout.width),
                toLayoutSize(element.layout.height)
            )

            // apply padding
            applyPadding(it, element.padding)
        }
    }

    /**
     * Create view for image element.
     */
    private fun createImageView(element: ImageActionElement): View {

        // The image type picks the square size from the image style, for example Small gives
        // styleable.imageStyle.small.
        val size = when (element.imageType) {
            ImageActionElement.Type.Icon -> styleable.imageStyle.icon
            ImageActionElement.Type.Small -> styleable.imageStyle.small
            ImageActionElement.Type.Large -> styleable.imageStyle.large
        }

        // Float pixels are truncated toward zero, for example 48.7f becomes 48.
        var (width, height) = size.width.toInt() to size.height.toInt()

        // Only MatchParent changes the width; WrapContent keeps the fixed style size rather than
        // wrapping the drawable.
        when (element.layout.width) {
            ActionElement.Dimension.MatchParent -> width = LayoutParams.MATCH_PARENT
            ActionElement.Dimension.WrapContent -> Unit
        }

        // Height follows the same rule: MatchParent fills, WrapContent keeps the style size.
        when (element.layout.height) {
            ActionElement.Dimension.MatchParent -> height = LayoutParams.MATCH_PARENT
            ActionElement.Dimension.WrapContent -> Unit
        }

        // The ImageView uses this view's context; the async path later uses the application
        // context for loading.
        return ImageView(context).also { it ->

            it.contentDescription = element.altText

            // apply padding
            applyPadding(it, element.padding)

            // apply layout params
            it.layoutParams = ViewGroup.LayoutParams(width, height)

            // if image size is bigger than icon load asynchronously
            if (element.imageType > ImageActionElement.Type.Icon) {
                // Types that compare above Icon load off the calling path through loadIcon, and
                // the element tint is not applied on that path.
                loadIcon(it, element.image)
            } else {
                // The synchronous path loads the drawable at once, applies any tint, then sets it
                // on the view.
                val drawable = element.image.loadDrawable(context)
                // The tint is set on the drawable itself, not on the ImageView.
                element.tint?.let(drawable::setTint)
                it.setImageDrawable(drawable)
            }
        }
    }

    /**
     * Create view for progress element.
     */
    private fun createProgressView(element: ProgressActionElement): View? {

        // The three spinner types share one layout and both bar types share another; size and
        // indeterminate mode are set below.
        @LayoutRes val layoutRes = when (element.type) {
            ProgressActionElement.Type.SpinnerIcon -> R.layout.action_progress_spinner
            ProgressActionElement.Type.SpinnerSmall -> R.layout.action_progress_spinner
            ProgressActionElement.Type.SpinnerLarge -> R.layout.action_progress_spinner
            ProgressActionElement.Type.BarIndeterminate -> R.layout.action_progress_bar
            ProgressActionElement.Type.BarDeterminate -> R.layout.action_progress_bar
        }

        // inflate layout
        val view = LayoutInflater.from(context).inflate(layoutRes, this, false)

        // update customized values
        if (view is ProgressBar) {

            // Only spinners take a fixed size from the progress style; bars get null and fall
            // through to the layout dimensions.
            val size = when (element.type) {
                ProgressActionElement.Type.SpinnerIcon -> styleable.progressStyle.icon
                ProgressActionElement.Type.SpinnerSmall -> styleable.progressStyle.small
                ProgressActionElement.Type.SpinnerLarge -> styleable.progressStyle.large
                else -> null
            }

            // For bars, toLayoutSize gives MATCH_PARENT (-1) or WRAP_CONTENT (-2); spinner sizes
            // are truncated pixels.
            var (width, height) = if (size != null) {
                size.width.toInt() to size.height.toInt()
            } else {
                toLayoutSize(element.layout.width) to toLayoutSize(element.layout.height)
            }

            // MatchParent overrides even a spinner's fixed style size, while WrapContent keeps
            // whatever was chosen above.
            when (element.layout.width) {
                ActionElement.Dimension.MatchParent -> width = LayoutParams.MATCH_PARENT
                ActionElement.Dimension.WrapContent -> Unit
            }

            when (element.layout.height) {
                ActionElement.Dimension.MatchParent -> height = LayoutParams.MATCH_PARENT
                ActionElement.Dimension.WrapContent -> Unit
            }

            // apply progress
            element.progress?.let { it -> view.progress = it.toInt() }

            // apply indeterminate flag
            view.isIndeterminate = when (element.type) {
                // Every spinner type and BarIndeterminate are indeterminate; only BarDeterminate
                // shows the progress value set above.
                ProgressActionElement.Type.SpinnerIcon -> true
                ProgressActionElement.Type.SpinnerSmall -> true
                ProgressActionElement.Type.SpinnerLarge -> true
                ProgressActionElement.Type.BarIndeterminate -> true
                ProgressActionElement.Type.BarDeterminate -> false
            }

            // apply tint
            element.tint?.let {
                // The tint goes to whichever drawable is visible: the indeterminate one for
                // spinners and BarIndeterminate, the progress one for BarDeterminate.
                if (view.isIndeterminate) {
                    view.indeterminateTintList = ColorStateList.valueOf(it)
                } else {
                    view.progressTintList = ColorStateList.valueOf(it)
                }
            }

            // The alt text becomes the accessibility description of the progress view.
            view.contentDescription = element.altText

            // apply padding
            applyPadding(view, element.padding)

            // apply size
            view.layoutParams = ViewGroup.LayoutParams(width, height)
        }

        // When the inflated root is not a ProgressBar, none of the settings above were applied and
        // null is returned, so callers drop the element.
        return view as? ProgressBar
    }

    /**
     * Create view for placeholder element.
     */
    private fun createPlaceholderView(element: PlaceHolderActionElement): View {

        // Image placeholder types reuse the image sizes; text types use the text size in pixels as
        // the width and -1f as the height.
        val size = when (element.type) {
            PlaceHolderActionElement.Type.Icon -> styleable.imageStyle.icon
            PlaceHolderActionElement.Type.ImageSmall -> styleable.imageStyle.small
            PlaceHolderActionElement.Type.ImageLarge -> styleable.imageStyle.large
            // For example, a 14px body text size gives SizeF(14, -1), so the width is 14px and the
            // height is -1.
            PlaceHolderActionElement.Type.Text -> SizeF(styleable.textTextStyle.size, -1f)
            PlaceHolderActionElement.Type.TextTitle -> SizeF(styleable.titleTextStyle.size, -1f)
            PlaceHolderActionElement.Type.TextSubtitle -> SizeF(styleable.subtitleTextStyle.size, -1f)
        }

        // -1f truncates to -1, the value of MATCH_PARENT, so text placeholders fill the parent's
        // height whichever layout.height is given.
        var (width, height) = size.width.toInt() to size.height.toInt()

        when (element.layout.width) {
            ActionElement.Dimension.MatchParent -> width = LayoutParams.MATCH_PARENT
            ActionElement.Dimension.WrapContent -> Unit
        }

        when (element.layout.height) {
            ActionElement.Dimension.MatchParent -> height = LayoutParams.MATCH_PARENT
            ActionElement.Dimension.WrapContent -> Unit
        }

        // A plain View filled with the placeholder colour stands in for the content.
        return View(context).also { it ->

            // apply padding
            applyPadding(it, element.padding)

            // apply layout
            it.setBackgroundColor(styleable.placeholderStyle.color)
            // Size follows the same override rules as images: MatchParent replaces the computed
            // value, WrapContent keeps it.
            it.layoutParams = ViewGroup.LayoutParams(width, height)
            // The placeholder animation is loaded from resources and started as soon as the view
            // is created, before it is attached.
            it.startAnimation(
                AnimationUtils.loadAnimation(it.context, R.anim.action_placeholder)
            )
        }
    }

    /**
     * Create view for button element.
     */
    @Suppress("LongMethod")
    private fun createButtonView(element: ButtonActionElement): View {

        // load an attribute set for a themed button
        val attrs = when (element.type) {
            // Each button type picks one of the attribute sets parsed once during construction, so
            // its Material style comes from that layout's root element.
            ButtonActionElement.Type.Contained -> containedIconAttrs
            ButtonActionElement.Type.Outlined -> outlinedIconAttrs
            ButtonActionElement.Type.Text -> textIconAttrs
        }

        // use attribute set to create themed button
        val button = MaterialButton(themedContext, attrs).apply {

            // text
            this.ellipsize = TextUtils.TruncateAt.END
            // Single-line text ellipsized at the end keeps long labels from growing the button's
            // height.
            this.maxLines = 1
            this.text = element.text

            // icon
            this.icon = element.icon?.loadDrawable(this@ActionView.context)

            // text size
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, styleable.textTextStyle.size)
            // Button text uses the body text style's size and typeface but not its colour or caps
            // flag.
            this.setTypeface(null, styleable.textTextStyle.typeface)

            // apply style specific styles
            when (element.type) {
                // Both colours must be set for any override: color fills the background and
                // onColor tints the text, icon, stroke and ripple; otherwise the style from the
                // layout attributes stays.
                ButtonActionElement.Type.Contained -> {
                    val color = element.color
                    val onColor = element.onColor
                    // With only one of the two colours given, the contained button keeps its
                    // themed colours unchanged.
                    if (color != null && onColor != null) {
                        this.setBackgroundColor(color)
                        this.setTextColor(onColor)
                        this.iconTint = ColorStateList.valueOf(onColor)
                        this.strokeColor = ColorStateList.valueOf(onColor)
                        this.rippleColor = ColorStateList.valueOf(onColor)
                    }
                }
                // Outlined and text buttons need only color, which tints the ripple, stroke, icon
                // and text alike.
                ButtonActionElement.Type.Outlined, ButtonActionElement.Type.Text -> {
                    element.color?.let {
                        this.rippleColor = ColorStateList.valueOf(it)
                        this.strokeColor = ColorStateList.valueOf(it)
                        this.iconTint = ColorStateList.valueOf(it)
                        this.setTextColor(it)
                    }
                }
            }

            // apply action
            clickHandled = true
            // Buttons always set clickHandled, even when disabled, so a button anywhere in the
            // tree stops the root listener from being added.
            val action = element.action
            if (action != null) {
                // Each button sends its own action, not the definition's action.
                this.setOnClickListener { actionOnClickListener(action) }
            } else {
                // A button without an action is disabled, so it cannot be tapped and shows the
                // disabled style.
                this.isEnabled = false
            }

            // apply gravity
            this.gravity = toGravity(element.layout.gravity)

            // place the icon at the start of the text
            this.iconGravity = MaterialButton.ICON_GRAVITY_TEXT_START

            // apply layout params
            this.layoutParams = ViewGroup.LayoutParams(
                toLayoutSize(element.layout.width),
                toLayoutSize(element.layout.height)
            )

            // apply padding
            applyPadding(this, element.padding)
        }

        // The button carries its own size and gravity; the parent builder adds margins and
        // placement.
        return button
    }

    /**
     * Converts a gravity to layout gravity.
     * @return layout gravity
     */
    @Suppress("CyclomaticComplexMethod")
    private fun toGravity(gravity: ActionElement.Gravity): Int {

        // The mapping is exhaustive, so a new ActionElement.Gravity value fails to compile until
        // it is mapped here.
        return when (gravity) {
            ActionElement.Gravity.Start -> Gravity.START
            ActionElement.Gravity.End -> Gravity.END
            ActionElement.Gravity.Top -> Gravity.TOP
            ActionElement.Gravity.Bottom -> Gravity.BOTTOM
            ActionElement.Gravity.Center -> Gravity.CENTER
            ActionElement.Gravity.CenterVertical -> Gravity.CENTER_VERTICAL
            ActionElement.Gravity.CenterHorizontal -> Gravity.CENTER_HORIZONTAL
            ActionElement.Gravity.None -> Gravity.NO_GRAVITY
        }
    }

    /**
     * Convert dimension to layout size.
     */
    private fun toLayoutSize(dimension: ActionElement.Dimension): Int {
        // Only the two relative sizes exist; fixed sizes come from the Styleable in the image,
        // progress and placeholder builders.
        return when (dimension) {
            ActionElement.Dimension.MatchParent -> LayoutParams.MATCH_PARENT
            ActionElement.Dimension.WrapContent -> LayoutParams.WRAP_CONTENT
        }
    }

    /**
     * Apply padding to view.
     */
    private fun applyPadding(view: View, padding: ActionElement.Padding) {
        // dp values are multiplied by density and truncated, for example 5dp at density 2.75 gives
        // 13.75 and becomes 13px.
        view.setPadding(
            (padding.start * density).toInt(),
            (padding.top * density).toInt(),
            (padding.end * density).toInt(),
            (padding.bottom * density).toInt()
        )
    }

    /**
     * Apply margins to layout parameter.
     */
    private fun applyMargin(params: MarginLayoutParams, margin: ActionElement.Margin) {
        // Margins use the same dp-to-pixel rounding as padding, for example 8dp at density 2.0
        // gives 16px.
        params.setMargins(
            (margin.start * density).toInt(),
            (margin.top * density).toInt(),
            (margin.end * density).toInt(),
            (margin.bottom * density).toInt()
        )
    }

    /**
     * Load icon using [Icon.loadDrawableAsync].
     */
    private fun loadIcon(view: ImageView, icon: Icon) {

        // hold the view weakly so it is not leaked
        val viewRef = WeakReference(view)

        // load icon drawable asynchronously
        icon.loadDrawableAsync(
            view.context.applicationContext,
            Icon.OnDrawableLoadedListener { drawable -> viewRef.get()?.setImageDrawable(drawable) },
            Handler(Looper.getMainLooper())
        )
    }

    /**
     * The companion object declares no members here.
     */
    companion object
}

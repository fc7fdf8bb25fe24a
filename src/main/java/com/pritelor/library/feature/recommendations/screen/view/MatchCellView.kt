/*
 * Renders one recommendation cell. initView inflates the layout and caches its child views in the
 * lateinit fields, and bindActivity must run after that. bindActivity reads the match's data
 * object once and passes it through a fixed sequence of bind steps. Each step shows or hides its
 * own view based on the config flags, the subtype lists and whether the data object is an Event or
 * an Index. Subclasses can override any single step without touching the others.
 */
package com.pritelor.library.feature.recommendations.screen.view

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import com.pritelor.core.model.Product
import com.pritelor.library.feature.recommendations.R
import com.pritelor.library.feature.recommendations.screen.RecommendationCellViewConfig
import com.pritelor.library.feature.recommendations.screen.RecommendationsScreenComponent
import com.pritelor.library.feature.recommendations.screen.view.model.MatchCell
import com.selbero.azimov.Controller
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.Event
import com.selbero.azimov.model.Index
import com.selbero.azimov.model.Venue
import com.selbero.azimov.util.ImageUtil
import com.selbero.azimov.util.ViewUtil
import com.selbero.azimov.view.FavoriteView

open class MatchCellView @JvmOverloads constructor(
    context: Context,
    protected val subtype: String? = null,
    protected val config: RecommendationCellViewConfig =  Product.getInstance().getScreenComponent(RecommendationsScreenComponent::class.java).cellViewConfig
) : MatchView(context) {

    /**
     * These are set only in initView; reading any of them before it runs throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var favoriteView:        FavoriteView
    protected lateinit var ivImage:             ImageView
    protected lateinit var tvTime:              TextView
    protected lateinit var tvTitle:             TextView
    protected lateinit var tvSubtitle:          TextView
    protected lateinit var tvVenue:             TextView
    protected lateinit var tvPhrase:            TextView
    protected lateinit var ivRating:            ImageView

    /**
     * Both lists are copied from config at construction and then checked against subtype when
     * binding.
     */
    protected val entityThumbnailSubtypes: List<String> = config.thumbnailSubtypes
    protected val ratingSubtypes: List<String> = config.ratingButtonSubtypes

    override fun initView() {
        LayoutInflater.from(context).inflate(R.layout.match_cell, this, true)

        favoriteView = findViewById(R.id.favorite)

        ivImage = findViewById(R.id.iv_image)
        tvTime = findViewById(R.id.tv_time)
        tvTitle = findViewById(R.id.tv_title)
        tvSubtitle = findViewById(R.id.tv_subtitle)
        tvVenue = findViewById(R.id.tv_venue)
        tvPhrase = findViewById(R.id.tv_phrase)
        ivRating = findViewById(R.id.iv_rating)
    }

    override fun getMatch(): MatchCell {
        // Throws ClassCastException if the bound match is not a MatchCell.
        return super.getMatch() as MatchCell
    }

    /**
     * Binds any rating button displayed in this view.
     *
     * @param activity the activity.
     */
    protected open fun bindRating(activity: Activity) {
        // The list holds non-null strings, so a null subtype never matches and the rating icon
        // stays hidden.
        if (ratingSubtypes.contains(subtype)) {
            val drawable = config.ratingIcon
            ivRating.setImageDrawable(drawable)
            ivRating.isVisible = true
        } else {
            ivRating.isVisible = false
        }
    }

    /**
     * Binds the title to the view.
     *
     * @param activity the activity.
     */
    protected open fun bindTitle(activity: Activity) {
        tvTitle.text = match.title
    }

    /**
     * Binds the phrase to the view.
     *
     * @param activity the activity.
     */
    protected open fun bindPhrase(activity: Activity) {
        if (config.isShowPhrase) {
            // If phrase is null the text is cleared, but the view is still made visible.
            tvPhrase.text = (match as? MatchCell)?.phrase
            tvPhrase.isVisible = true
        } else {
            tvPhrase.isVisible = false
        }
    }

    override fun bindActivity(activity: Activity) {
        // The data object is read once and handed to every step that needs it, so all steps see
        // the same object.
        val dataObject = match.dataObject

        // Favorite runs first and rating last; each step only changes its own view, so the order
        // affects only which override sees state first.
        bindFavorite(activity, dataObject)
        bindImage(activity, dataObject)
        bindTime(activity, dataObject)
        bindTitle(activity)
        bindSubtitle(activity, dataObject)
        bindVenue(activity, dataObject)
        bindPhrase(activity)
        bindRating(activity)
    }

    override fun setOnRatingClickListener(listener: OnRatingClickListener?) {
        // A click handler is installed even when listener is null, in which case clicks do
        // nothing; the cell itself is passed back.
        ivRating.setOnClickListener {
            listener?.onRatingClick(this)
        }
    }

    /** Bind the venue */
    protected open fun bindVenue(activity: Activity, dataObject: DataObject) {
        // A venueSerial of -1 is treated as no venue, so the view is hidden without a lookup.
        if (dataObject !is Event || !config.isShowVenue || dataObject.venueSerial == -1L) {
            tvVenue.isVisible = false
            return
        }

        // A blank or null name after the lookup also hides the view, so an empty label is never
        // shown.
        val name = Venue(dataObject.venueSerial).name()

        if (name.isNullOrBlank()) {
            tvVenue.isVisible = false
            return
        }

        tvVenue.text = name
        tvVenue.isVisible = true
    }

    /** Bind the event time */
    protected open fun bindTime(activity: Activity, dataObject: DataObject) {
        if (dataObject is Event && config.isShowTime) {
            // Start time, stop time and any custom display text are combined into one string by
            // Event.
            tvTime.text = Event.formatDatesWithDefaults(
                dataObject.startTime,
                dataObject.stopTime,
                dataObject.customTimeDisplay
            )
            tvTime.isVisible = true
        } else {
            tvTime.isVisible = false
        }
    }

    /** Bind the subtitle */
    protected open fun bindSubtitle(activity: Activity, dataObject: DataObject) {
        val subtitle = dataObject.subtitle
        if (!subtitle.isNullOrBlank()) {
            // The property is read again here instead of using the local value, so it must not
            // change between the two reads.
            tvSubtitle.text = dataObject.subtitle
            tvSubtitle.isVisible = true
        } else {
            tvSubtitle.isVisible = false
        }
    }

    /** Bind the thumbnail image */
    protected open fun bindImage(activity: Activity, dataObject: DataObject) {
        // && binds tighter than ||, so an Event always hides the image. An Index hides it unless
        // subtype is in entityThumbnailSubtypes, and every other type shows it. For example, an
        // Index with a subtype missing from the list gets GONE.
        if (dataObject is Event || dataObject is Index && subtype !in entityThumbnailSubtypes ) {
            ivImage.visibility = View.GONE
            return
        }
        ivImage.visibility = View.VISIBLE
        // match.dataObject is the same object passed in from bindActivity.
        val placeholder = ViewUtil.createPlaceholder(Controller.getAppContext(), match.dataObject.placeholderType)
        ImageUtil.PopulateImageView
            .create(ivImage, match.imageUrl)
            .setPlaceholder(placeholder)
            .load()
    }

    /** Bind the favorite button to the data object */
    protected open fun bindFavorite(activity: Activity, dataObject: DataObject) {
        // When favorites are off, favoriteView is left exactly as it was, including its
        // visibility.
        if (config.isShowFavorite) {
            favoriteView.bind(dataObject, "", activity, false)
        }
    }
}

/*
 * Fills a card for a selected map venue: its name, optional category and description lines, a
 * favorite toggle, and directions and info buttons. `bind` inflates the layout and styles the
 * fixed parts once; `bindVenue` then fills in each venue and must come after it, since it looks up
 * views from that layout and reads `config`. Button taps emit a new Venue built only from the map
 * venue's serial, on separate streams for navigation and info.
 */
package com.pritelor.deepmaps.view.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.pritelor.deepmaps.DeepMapConfig
import com.pritelor.deepmaps.R
import com.pritelor.map.MapVenue
import com.selbero.azimov.model.Theme
import com.selbero.azimov.model.Venue
import com.selbero.azimov.view.FavoriteView
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class VenueInfoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Set in `bind` and read by `bindVenue` to decide which buttons to keep.
     */
    private lateinit var config: DeepMapConfig
    /**
     * A PublishSubject does not replay, so only subscribers present at tap time receive the venue.
     */
    private val infoSubject = PublishSubject.create<Venue>()
    private val navSubject = PublishSubject.create<Venue>()
    val infoObservable: Observable<Venue>
        get() = infoSubject

    val navObservable: Observable<Venue>
        get() = navSubject

    fun bind(config: DeepMapConfig) {
        this.config = config
        // The layout is attached to this view, so calling `bind` more than once would add the
        // layout again.
        LayoutInflater.from(context).inflate(R.layout.venue_info_view, this, true)

        findViewById<ImageView>(R.id.iv_directions).setColorFilter(Theme.getColor(context, R.color.deepmaps_venue_info_view_button_icon_color))
        findViewById<TextView>(R.id.tv_directions_button_label).apply {
            setTextColor(Theme.getColor(context, R.color.deepmaps_venue_info_view_button_text_color))
            setTextSize(Theme.getDimension("deepmaps_info_view_button_text_size", R.dimen.deepmaps_info_view_button_text_size))
        }
        findViewById<ImageView>(R.id.iv_info).setColorFilter(Theme.getColor(context, R.color.deepmaps_venue_info_view_button_icon_color))
        findViewById<TextView>(R.id.tv_info_button_label).apply {
            setTextColor(Theme.getColor(context, R.color.deepmaps_venue_info_view_button_text_color))
            setTextSize(Theme.getDimension("deepmaps_info_view_button_text_size", R.dimen.deepmaps_info_view_button_text_size))
        }
    }

    /**
     * Each call overwrites the texts and replaces both button listeners, so a tap always reports
     * the most recently bound venue.
     */
    fun bindVenue(mapVenue: MapVenue, activity: Activity) {
        findViewById<TextView>(R.id.tv_name).apply {
            text = mapVenue.getName()
            setTextColor(Theme.getColor(context, R.color.deepmaps_venue_info_view_title_text_color))
        }
        findViewById<TextView>(R.id.tv_category).apply {
            setTextColor(Theme.getColor(context, R.color.deepmaps_venue_info_view_subtitle_text_color))
            val categoryNames = mapVenue.getCategoryNames()
            // Null or empty category names hide the category line instead of leaving a blank row.
            if (categoryNames?.isNotEmpty() == true) {
                text = categoryNames
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }
        findViewById<TextView>(R.id.tv_subtitle).apply {
            setTextColor(Theme.getColor(context, R.color.deepmaps_venue_info_view_subtitle_text_color))
            val description = mapVenue.getDescription()
            // Null and empty descriptions are treated alike and hide the line.
            if (description?.isNotEmpty() == true) {
                text = description
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }
        val favoriteView = findViewById<FavoriteView>(R.id.favorite)
        val data = mapVenue.getData()
        // The favorite toggle is shown only when the venue has data to bind it to; otherwise it is
        // hidden.
        if (data != null) {
            favoriteView.bind(data, "btn_favorite", activity, false)
            favoriteView.visibility = View.VISIBLE
        } else {
            favoriteView.visibility = View.GONE
        }

        val llDirections = findViewById<RelativeLayout>(R.id.rl_navigation)
        val vwDirectionsSpacer = findViewById<View>(R.id.vw_navigation_divider)
        vwDirectionsSpacer.setBackgroundColor(Theme.getColor(context, R.color.deepmaps_venue_info_view_border_color))
        // The enabled branch attaches a listener but never sets views back to VISIBLE; a disabled
        // button and its divider are simply set to GONE.
        if (config.isNavigationEnabled()) {
            llDirections.setOnClickListener { navSubject.onNext(Venue(mapVenue.getSerial())) }
        } else {
            llDirections.visibility = View.GONE
            vwDirectionsSpacer.visibility = View.GONE
        }

        val llInfo = findViewById<RelativeLayout>(R.id.rl_info)
        val vwInfoSeparator = findViewById<View>(R.id.vw_info_divider)
        vwInfoSeparator.setBackgroundColor(Theme.getColor(context, R.color.deepmaps_venue_info_view_border_color))
        // The info button follows the same rule as the directions button, but is controlled by its
        // own config flag.
        if (config.isVenueInfoButtonEnabled()) {
            llInfo.setOnClickListener { infoSubject.onNext(Venue(mapVenue.getSerial())) }
        } else {
            llInfo.visibility = View.GONE
            vwInfoSeparator.visibility = View.GONE
        }
    }
}

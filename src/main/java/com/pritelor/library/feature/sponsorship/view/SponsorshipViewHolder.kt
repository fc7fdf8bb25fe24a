/*
 * Binds a sponsorship row in the schedule list. A click opens the link and tracks an ad banner
 * click, and the item's image is loaded with Glide into an image view given a fixed ratio. If the
 * image loads, the alternative text stays hidden. If it fails, the text is shown and a global
 * layout listener trims its max lines to the space it has. That listener is kept in a field so the
 * next bind of a reused holder can detach it first.
 */
package com.pritelor.library.feature.sponsorship.view

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.pritelor.analytics2.AnalyticsComponent
import com.pritelor.analytics2.domain.AnalyticsTrackUseCase
import com.pritelor.core.model.Product
import com.pritelor.core.util.get
import com.pritelor.library.feature.schedule.R
import com.pritelor.library.feature.schedule.view.widget.list.ScheduleViewHolder
import com.pritelor.library.feature.sponsorship.analytics.AdBannerClickTrackEvent
import com.pritelor.library.feature.sponsorship.view.model.SponsorshipViewModel
import com.pritelor.ui.GlideApp
import com.selbero.azimov.util.Log
import com.selbero.azimov.view.ResizableImageView
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope

/**
 * The view holder for sponsorships.
 *
 */
public open class SponsorshipViewHolder(
    itemView: View,
    backgroundScope: CoroutineScope,
    protected val analyticsUseCase: AnalyticsTrackUseCase = Product.getInstance().get(AnalyticsComponent::class).trackUseCase
) : ScheduleViewHolder<SponsorshipViewModel>(itemView) {

    protected val adImage: ResizableImageView = itemView.findViewById(R.id.iv_ad_image)
    protected val altText: TextView = itemView.findViewById(R.id.tv_alt_text)
    protected val placeholder = ColorDrawable()
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    override fun bind(item: SponsorshipViewModel) {
        if (item.link.isNullOrBlank()) {
            itemView.setOnClickListener(null)
            itemView.isClickable = false
        } else {
            itemView.isClickable = true
            itemView.setOnClickListener {
                val activity = itemView.context as FragmentActivity
                LinkUtil.launchLink(item.link, activity)
                analyticsUseCase.track(AdBannerClickTrackEvent("schedule", item.link, item.altText))
            }
        }

        // A reused holder may still carry the listener from an earlier item's failed load;
        // removing it stops that listener from resizing this item's text.
        layoutListener?.let { altText.viewTreeObserver.removeOnGlobalLayoutListener(it) }
        layoutListener = null
        // The text starts hidden and becomes visible only if the image load fails.
        altText.visibility = View.GONE
        altText.text = item.altText
        altText.setTextColor(parseColorOrDefault(item.altTextColor, Color.BLACK))
        adImage.contentDescription = item.altText
        // Reset here because an earlier item without images set the row to GONE.
        itemView.visibility = View.VISIBLE

        val image = item.images.firstOrNull()
        if (image != null) {
            placeholder.color = parseColorOrDefault(item.color, 0x0)
            // A non-positive height gives ratio 1; for example, 600x150 gives 4.0.
            val height = if (image.height > 0) image.height else null
            val ratio = height?.let { image.width.toFloat() / it } ?: 1f
            adImage.setFixedRatio(ratio)
            GlideApp.with(itemView)
                .load(item)
                .placeholder(placeholder)
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        val view = altText
                        val listener = object : ViewTreeObserver.OnGlobalLayoutListener {
                            override fun onGlobalLayout() {
                                // Counts the lines that fit the inner height, e.g. (100 - 8 - 8) /
                                // 20 = 4, and max keeps the count from going negative. The text is
                                // set again only when the count changes, not on every layout pass.
                                val maxLines = max((view.height - view.paddingTop - view.paddingBottom) / view.lineHeight, 0)
                                if (view.maxLines != maxLines) {
                                    view.maxLines = maxLines
                                    altText.text = item.altText
                                }
                            }
                        }
                        // Kept so the next bind can remove it.
                        layoutListener = listener
                        view.viewTreeObserver.addOnGlobalLayoutListener(listener)
                        view.visibility = View.VISIBLE

                        // Returning true tells Glide the failure is handled, so the target's own
                        // failure handling is skipped.
                        return true
                    }

                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Passes 0 to setFixedRatio once the drawable arrives, replacing the ratio
                        // set before loading.
                        adImage.setFixedRatio(0f)
                        altText.visibility = View.GONE
                        // Returning false lets Glide put the drawable into adImage as usual.
                        return false
                    }
                })
                .into(adImage)
        } else {
            // Rows with no image are hidden entirely.
            itemView.visibility = View.GONE
        }
    }

    /**
     * Falls back to defaultColor when Color.parseColor rejects the text, such as 0x0 for the
     * placeholder or black for the text.
     */
    protected fun parseColorOrDefault(colorText: String, @ColorInt defaultColor: Int): Int {
        return try {
            Color.parseColor(colorText)
        } catch (e: IllegalArgumentException) {
            Log.verbose(TAG, "Unknown color for sponsorship item: $colorText")
            defaultColor
        }
    }

    private companion object {

        private const val TAG = "SponsorshipViewHolder"
    }
}

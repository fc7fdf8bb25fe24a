/*
 * Builds the header shown above the recommendations. The subtype of the first object type selects
 * a banner view model from config, and a banner header is built when one exists; otherwise a tag
 * header with the configured title is built. Both layouts are inflated without attaching, filled
 * in, then added to parent explicitly. Both paths return the added view, or null when nothing is
 * shown.
 */
package com.pritelor.library.feature.recommendations.screen.view

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.pritelor.library.feature.recommendations.R
import com.pritelor.library.feature.recommendations.app.domain.ObjectTypeDTO
import com.pritelor.library.feature.recommendations.screen.RecommendationsHeaderConfig
import com.pritelor.library.feature.recommendations.screen.view.model.BannerHeaderViewModel
import com.selbero.azimov.model.Theme
import com.selbero.azimov.util.ImageUtil
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.util.ReplaceInfoUtil

/** Factory for creating various types of headers */
open class MatchesHeaderFactory(private val config: RecommendationsHeaderConfig) {

    /**
     * Only the first entry's subtype is consulted; an empty list always falls through to the tag
     * header.
     */
    open fun createHeader(type: String?, objectTypeDTO: List<ObjectTypeDTO>, parent: ViewGroup) : View? {
        val header = objectTypeDTO.takeIf { it.isNotEmpty() }
            ?.let { config.getHeaderViewModel( it[0].subtype)}

        return if (header != null) {
            createBannerHeader(type, objectTypeDTO, parent, header)
        } else {
            createTagHeader(type, objectTypeDTO, parent)
        }
    }

    protected open fun createTagHeader(type: String?, objectTypeDTO: List<ObjectTypeDTO>, parent: ViewGroup) : View? {
        // With an empty title no tag header is built and null is returned.
        if (config.title.isNotEmpty()) {
            // Inflating with attachToRoot false returns the header itself, so it can be set up
            // before the explicit addView below.
            val header = LayoutInflater.from(parent.context).inflate(R.layout.header_matches, parent, false)
                ?: return null
            header.setBackgroundColor(Theme.getColor(parent.context, R.color.colorAccent))

            val title = header.findViewById<TextView>(R.id.txt_instructions_title)
            title.text = config.title

            header.setOnClickListener {
                val api = AttendeeApi.getInstance()
                val attendee = api.attendee

                // Check whether it can sync, and the attendee exists, then use the /tags_selection navigation
                // otherwise, use the standard /my_profile
                val nav = if (api.hasSyncAccount() && attendee != null) {
                    Nav("/tags_selection").apply {
                        setSerial(attendee.serial.toString())
                    }
                } else {
                    Nav("/my_profile")
                }

                ReplaceInfoUtil.handleNav(nav)
            }

            parent.addView(header)
            return header
        }

        return null
    }

    protected open fun createBannerHeader(type: String?, objectTypeDTO: List<ObjectTypeDTO>, parent: ViewGroup, viewModel:BannerHeaderViewModel) : View? {
        // A hidden banner returns null and does not fall back to the tag header.
        if (viewModel.isHidden) {
            return null
        }

        val headerLayout = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.header_banner, parent, false) ?: return null

        headerLayout.background = Theme.DrawableBuilder.fromResId(R.drawable.matches_banner_header_bg).build()

        val tvTitle = headerLayout.findViewById<TextView>(R.id.tv_title)
        tvTitle.text = viewModel.title

        val imageView = headerLayout.findViewById<ImageView>(R.id.iv_image)

        // The completion callback receives whether the image loaded; on failure the title is
        // centered so it does not sit beside an empty image slot.
        ImageUtil.PopulateImageView
            .create(imageView, viewModel.imageUrl)
            .setHideOnFinish(true)
            .setOnCompleteListener {
                // Check if it loaded, otherwise center the text
                if (!it) {
                    tvTitle.gravity = Gravity.CENTER
                }
            }
            .load()

        // The header is added to parent before the image load completes, so the centering may
        // apply after it is already on screen.
        parent.addView(headerLayout)
        return headerLayout
    }
}

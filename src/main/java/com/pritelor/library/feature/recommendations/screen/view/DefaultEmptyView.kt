/*
 * Describes what an empty recommendations screen should show: an icon, a title, a subtitle, a
 * button label, a click handler and a state flag. Each subclass fixes these values for one
 * situation and takes its text from RecommendationsSemantics. Builder picks the subclass by
 * checking account status on AttendeeApi together with the restricted and permission flags set on
 * it. Callers chain the setters first and call build last, because build reads the flags and the
 * API at that moment.
 */
package com.pritelor.library.feature.recommendations.screen.view

import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.pritelor.library.feature.recommendations.R
import com.pritelor.library.feature.recommendations.screen.RecommendationsSemantics
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.util.ReplaceInfoUtil

/**
 * The defaults describe the login case. State is 0 for every subclass except Loading, which sets
 * it to 1 and leaves the title, subtitle and click handler null.
 */
sealed class DefaultEmptyView(@DrawableRes val iconResId : Int = R.drawable.attendee_list_login, val title : String? = null, val subTitle : String? = null, @StringRes val buttonText : Int = R.string.login, val buttonOnClick : View.OnClickListener? = null, val state : Int = 0) {

    class Loading : DefaultEmptyView(state = 1)

    class Login(semantics : RecommendationsSemantics, buttonOnClick: View.OnClickListener?)  : DefaultEmptyView(R.drawable.attendee_list_login, semantics.emptyViewNoResultsTitle, semantics.emptyViewLoginSubtitle, R.string.login, buttonOnClick)

    class Badge(semantics: RecommendationsSemantics, buttonOnClick: View.OnClickListener?)  : DefaultEmptyView(R.drawable.link_badge, semantics.emptyViewNoResultsTitle, semantics.badgeTitle, R.string.btn_link_badge, buttonOnClick)

    /**
     * Restricted passes no button text or handler, so it keeps the default login label with a null
     * click listener.
     */
    class Restricted(semantics : RecommendationsSemantics)  : DefaultEmptyView(R.drawable.attendee_list_login, semantics.emptyViewNoResultsTitle, semantics.attendeesPermissionSubtitle)

    class MissingListPermission(semantics: RecommendationsSemantics, buttonOnClick: View.OnClickListener?)  : DefaultEmptyView(R.drawable.attendee_list_login, semantics.emptyViewNoResultsTitle, semantics.noPermissionAttendeeList, R.string.attendee_my_profile_settings, buttonOnClick)

    class AddTags(semantics: RecommendationsSemantics, buttonOnClick: View.OnClickListener?)  : DefaultEmptyView(R.drawable.networking_tags, semantics.emptyViewNoResultsTitle, semantics.matchesDescription, R.string.ADD_TAGS, buttonOnClick)

    // BUILDER

    class Builder(private val semantics : RecommendationsSemantics) {

        private var restricted : Boolean = false

        private var hasPermission = false

        /**
         * Defaults to the shared instance, and setAttendeeApi replaces the source that build
         * queries.
         */
        private var attendeeApi : AttendeeApi = AttendeeApi.getInstance()

        private var onClick : View.OnClickListener? = null

        fun setAttendeeApi(attendeeApi: AttendeeApi) : Builder {
            this.attendeeApi = attendeeApi
            return this
        }

        fun setRestricted(restricted: Boolean) : Builder {
            this.restricted = restricted
            return this
        }

        fun setOnClick(onClick: View.OnClickListener) : Builder {
            this.onClick = onClick
            return this
        }

        fun setHasPermission(hasPermission: Boolean) : Builder {
            this.hasPermission = hasPermission
            return this
        }

        /**
         * The checks run in order and the first match wins: no sync account gives Login, then a
         * pending profile setup gives Badge, and only then come the restricted cases. For example,
         * with restricted true and hasPermission false, the result is Restricted even if the
         * attendee list is opted out.
         */
        fun build() : DefaultEmptyView {
            return if(!attendeeApi.hasSyncAccount()) {
                Login(semantics, onClick)
            } else {
                if(attendeeApi.needsProfileSetup()) {
                    Badge(semantics, onClick)
                } else {
                    if(restricted && !hasPermission) {
                        Restricted(semantics)
                    } else {
                        if(restricted && attendeeApi.isAttendeeListOptedOut) {
                            // Ignores the handler from setOnClick and navigates to the settings
                            // route instead.
                            MissingListPermission(semantics, View.OnClickListener{ ReplaceInfoUtil.handleNav(Nav("/settings")) })
                        } else {
                            if(restricted && !attendeeApi.isDbPresent) {
                                Loading()
                            } else {
                                // When the screen is not restricted, AddTags gets no click
                                // listener, so the handler from setOnClick is used only on
                                // restricted screens.
                                AddTags(semantics, if(restricted) onClick else null)
                            }
                        }
                    }
                }
            }
        }
    }

}

package com.pritelor.analytics2.domain

import com.pritelor.analytics2.AnalyticsComponent
import com.pritelor.analytics2.data.Group
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.user.Role
import com.selbero.azimov.util.Log
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

class DefaultAnalyticsGroupUseCase(private val component: AnalyticsComponent, private val appInfoProvider: AppInfoProvider) : AnalyticsGroupUseCase {

    companion object {
        private const val TAG = "DefaultAnalyticsGroupUseCase"
    }

    /**
     * Each role is tracked on its own on Schedulers.computation(), and an empty list emits nothing.
     */
    override fun group(roles: List<Role>) {
        Observable.fromIterable(roles)
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.computation())
                .subscribe({
                    trackRole(it)
                }, {
                    Log.verbose(TAG, it.message)
                })
    }

    fun trackRole(role : Role) {
        val appInfo = appInfoProvider.getAppInfo()
        val clusterGroup = appInfo.clusterGroupOrDefault
        // The group id joins the cluster group and role id with ":::". For example, cluster "c"
        // and role "42" give "c:::42".
        val code = "$clusterGroup:::${role.id}"
        // The attendee code uses the same ":::" format, with extraInfo in place of the role id.
        val attendeeCode = "$clusterGroup:::${appInfo.extraInfo}"
        try {
            // Built before the group so an invalid role id is caught here
            val groupTraits = mapOf(
                    Pair("group_type", "role"),
                    Pair("role_id",role.id.toInt()),
                    Pair("role_name", role.name),
                    Pair("attendee_group_code", attendeeCode))
            trackGroup(object : Group {
                override val id: String = code
                override val traits: Map<String, Any> = groupTraits
            })
        } catch (e: NumberFormatException) {
            Log.verbose(TAG,"Invalid role id ${role.id}")
        }
    }

    private fun trackGroup(group: Group) {
        // The traits are still built while anonymous, but the group is dropped here.
        if (!component.config.isAnonymous()) {
            component.manager.trackGroup(group)
        }
    }
}

/*
 * Binds one schedule session row: its title, formatted time, venue with location icon, and a row
 * of action buttons, and sends a "/event" Nav carrying the session id when the row is tapped. bind
 * fills every part and stores the id in the row tag. The payload overload refreshes only the parts
 * named in the first payload map. Time formatting runs in backgroundScope, and time and action
 * updates are held in jobs that are cancelled on each rebind, so a recycled row never shows an
 * older item's result.
 */
package com.pritelor.library.feature.schedule.view.widget.list

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionType
import com.pritelor.actions.integration.view.ActionViewRecycler
import com.pritelor.actions.integration.view.ActionViewRow
import com.pritelor.library.feature.schedule.R
import com.pritelor.library.feature.schedule.view.model.ScheduleSessionViewModel
import com.pritelor.library.feature.schedule.view.widget.action.ScheduleActionLayoutManager
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.util.ReplaceInfoUtil

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A basic [ScheduleViewHolder] that binds a [ScheduleSessionViewModel]
 */
open class SessionViewHolder(
    itemView: View,
    protected open val dateFormatter: ScheduleDateFormatter,
    protected open val actionViewRecycler: ActionViewRecycler,
    protected open val actionModelOnClick: ((model: ActionModel) -> Unit)?,
    protected open val backgroundScope: CoroutineScope
) : ScheduleViewHolder<ScheduleSessionViewModel>(
    itemView
) {

    /**
     * Pending time-formatting work for the current item, kept so the next bindTime can cancel it
     * before starting its own; actionsJob plays the same role for bindActions.
     */
    protected open var timeJob: Job? = null
    protected open var actionsJob: Job? = null

    protected val titleView: TextView
    protected val timeView: TextView
    protected val venueView: TextView
    protected val locationIcon: ImageView
    protected val actionContainer: ActionViewRow

    /**
     * Views are looked up once per holder and reused for every item the row is recycled to, so
     * binds only change their content and visibility.
     */
    init {
        titleView = itemView.findViewById(R.id.tv_session_title)
        timeView = itemView.findViewById(R.id.tv_session_time)
        venueView = itemView.findViewById(R.id.tv_session_venue)
        locationIcon = itemView.findViewById(R.id.iv_location)
        actionContainer = itemView.findViewById(R.id.avr_action_container)

        // open the session whose id is stored in the row's tag
        itemView.setOnClickListener { view ->
            Nav("/event").apply {
                // The tag is set in bind; a tag that is not a String, or a tap before any bind,
                // gives a null serial.
                serial = view.tag as? String
                ReplaceInfoUtil.handleNav(this)
            }
        }

        // init the action view row
        actionContainer.also {
            // The recycler, click callback and layout manager are wired once here, so bindActions
            // only has to pass the action map.
            it.recycler = this.actionViewRecycler
            it.actionOnClick = this.actionModelOnClick
            it.layoutManager = ScheduleActionLayoutManager()
        }
    }


    /**
     * Clears the old text first, so while formatTimes runs off the main thread a recycled row
     * shows nothing rather than the previous session's time; the returned pair is then set on Main
     * as visible and spoken text.
     */
    private fun bindTime(item: ScheduleSessionViewModel) {
        timeView.text = null
        timeView.contentDescription = null

        timeJob?.cancel()
        timeJob = backgroundScope.launch {

            // get formatted times
            val (timeString, timeStringAccessible) = dateFormatter.formatTimes(
                item.timeStart,
                item.timeStop,
                item.isTba
            )

            // set text
            withContext(Dispatchers.Main) {
                timeView.text = timeString
                timeView.contentDescription = timeStringAccessible
            }
        }
    }


    protected open fun bindTitle(item: ScheduleSessionViewModel) {
        titleView.text = item.title
    }


    protected open fun bindVenue(item: ScheduleSessionViewModel) {
        // A null or empty venue hides both the text and the icon; the old text stays in the hidden
        // view until a later venue replaces it.
        if (!item.venue.isNullOrEmpty()) {
            venueView.text = item.venue
            venueView.visibility = View.VISIBLE
            locationIcon.visibility = View.VISIBLE
        } else {
            venueView.visibility = View.GONE
            locationIcon.visibility = View.GONE
        }
    }


    protected open fun bindActions(actions: Map<ActionType, ActionModel>) {

        // cancel the previous job to ensure that
        // it doesn't finish later and display outdated data
        actionsJob?.cancel()
        // Although this is launched in backgroundScope, the whole body runs on Main, so it mostly
        // queues the update; an empty map hides the row instead of showing it with no buttons.
        actionsJob = backgroundScope.launch {
            // set data for the action adapter
            // on the main thread because views are involved
            withContext(Dispatchers.Main) {
                if (actions.isNotEmpty()) {
                    actionContainer.setActions(actions)
                    actionContainer.visibility = View.VISIBLE
                } else {
                    actionContainer.visibility = View.GONE
                }
            }
        }
    }


    override fun bind(item: ScheduleSessionViewModel) {
        bindTime(item)
        bindTitle(item)
        bindVenue(item)
        bindActions(item.actions)

        // store the id in the tag for the click listener
        itemView.tag = item.id.id
    }


    override fun bind(item: ScheduleSessionViewModel, payloads: List<Any>) {
        // bind only the changed UI elements
        if (payloads.isEmpty()) return
        // Only the first payload is read, and only when it is a map keyed by changed field names;
        // anything else leaves the row as it is.
        val hashMap = (payloads[0] as? Map<String, Any?>) ?: return

        if (hashMap.containsKey("title")) {
            bindTitle(item)
        }
        // Any of timeStart, timeStop or isTba rebinds the time, since all three feed formatTimes;
        // for example, a map holding just isTba reaches the else branch and still calls bindTime.
        if (hashMap.containsKey("timeStart") ||
            hashMap.containsKey("timeStop")
        ) {
            bindTime(item)
        } else if (hashMap.containsKey("isTba")) {
            bindTime(item)
        }
        if (hashMap.containsKey("venue")) {
            bindVenue(item)
        }
        if (hashMap.containsKey("actions")) {
            bindActions(item.actions)
        }
    }

}

/*
 * Shows the push message inbox as a list, driven by an activity-scoped MVI view model that the
 * fragment sends list position intents to. The adapter is built in onAttach with a sent-time
 * formatter and a message theme. Rows are redrawn on resume and on each system time tick or clock
 * change, so sent times are reformatted against the current time. The time receiver is registered
 * in onStart and removed in onStop. Each resume also tracks a screen view, and the empty view
 * takes its empty and error titles from the push config.
 */
package com.pritelor.push.messages.view

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.pritelor.core.model.Product
import com.pritelor.mvi.view.MviListFragment
import com.pritelor.push.PushAppComponent
import com.pritelor.push.analytics.RichPushScreenView
import com.pritelor.push.messages.PushInboxScreenComponent
import com.pritelor.push.messages.view.intent.MviInboxIntent
import com.pritelor.push.messages.view.intent.MviInboxIntent.UpdateListPosition
import com.pritelor.push.messages.view.model.MessageViewModel
import com.pritelor.push.messages.view.model.MviInboxViewModel
import com.pritelor.push.messages.view.state.InboxViewState
import com.pritelor.push.messages.view.state.PartialInboxViewState
import com.pritelor.push.messages.view.theme.DefaultRichPushMessageTheme
import com.selbero.azimov.R
import com.selbero.azimov.fragments.analytics.ScreenViewUtil
import com.selbero.azimov.view.emptyview.EmptyView
import java.lang.ref.WeakReference

open class PushInboxFragment :
        MviListFragment<MessageViewModel, MviInboxIntent, InboxViewState, PartialInboxViewState>(), PushInboxView {

    protected open val appComponent: PushAppComponent =
            Product.getInstance().getAppComponent(PushAppComponent::class.java)

    protected open val screenComponent: PushInboxScreenComponent =
            Product.getInstance().getScreenComponent(PushInboxScreenComponent::class.java)

    /**
     * Scoped to the activity, so fragments of the same activity share one instance. It is lazy, so
     * requireActivity runs only on first use, after the fragment is attached.
     */
    override val viewModel: MviInboxViewModel by lazy {
        ViewModelProviders.of(requireActivity(), screenComponent.createViewModelFactory())
                .get(MviInboxViewModel::class.java)
    }

    override fun findRecyclerView(view: View): RecyclerView {
        return view.findViewById(R.id.rv_push_inbox)
    }

    override fun scrollToPosition() {
        // Sends a null position, which the view model echoes as a position state with no value.
        viewModel.dispatchIntent(UpdateListPosition(null))
    }

    override fun savePosition(position: Int) {
        viewModel.dispatchIntent(UpdateListPosition(position))
    }

    protected open val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Redraws every row so each sent time is formatted again against the changed clock.
            listViewAdapter.notifyDataSetChanged()
        }
    }

    protected fun sendScreenView() {
        this.nav?.apply {
            // Runs only when nav is non-null; the activity is held weakly so the tracked event
            // does not keep it alive.
            ScreenViewUtil.trackScreenView(RichPushScreenView(this, WeakReference(requireActivity())))
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        val sentTimeFormatter = DefaultSentTimeFormatter(context.resources)
        // Assigned before any view exists, so the receiver and onResume rely on onAttach having
        // already run.
        listViewAdapter = InboxAdapter(sentTimeFormatter, DefaultRichPushMessageTheme(context))
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Removes every item already in the menu, so this screen shows no options.
        menu.clear()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_push_inbox, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Catches up on time that passed while the fragment was stopped and the receiver was
        // unregistered.
        listViewAdapter.notifyDataSetChanged()
        sendScreenView()
    }

    override fun onStart() {
        super.onStart()

        val timeChangeFilter = IntentFilter().apply {
            addAction(Intent.ACTION_TIME_TICK)
            addAction(Intent.ACTION_TIME_CHANGED)
        }

        // Paired with the unregister in onStop, so ticks arrive only while the fragment is
        // started.
        activity?.registerReceiver(receiver, timeChangeFilter)
    }

    override fun onStop() {
        super.onStop()
        activity?.unregisterReceiver(receiver)
    }

    override fun findEmptyView(view: View): EmptyView {
        val emptyView = view.findViewById<View>(R.id.ev_push_inbox) as EmptyView
        val pushConfig = appComponent.config
        EmptyView.Builder.of(emptyView).apply {
            setStateType(0) // empty state
            setTitle(pushConfig.richPushEmptyTitle)
            build()
        }
        // A second builder on the same view sets the error state's title next to the empty
        // state's.
        EmptyView.Builder.of(emptyView).apply {
            setStateType(-1) // error state
            setTitle(pushConfig.richPushErrorTitle)
            build()
        }

        return emptyView
    }
}

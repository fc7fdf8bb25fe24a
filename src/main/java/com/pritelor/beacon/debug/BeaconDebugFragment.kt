/*
 * Builds a scrolling debug screen for the beacon system in code and keeps parts of it in step with
 * state held by the beacon helper. onCreateView stacks sections in a vertical LinearLayout. The
 * sections for trigger times, triggered action ids and in-range venues store their TextViews in
 * lateinit fields, which the refresh methods later fill. Those refreshes run in onActivityCreated
 * and again whenever an OnBeaconTrigger arrives on the bus. OnBeaconVisit events append to a short
 * rolling log. onCreateView must have run before any refresh, or reading the lateinit fields
 * throws.
 */
package com.pritelor.beacon.debug

import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.Switch
import android.widget.TextView
import com.pritelor.beacon.BeaconComponent
import com.pritelor.beacon.TriggerType
import com.pritelor.beacon.visit.BeaconVisit
import com.pritelor.beacon.visit.GenericBeaconVisit
import com.pritelor.core.model.Product
import com.squareup.otto.Subscribe
import com.selbero.azimov.Controller
import com.selbero.azimov.R
import com.selbero.azimov.fragments.AzimovFragmentImpl
import com.selbero.azimov.otto.OnBeaconTrigger
import com.selbero.azimov.otto.OnBeaconVisit
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.util.NetworkUtil
import com.selbero.azimov.util.ReplaceInfoUtil
import com.selbero.azimov.util.Util
import com.selbero.azimov.util.ViewUtil
import com.selbero.azimov.util.alert.AlertUtil
import com.selbero.azimov.view.AzimovButton
import com.selbero.azimov.view.AzimovTextView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Stack

class BeaconDebugFragment : AzimovFragmentImpl() {

    /**
     * Visits in arrival order, with the oldest at index 0; once logVisit returns it holds at most
     * 20 entries.
     */
    private val recentVisits = Stack<BeaconVisit>()
    /**
     * Null until addLogSection creates it. A visit logged before then is still stored in
     * recentVisits, and the safe call only skips the display update.
     */
    private var logView: TextView? = null
    /**
     * Fetched once when the fragment is constructed; every section and refresh reaches the beacon
     * helper, delegate manager and controller through it.
     */
    private val beaconComponent = Product.getInstance().getAppComponent(BeaconComponent::class.java)
    /**
     * These three are assigned only by the section builders called from onCreateView. The refresh
     * methods read them, so a refresh before onCreateView throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var triggerTimesTV: TextView
    private lateinit var triggeredActionIdsTV: TextView
    private lateinit var inRangeActionIdsTV: TextView

    /**
     * Lists each in-range venue as serial|name, separated by an en dash, e.g. two venues give
     * "7|lobby – 9|exit". An empty collection leaves the line blank.
     */
    private fun refreshInRangeActionIds() {
        val inRange = beaconComponent.getBeaconHelper().getInRangeVenues()
        val sb = StringBuilder()
        for (action in inRange) {
            if (sb.isNotEmpty()) {
                sb.append(" – ")
            }
            sb.append(action.serial)
            sb.append("|")
            sb.append(action.name())
        }
        inRangeActionIdsTV.text = sb.toString()
    }

    /**
     * Formats each value of the last-trigger-times map as millis into
     * day-of-month.hour:minute:second in the default time zone, e.g. 14.09:05:33. The map's keys
     * are shown separately by refreshTriggeredActionIds.
     */
    private fun refreshTriggerTimes() {
        val triggerTimes = beaconComponent.getBeaconHelper().getLastTriggerTimes().values
        val sb = StringBuilder()
        // Locale.US keeps the digits in ASCII whatever the device locale is.
        val formatter = SimpleDateFormat("dd.HH:mm:ss", Locale.US)
        for (triggerTime in triggerTimes) {
            val date = Date(triggerTime)
            if (sb.isNotEmpty()) {
                sb.append(" – ")
            }
            sb.append(formatter.format(date))
        }
        triggerTimesTV.text = sb.toString()
    }

    /**
     * Shows the keys of the last-trigger-times map, joined with the same en dash separator used
     * for the times.
     */
    private fun refreshTriggeredActionIds() {
        triggeredActionIdsTV.text = TextUtils.join(
            " – ",
            beaconComponent.getBeaconHelper().getLastTriggerTimes().keys
        )
    }

    /**
     * Receives each OnBeaconVisit from the bus. When the 21st visit arrives, the ten oldest are
     * dropped, leaving 11. The log then lists the visits newest first, each followed by a blank
     * line.
     */
    @Subscribe
    fun logVisit(ottoVisit: OnBeaconVisit) {
        recentVisits.add(ottoVisit.visit)
        if (recentVisits.size > 20) {
            // Drop the ten oldest visits
            for (i in 0..9) {
                // removeAt(0) on a Stack removes the bottom element, which is the oldest because
                // add appends at the top.
                recentVisits.removeAt(0)
            }
        }
        var s = ""
        for (ev in recentVisits) {
            // Prepending each visit in turn reverses the order, so visits A, B, C are shown as C,
            // B, A.
            s = ev.toString() + "\n\n" + s
        }
        logView?.text = s
    }

    @Subscribe
    fun onActionTrigger(beaconTrigger: OnBeaconTrigger) {
        refreshTriggeredActionIds()
        refreshInRangeActionIds()
        refreshTriggerTimes()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Runs after onCreateView, so the lateinit views exist, and fills them once with the
        // helper's current state before any trigger event arrives.
        super.onActivityCreated(savedInstanceState)
        refreshTriggeredActionIds()
        refreshInRangeActionIds()
        refreshTriggerTimes()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableBusRegistration()
        // Keeps the soft keyboard hidden when the screen opens, even though the allowed-triggers
        // section contains EditTexts.
        requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The local container declared below shadows the parameter, and the parent passed in is
        // not used. The 8dp padding is reused as the vertical padding of the service switch.
        val scrollView = ScrollView(activity)
        val scrollPadding = Util.dipToPixels(8)
        scrollView.setPadding(scrollPadding, scrollPadding, scrollPadding, scrollPadding)
        val container = LinearLayout(activity)
        container.orientation = LinearLayout.VERTICAL
        scrollView.addView(container)

        // Shared by most sections: full width, with height fitting the content.
        val layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        // Beacon usage switch
        run {
            val header = ViewUtil.MakeSectionHeaderItem.ofResource(activity, R.string.debug_header_beacon_service)
            container.addView(header.build(), layoutParams)

            val toggle = Switch(activity)
            toggle.setText(R.string.beacon_debug_service)
            val manager = beaconComponent.getBeaconDelegateManager()
            // The switch starts checked when Bluetooth is supported, not when the service is
            // running. The state is set before the listener is attached, so it does not call start
            // or stop.
            toggle.isChecked = manager.isBluetoothSupported()
            toggle.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    manager.start()
                } else {
                    manager.stop()
                }
            }
            toggle.setPadding(0, scrollPadding, 0, scrollPadding)
            container.addView(toggle, layoutParams)
        }

        addStatusCheckerSection(container, layoutParams)

        addFakeTriggerSection(container, layoutParams)

        addAllowedTriggersSection(container, layoutParams)

        addTriggerTimesSection(container, layoutParams)

        addTriggeredActionIdsSection(container, layoutParams)

        addArubaSection(container, layoutParams)

        addInRangeSection(container, layoutParams)

        addLogSection(container, layoutParams)

        return scrollView
    }

    /**
     * The section appears only if the Aruba delegate class can be loaded at runtime. Each button
     * then calls a static method by name through runArubaCommand, and all three require a network
     * connection.
     */
    private fun addArubaSection(container: LinearLayout, layoutParams: LinearLayout.LayoutParams) {
        var foundClass = true

        try {
            Class.forName("com.pritelor.arubabeacons.ArubaBeaconServiceDelegate")
        } catch (e: ClassNotFoundException) {
            foundClass = false
        }

        if (foundClass) {
            container.addView(
                ViewUtil.MakeSectionHeaderItem.ofResource(activity, R.string.beacon_debug_aruba_header).build(),
                layoutParams
            )
            addButtonResource(R.string.beacon_debug_aruba_start_monitoring, {
                runArubaCommand("startCampaignMonitoring", true)
            }, container, layoutParams)
            addButtonResource(R.string.beacon_debug_aruba_stop_monitoring, {
                runArubaCommand("stopCampaignMonitoring", true)
            }, container, layoutParams)
            addButtonResource(R.string.beacon_debug_aruba_campaigns_reset, {
                runArubaCommand("resetAllCampaigns", true)
            }, container, layoutParams)
        }
    }

    private fun addFakeTriggerSection(
        container: LinearLayout,
        layoutParams: LinearLayout.LayoutParams
    ) {
        container.addView(
            ViewUtil.MakeSectionHeaderItem.ofResource(activity, R.string.debug_header_fake_beacon_trigger).build(),
            layoutParams
        )
        // With attachToRoot true, the layout is added to container and container itself is
        // returned, so the findViewById calls below search the whole container.
        val fakeView = LayoutInflater.from(Controller.getAppContext()).inflate(
            R.layout.layout_fake_triggers, container, true
        )
        val triggerGroup = fakeView.findViewById<View>(R.id.rg_trigger_group) as RadioGroup
        val beaconTrigger = fakeView.findViewById<View>(R.id.bn_trigger_beacon) as Button
        val beaconMajorId = fakeView.findViewById<View>(R.id.tv_beacon_major_id) as TextView
        beaconTrigger.setOnClickListener {
            val checkedId = triggerGroup.checkedRadioButtonId
            // The major id is taken as typed, with no check; an empty field gives an empty string.
            val major = beaconMajorId.text.toString()
            // Any selection other than arrival or linger, including no selection (checkedId -1),
            // sends a departure. Only the linger visit carries a nonzero fifth argument.
            val visit: BeaconVisit = if (checkedId == R.id.rb_arrival) {
                GenericBeaconVisit(
                    major,
                    TriggerType.ARRIVAL,
                    null,
                    System.currentTimeMillis(),
                    0L,
                    "arrival_test"
                )
            } else if (checkedId == R.id.rb_linger) {
                GenericBeaconVisit(
                    major,
                    TriggerType.DWELL,
                    null,
                    System.currentTimeMillis(),
                    135230L,
                    "linger_test"
                )
            } else {
                GenericBeaconVisit(
                    major,
                    TriggerType.DEPARTURE,
                    null,
                    System.currentTimeMillis(),
                    0L,
                    "departure_test"
                )
            }
            // The visit goes to the beacon controller just as a reported visit would.
            beaconComponent.getBeaconController().onVisit(visit)
        }
    }

    private fun addInRangeSection(
        container: LinearLayout,
        layoutParams: LinearLayout.LayoutParams
    ) {
        val inRangeHeader = ViewUtil.MakeSectionHeaderItem.ofResource(
            activity,
            R.string.beacon_debug_in_range_action_ids_header
        )
        container.addView(inRangeHeader.build(), layoutParams)

        inRangeActionIdsTV = AzimovTextView(activity)
        container.addView(inRangeActionIdsTV, layoutParams)

        val button = AzimovButton(activity)
        button.setText(R.string.beacon_debug_triggered_action_ids_clear)
        button.setOnClickListener {
            // Empties the helper's in-range venues and redraws only this line.
            beaconComponent.getBeaconHelper().clearInRangeVenues()
            refreshInRangeActionIds()
        }
        container.addView(button, layoutParams)
    }

    private fun addLogSection(container: LinearLayout, layoutParams: LinearLayout.LayoutParams) {
        val logHeader = ViewUtil.MakeSectionHeaderItem.ofResource(activity, R.string.beacon_debug_log_header)
        container.addView(logHeader.build(), layoutParams)

        logView = AzimovTextView(activity)
        // The log has a fixed 300dp height inside the scroll view.
        container.addView(
            logView, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                Util.dipToPixels(300)
            )
        )

        val button = AzimovButton(activity)
        button.setText(R.string.beacon_debug_log_clear)
        // Clearing only blanks the text. recentVisits keeps its entries, so the next visit shows
        // them again.
        button.setOnClickListener { logView!!.text = "" }
        container.addView(button, layoutParams)
    }

    private fun runArubaCommand(methodName: String, requireOnline: Boolean) {
        // When requireOnline is set and the device is offline, nothing is called and only the
        // message is shown.
        val message = if (requireOnline && !NetworkUtil.isOnline()) {
            "Internet connection required"
        } else {
            try {
                // Looks up a public no-argument method of ArubaUtil by name and invokes it with a
                // null receiver, so it must be static. A missing class or method, or an exception
                // from the call, is caught below and its text is shown instead of success.
                val arubaBeaconsClass = Class.forName("com.pritelor.arubabeacons.ArubaUtil")
                val method = arubaBeaconsClass.getMethod(methodName)
                method.invoke(null)
                "$methodName success"
            } catch (e: Exception) {
                // A wrapped exception is shown through its cause, with the class name and message.
                (e.cause ?: e).toString()
            }
        }
        // The snackbar builder may be null, in which case no message is shown.
        AlertUtil.newSnackbarBuilder(activity)?.apply {
            setText(message)
            show()
        }
    }

    private fun addStatusCheckerSection(
        container: LinearLayout,
        layoutParams: LinearLayout.LayoutParams
    ) {
        addButton(
            "Check Beacon Status",
            {
                // Opens the status screen by routing the /beacon_debug_status nav path. This
                // button's label is a literal string, not a resource.
                ReplaceInfoUtil.handleNav(Nav("/beacon_debug_status"))
            },
            container,
            layoutParams
        )
    }

    private fun addTriggerTimesSection(
        container: LinearLayout,
        layoutParams: LinearLayout.LayoutParams
    ) {
        val triggerTimesHeader = ViewUtil.MakeSectionHeaderItem.ofResource(
            activity,
            R.string.beacon_debug_trigger_times_header
        )
        container.addView(triggerTimesHeader.build(), layoutParams)

        triggerTimesTV = AzimovTextView(activity)
        container.addView(triggerTimesTV, layoutParams)

        val button = AzimovButton(activity)
        button.setText(R.string.beacon_debug_trigger_times_clear)
        button.setOnClickListener {
            // This clears the whole last-trigger-times map, so the triggered-action-ids line also
            // loses its contents, but only this line is redrawn until the next refresh.
            beaconComponent.getBeaconHelper().clearLastTriggerTimes()
            refreshTriggerTimes()
        }
        container.addView(button, layoutParams)
    }

    private fun addTriggeredActionIdsSection(
        container: LinearLayout,
        layoutParams: LinearLayout.LayoutParams
    ) {
        val triggeredHeader = ViewUtil.MakeSectionHeaderItem.ofResource(
            activity,
            R.string.beacon_debug_triggered_action_ids_header
        )
        container.addView(triggeredHeader.build(), layoutParams)

        triggeredActionIdsTV = AzimovTextView(activity)
        container.addView(triggeredActionIdsTV, layoutParams)

        val button = AzimovButton(activity)
        button.setText(R.string.beacon_debug_triggered_action_ids_clear)
        button.setOnClickListener {
            // This clears the same map as the trigger-times section, so the times line also
            // empties, but only this line is redrawn at once.
            beaconComponent.getBeaconHelper().clearLastTriggerTimes()
            refreshTriggeredActionIds()
        }
        container.addView(button, layoutParams)
    }

    private fun addAllowedTriggersSection(
        container: LinearLayout,
        layoutParams: LinearLayout.LayoutParams
    ) {
        val allowedHeader = ViewUtil.MakeSectionHeaderItem.ofResource(
            activity,
            R.string.beacon_debug_allowed_triggers
        )
        container.addView(allowedHeader.build(), layoutParams)

        val allowedTriggersContainer = LinearLayout(activity)
        // One row holds a label, a numeric input, a label, a numeric input and the button.
        allowedTriggersContainer.orientation = LinearLayout.HORIZONTAL
        container.addView(allowedTriggersContainer, layoutParams)

        val maxLabel = TextView(activity)
        maxLabel.setText(R.string.beacon_debug_allowed_triggers_max)
        allowedTriggersContainer.addView(
            maxLabel, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
        val maxInput = EditText(activity)
        maxInput.setText("0")
        maxInput.inputType = InputType.TYPE_CLASS_NUMBER
        // Zero width with weight 1 makes the two inputs share equally whatever space the labels
        // and button leave.
        allowedTriggersContainer.addView(
            maxInput, LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1f
            )
        )

        val periodLabel = TextView(activity)
        periodLabel.setText(R.string.beacon_debug_allowed_triggers_period)
        allowedTriggersContainer.addView(
            periodLabel, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
        val periodInput = EditText(activity)
        periodInput.setText("0")
        periodInput.inputType = InputType.TYPE_CLASS_NUMBER
        allowedTriggersContainer.addView(
            periodInput, LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1f
            )
        )

        val changeLimits = Button(activity)
        changeLimits.setText(R.string.beacon_debug_allowed_triggers_change)
        // The button has no action bound to it
        changeLimits.setOnClickListener {
        }
        allowedTriggersContainer.addView(
            changeLimits, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
    }

    private fun addButtonResource(
        textResId: Int,
        clickListener: View.OnClickListener,
        container: LinearLayout,
        layoutParams: LinearLayout.LayoutParams
    ) {
        // Resolves the string resource and delegates, so buttons added either way look the same.
        addButton(getString(textResId), clickListener, container, layoutParams)
    }

    private fun addButton(
        text: String,
        clickListener: View.OnClickListener,
        container: LinearLayout,
        layoutParams: LinearLayout.LayoutParams
    ) {
        // Each button is appended to the end of container, so the order of calls decides the order
        // of buttons on screen.
        val button = AzimovButton(activity)
        button.text = text
        button.setOnClickListener(clickListener)
        container.addView(button, layoutParams)
    }
}

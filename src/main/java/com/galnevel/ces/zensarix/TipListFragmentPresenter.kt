/*
 * Builds the ordered row list for the tip list screen from the SDK's tip types and the ZensaRix
 * settings. The init block reads the tip types once, at construction. If that read throws,
 * sdkAvailable becomes false and tipTypes stays unset. buildTipTypeList adds a
 * previous-submissions header and row, then a tip type header with one row per tip type. It puts
 * the emergency block either above or below the tip types, and passes the finished list to a
 * callback before it returns. Callers check isSdkAvailable first, since the list only has tip rows
 * when the read succeeded.
 */
package com.galnevel.ces.zensarix

import com.pritelor.core.presenter.MvpPresenter
import com.dorralio.livesafesdk.base.ZensaRixSDK
import com.dorralio.livesafesdk.tip.TipType

class TipListFragmentPresenter : MvpPresenter<TipListView>() {
    private val logTag = "TipListFrgmntPresenter"

    /**
     * Starts true, and only the init block can set it to false; it never returns to true for this
     * instance.
     */
    private var sdkAvailable: Boolean = true
    lateinit var tipTypes: List<TipType>
    private val config = ZensaRixConfig()
    private val sdk = ZensaRixSDK.getInstance();

    /**
     * Reading organization fails (null SDK or no organization yet) when the SDK is not ready.
     * tipTypes then stays uninitialized and the fragment shows the no-internet layout.
     */
    init {
        try {
            tipTypes = sdk.organization.tipTypes
        } catch (e: RuntimeException) {
            sdkAvailable = false
        }
    }

    /**
     * The emergency block is a header, a call row and a message row, plus a stop-tracking row only
     * while the SDK reports emergency tracking at build time. That gives three or four rows.
     */
    private fun buildEmergencyRows() : List<TipTypeRow> {
        val rows = mutableListOf<TipTypeRow>(
                TipTypeRow.HeaderItem(config.getEmergencyHeader()),
                TipTypeRow.EmergencyCallItem(),
                TipTypeRow.EmergencyMessageItem()
        )
        if (ZensaRixSDK.getInstance().isEmergencyTracking) {
            rows.add(TipTypeRow.StopTrackingItem())
        }

        return rows;
    }

    fun buildTipTypeList(onTipTypeListBuilt: (MutableList<TipTypeRow>) -> Unit) {
        val rows = mutableListOf<TipTypeRow>()

        // Previous submitted tips
        rows.add(TipTypeRow.HeaderItem(config.getPreviousHeaderTitle()))
        rows.add(TipTypeRow.PreviouslySubmittedTipsItem())

        // Emergency rows above tips
        if (config.isEmergencyFeatureEnabled() && config.isEmergencyFeatureAtTopOfList()) {
            // The two conditions exclude each other, so the emergency block is added at most once:
            // here or after the tip types.
            rows.addAll(buildEmergencyRows())
        }

        // Tip types
        rows.add(TipTypeRow.HeaderItem(config.getTipsHeaderTitle()))
        try {

            // If tipTypes was never set, this access throws and the exception is swallowed. The
            // list then keeps the tip types header with no rows beneath it.
            for (tipType in tipTypes) {
                rows.add(TipTypeRow.TipTypeItem(tipType))
            }
        } catch (e: UninitializedPropertyAccessException) { }

        // Emergency rows below tips
        if (config.isEmergencyFeatureEnabled() && !config.isEmergencyFeatureAtTopOfList()) {
            rows.addAll(buildEmergencyRows())
        }

        // The callback is invoked directly on the caller's thread, so the caller's setup is done
        // by the time this method returns.
        onTipTypeListBuilt(rows)
    }

    fun isSdkAvailable() = sdkAvailable
}

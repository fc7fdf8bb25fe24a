/*
 * Hosts the tip list screen. It picks a layout by SDK availability, asks the presenter for rows,
 * and routes taps to SDK activities, a deeplink or the stop-tracking call. The presenter is built
 * with the fragment, so its init block has already tried the SDK when onCreateView chooses between
 * the list layout and the no-internet layout. onViewCreated then either fills in the no-internet
 * message and stops, or builds the rows and sets up the adapter and RecyclerView. onResume shows
 * the stop-tracking row again when tracking is active and an adapter exists.
 */
package com.galnevel.ces.zensarix

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.galnevel.ces.R
import com.galnevel.ces.zensarix.viewholder.ItemClickListener
import com.pritelor.core.fragment.MVPAzimovFragmentImpl
import com.pritelor.core.interfaces.IMvpView
import com.dorralio.livesafesdk.base.ZensaRixSDK
import com.dorralio.livesafesdk.tip.ReportTipActivity
import com.dorralio.livesafesdk.tip.TipHistoryActivity
import com.selbero.azimov.model.Theme
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.util.ReplaceInfoUtil

class TipListViewFragment : MVPAzimovFragmentImpl<TipListView, TipListFragmentPresenter>(), TipListView {

    /**
     * Built once per fragment instance; every availability check and list build in this class uses
     * this instance.
     */
    private val tipListPresenter = createPresenter()
    private lateinit var tipTypeAdapter: TipTypeAdapter
    private val zensaRixConfig = ZensaRixConfig()

    private fun setupTipTypeAdapter(rows: MutableList<TipTypeRow>) {
        tipTypeAdapter = TipTypeAdapter(rows)
        val listener = object : ItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                // The row is looked up when the tap happens, so the adapter's current contents
                // decide which action runs.
                val row = tipTypeAdapter.getRow(position)
                if (row is TipTypeRow.TipTypeItem) {
                    val intent = ReportTipActivity.createIntent(context, row.tipType)
                    startActivity(intent)
                } else if (row is TipTypeRow.PreviouslySubmittedTipsItem) {
                    val intent = TipHistoryActivity.createIntent(context)
                    startActivity(intent)
                } else if (row is TipTypeRow.EmergencyCallItem) {
                    val nav = zensaRixConfig.getEmergencyCallDeeplink()
                    // If the deeplink setting is absent, the call row does nothing. Otherwise the
                    // string is parsed as a Uri and handed on as a Nav.
                    nav?.let { ReplaceInfoUtil.handleNav(Nav(Uri.parse(it))) }

                } else if (row is TipTypeRow.EmergencyMessageItem) {
                    val intent = ReportTipActivity.createEmergencyMessageIntent(context, "")
                    startActivity(intent)

                } else if (row is TipTypeRow.StopTrackingItem) {
                    ZensaRixSDK.getInstance().stopEmergencyTracking()
                    // Tracking is stopped in the SDK first, then the row is removed so the list no
                    // longer offers it.
                    tipTypeAdapter.hideStopTrackingItem()
                }
            }
        }
        tipTypeAdapter.setItemClickListener(listener)
        // Runs after tipTypeAdapter is assigned, because the RecyclerView is given that adapter.
        setupRecyclerView()
    }

    private fun setupRecyclerView() {
        // If the fragment has no view yet, or the layout has no tip_list_view, nothing is
        // configured.
        view?.findViewById<RecyclerView>(R.id.tip_list_view)?.apply {
            layoutManager = LinearLayoutManager(context)
            itemAnimator = DefaultItemAnimator()
            adapter = tipTypeAdapter
            setBackgroundColor(Theme.getColor(context, R.color.zensarix_background_color))
            addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        }
    }

    override fun createMvpView(): TipListView {
        return getTipListView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(if (tipListPresenter.isSdkAvailable()) R.layout.tip_list_view else R.layout.zensarix_no_internet, container, false)
    }

    override fun onResume() {
        super.onResume()
        // isInitialized is false on the no-internet path, where no adapter is ever built, so the
        // row update is skipped there.
        if (::tipTypeAdapter.isInitialized && ZensaRixSDK.getInstance().isEmergencyTracking) {
            tipTypeAdapter.showStopTrackingItem()
        }
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This check must match the layout chosen in onCreateView, since the no-internet layout
        // has no list to fill.
        if (!tipListPresenter.isSdkAvailable()) {
            val noInternetTextView = view.findViewById<TextView>(R.id.live_safe_no_internet_tv)
            noInternetTextView.text = ZensaRixConfig().getNoInternetMessage()
            return
        }

        // buildTipTypeList calls back before returning, so the adapter and RecyclerView are ready
        // when onViewCreated ends.
        tipListPresenter.buildTipTypeList { setupTipTypeAdapter(it) }
    }

    override fun createPresenter(): TipListFragmentPresenter {
        return TipListFragmentPresenter()
    }

    /**
     * Returns the fragment itself, which implements TipListView.
     */
    protected fun getTipListView(): TipListView {
        return this
    }
}

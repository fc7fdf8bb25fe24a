/*
 * Feeds a RecyclerView from a list of TipTypeRow entries, giving each sealed subtype its own view
 * type, layout and view holder. getItemViewType picks the type from the row's class,
 * onCreateViewHolder inflates the matching layout and passes in the shared theme and click
 * listener, and onBindViewHolder fills the holder from the row or from ZensaRixConfig. The theme
 * is read once, when the adapter is built. showStopTrackingItem and hideStopTrackingItem edit the
 * same list object the caller passed in, then rebind every row.
 */
package com.galnevel.ces.zensarix

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.galnevel.ces.R
import com.galnevel.ces.zensarix.TipTypeRow.EmergencyCallItem
import com.galnevel.ces.zensarix.TipTypeRow.EmergencyMessageItem
import com.galnevel.ces.zensarix.TipTypeRow.HeaderItem
import com.galnevel.ces.zensarix.TipTypeRow.PreviouslySubmittedTipsItem
import com.galnevel.ces.zensarix.TipTypeRow.StopTrackingItem
import com.galnevel.ces.zensarix.TipTypeRow.TipTypeItem
import com.galnevel.ces.zensarix.viewholder.EmergencyCallSectionViewHolder
import com.galnevel.ces.zensarix.viewholder.EmergencyMessageSectionViewHolder
import com.galnevel.ces.zensarix.viewholder.ItemClickListener
import com.galnevel.ces.zensarix.viewholder.PreviouslySubmittedTipsViewHolder
import com.galnevel.ces.zensarix.viewholder.StopEmergencyTrackingSectionViewHolder
import com.galnevel.ces.zensarix.viewholder.TipTypeHeaderViewHolder
import com.galnevel.ces.zensarix.viewholder.TipTypeViewHolder
import com.selbero.azimov.Controller
import com.selbero.azimov.model.Theme

class TipTypeAdapter(rows: MutableList<TipTypeRow>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val config: ZensaRixConfig = ZensaRixConfig()

    private var clickListener: ItemClickListener? = null

    /**
     * onCreateViewHolder copies the current listener into each holder it creates, so holders that
     * already exist keep the old value, which may be null. Call this before the list is first laid
     * out.
     */
    fun setItemClickListener(clickListener: ItemClickListener?) {
        this.clickListener = clickListener
    }

    /**
     * Built once during construction and shared by every holder. Nothing in this class reassigns
     * it, so theme values are fixed for the adapter's lifetime.
     */
    private var tipTheme = buildTheme()

    /**
     * Each size and color is read through Theme, with the module's own dimen or color resource
     * passed as the default. TipTheme takes these five values by position, so their order here
     * must match its constructor.
     */
    private fun buildTheme(): TipTheme {
        val headerFontSize = Theme.getDimension("zensarix_header_font_size", R.dimen.zensarix_header_font_size)
        val headerFontColor = (Theme.GetColor.of(Controller.getAppContext())
            .setDefaultRes(R.color.zensarix_header_font_color)
            .asInteger())
        val buttonFontColor = (Theme.GetColor.of(Controller.getAppContext())
            .setDefaultRes(R.color.zensarix_button_font_color)
            .asInteger())
        val buttonFontSize = Theme.getDimension("zensarix_button_font_size", R.dimen.zensarix_button_font_size)
        val iconColor = (Theme.GetColor.of(Controller.getAppContext())
            .setDefaultRes(R.color.zensarix_icon_color)
            .asInteger())

        return TipTheme(
            headerFontSize,
            headerFontColor,
            buttonFontColor,
            buttonFontSize,
            iconColor
        )
    }

    /**
     * Inserts a StopTrackingItem right after the first EmergencyMessageItem, and adds at most one.
     * For [Header, Call, Message, Tip], the message is at index 2, so the new row goes to index 3,
     * giving [Header, Call, Message, Stop, Tip]. Does nothing if a stop row is already there or if
     * no message row exists.
     */
    fun showStopTrackingItem() {
        var stopTrackingItemIndex = adapterDataList.indexOfFirst { item -> item is StopTrackingItem }

        // Already displayed, no need to do anything
        if (stopTrackingItemIndex != -1) {
            return
        }

        val emergencyMessageItemIndex = adapterDataList.indexOfFirst { item -> item is EmergencyMessageItem }

        // Should never happen
        if (emergencyMessageItemIndex == -1) {
            return
        }

        // This also changes the caller's list, because adapterDataList is the constructor argument
        // itself.
        adapterDataList.add(emergencyMessageItemIndex + 1, StopTrackingItem())
        // Refreshes the whole list, so every visible row is rebound and the positions of later
        // rows shift by one.
        notifyDataSetChanged()
    }

    /**
     * Removes only the first StopTrackingItem. Because showStopTrackingItem never adds a second
     * one, one call clears it. Does nothing if none is shown.
     */
    fun hideStopTrackingItem() {
        val stopTrackingItemIndex = adapterDataList.indexOfFirst { item -> item is StopTrackingItem }

        // Should never happen
        if (stopTrackingItemIndex == -1) {
            return
        }

        adapterDataList.removeAt(stopTrackingItemIndex)
        notifyDataSetChanged()
    }

    /**
     * The numbers only need to be distinct. RecyclerView pools recycled holders by these values,
     * so a holder is reused only for rows of the same type.
     */
    companion object {
        private const val TYPE_PREVIOUSLY_SUBMITTED_TIPS_ROW = 0
        private const val TYPE_TIP_TYPE_ITEM_ROW = 1
        private const val TYPE_EMERGENCY_CALL_ROW = 2
        private const val TYPE_EMERGENCY_MESSAGE_ROW = 3
        private const val TYPE_STOP_EMERGENCY_MESSAGE_ROW = 4
        private const val TYPE_HEADER_ROW = 5
    }

    /**
     * Not a copy: this is the list given to the constructor. Any change the caller makes to it
     * needs a notify call before it shows up.
     */
    private val adapterDataList = rows

    override fun getItemCount(): Int = adapterDataList.size

    /**
     * The when covers every subclass of the sealed TipTypeRow, so adding a new row class will not
     * compile here until it gets a type constant.
     */
    override fun getItemViewType(position: Int): Int {
        val tipTypeRow = getRow(position)
        return when (tipTypeRow) {
            is TipTypeItem -> TYPE_TIP_TYPE_ITEM_ROW
            is EmergencyCallItem -> TYPE_EMERGENCY_CALL_ROW
            is EmergencyMessageItem -> TYPE_EMERGENCY_MESSAGE_ROW
            is StopTrackingItem -> TYPE_STOP_EMERGENCY_MESSAGE_ROW
            is PreviouslySubmittedTipsItem -> TYPE_PREVIOUSLY_SUBMITTED_TIPS_ROW
            is HeaderItem -> TYPE_HEADER_ROW
        }
    }

    /**
     * The casts rely on getItemViewType and onCreateViewHolder agreeing. Only tip and header rows
     * carry their own data. The other rows show fixed text from ZensaRixConfig.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        when (viewHolder.itemViewType) {
            TYPE_TIP_TYPE_ITEM_ROW -> {
                // The position indexes the same list that getItemViewType read, which is why the
                // cast matches the holder's view type.
                val tipTypeItem = adapterDataList[position] as TipTypeItem
                (viewHolder as TipTypeViewHolder).bind(tipTypeItem.tipType.name, tipTypeItem.tipType.icon)
            }

            TYPE_PREVIOUSLY_SUBMITTED_TIPS_ROW -> (viewHolder as PreviouslySubmittedTipsViewHolder).bind(
                config.getPreviousMessage()
            )

            TYPE_EMERGENCY_CALL_ROW -> (viewHolder as EmergencyCallSectionViewHolder).bind(
                config.getEmergencyStartCallButton()
            )

            TYPE_EMERGENCY_MESSAGE_ROW -> (viewHolder as EmergencyMessageSectionViewHolder).bind(
                config.getEmergencyMessageButton()
            )

            TYPE_STOP_EMERGENCY_MESSAGE_ROW -> (viewHolder as StopEmergencyTrackingSectionViewHolder).bind(
                config.getStopTrackingText()
            )

            TYPE_HEADER_ROW -> {
                val headerItem = adapterDataList[position] as HeaderItem
                (viewHolder as TipTypeHeaderViewHolder).bind(headerItem.title)
            }
        }
    }

    /**
     * Each layout is inflated with attachToRoot set to false, because RecyclerView attaches item
     * views itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_PREVIOUSLY_SUBMITTED_TIPS_ROW -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.tip_type_previously_submitted_section, parent, false)
                PreviouslySubmittedTipsViewHolder(view, tipTheme, clickListener)
            }

            TYPE_TIP_TYPE_ITEM_ROW -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.tip_type_item_row, parent, false)
                TipTypeViewHolder(view, tipTheme, clickListener)
            }

            TYPE_EMERGENCY_CALL_ROW -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.emergency_call_section, parent, false)
                EmergencyCallSectionViewHolder(view, tipTheme, clickListener)
            }

            TYPE_EMERGENCY_MESSAGE_ROW -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.emergency_message_section, parent, false)
                EmergencyMessageSectionViewHolder(view, tipTheme, clickListener)
            }

            TYPE_HEADER_ROW -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.tip_type_header_section, parent, false)
                // Header holders get no click listener, so header rows do not respond to taps.
                TipTypeHeaderViewHolder(view, tipTheme)
            }

            else -> {
                // TYPE_STOP_EMERGENCY_MESSAGE_ROW reaches this branch, and so would any value not
                // listed above, which would then get a stop-tracking holder.
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.stop_emergency_tracking_section, parent, false)
                StopEmergencyTrackingSectionViewHolder(view, tipTheme, clickListener)
            }
        }
    }

    /**
     * Lets a click listener turn a reported position back into its row. Throws
     * IndexOutOfBoundsException for positions outside 0 until getItemCount(), including -1.
     */
    fun getRow(position: Int): TipTypeRow {
        return adapterDataList[position]
    }
}

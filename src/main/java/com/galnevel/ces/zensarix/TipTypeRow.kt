/*
 * Sealed set of list row kinds. Only TipTypeItem and HeaderItem carry data; the adapter tells the
 * others apart by class alone.
 */
package com.galnevel.ces.zensarix

import com.dorralio.livesafesdk.tip.TipType

sealed class TipTypeRow {
    class TipTypeItem(val tipType: TipType) : TipTypeRow()
    class HeaderItem(val title: String) : TipTypeRow()
    class EmergencyCallItem() : TipTypeRow()
    class EmergencyMessageItem() : TipTypeRow()
    class StopTrackingItem() : TipTypeRow()
    class PreviouslySubmittedTipsItem() : TipTypeRow()
}

/*
 * A marker view type for the tip list; it declares no members.
 */
package com.galnevel.ces.zensarix

import com.pritelor.core.interfaces.IMvpView

interface TipListView : IMvpView {

}

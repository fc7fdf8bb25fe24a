package com.galnevel.ces

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.selbero.azimov.adapter.EventDetailEventAdapter
import com.selbero.azimov.model.Event
import com.selbero.azimov.view.ViewHolder

class CESEventDetailEventAdapter(activity: FragmentActivity, itemClickListener: View.OnClickListener) :
    EventDetailEventAdapter(activity, itemClickListener) {

    override fun bindRegistration(holder: ViewHolder, position: Int, context: Context, event: Event) {

        super.bindRegistration(holder, position, context, event)

        // Only the first row keeps registration enabled. Disabling after the base binding keeps
        // the base code from re-enabling later rows.
        // the row is the cursor's position (the "position" argument is the event's registration requirement)
        if (getCursor().position > 0) {

            // we only allow one
            val txtMessage = holder[R.id.event_registration] as TextView
            setRegistrationEnabled(txtMessage, false)
        }
    }

    /**
     * A disabled registration label shows its disabled state and takes no clicks.
     */
    private fun setRegistrationEnabled(registration: TextView, enabled: Boolean) {
        registration.isEnabled = enabled
    }
}

/*
 * Produces the schedule-style ticket view. createTicketView inflates the schedule_ticket_view
 * layout into the parent and passes the result to bindTicketView. bindTicketView sets the title
 * text and color from the TicketStatus and installs a click handler that routes to the in-app web
 * screen.
 */
package com.selbero.azimov.factories;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.ITicketViewFactory;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.pojo.TicketStatus;
import com.selbero.azimov.util.ReplaceInfoUtil;

/**
 * A schedule based factory for ticket views.
 */
public class ScheduleTicketViewFactory implements ITicketViewFactory {

    @Override
    public View createTicketView(final TicketStatus ticketStatus, final ViewGroup parentView) {

        LayoutInflater layoutInflater = LayoutInflater.from(Controller.getAppContext());
        View view = layoutInflater.inflate(R.layout.schedule_ticket_view, parentView, true);

        bindTicketView(ticketStatus, view);

        return view;
    }

    /**
     * Can be called again to rebind a recycled view. setOnClickListener replaces any earlier
     * listener, so the view opens the ticket of the last status bound to it.
     */
    @Override
    public void bindTicketView(final TicketStatus ticketStatus, final View view) {

        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvTitle.setTextColor(ticketStatus.textColor);
        tvTitle.setText(ticketStatus.title);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ticket opens in the in-app web screen. ticketStatus.ticketUrl is read at click
                // time, not at bind time.
                Nav nav = new Nav("/web");
                nav.setTargetUrl(ticketStatus.ticketUrl);
                ReplaceInfoUtil.handleNav(nav);
            }
        });
    }
}

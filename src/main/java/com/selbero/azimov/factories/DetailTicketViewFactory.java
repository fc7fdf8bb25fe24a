/*
 * Inflates the ticket layout into a parent and binds it to a TicketStatus. The status icon is
 * loaded from its URL, and a click opens the ticket URL through a web navigation.
 */
package com.selbero.azimov.factories;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.ITicketViewFactory;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.pojo.TicketStatus;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;

public class DetailTicketViewFactory implements ITicketViewFactory {

    @Override
    public View createTicketView(final TicketStatus status, ViewGroup layoutParent) {
        // With attachToRoot true, inflate returns the parent, not the inflated layout. The view
        // returned and bound is therefore layoutParent, and the icon lookup searches within it.
        View ticketView = LayoutInflater.from(layoutParent.getContext()).inflate(R.layout.detail_ticket_view,
                layoutParent, true);
        bindTicketView(status, ticketView);
        return ticketView;
    }

    @Override
    public void bindTicketView(final TicketStatus status, View ticketView) {
        final ImageView ticketStatus = (ImageView)ticketView.findViewById(R.id.iv_ticket_status);
        ImageUtil.PopulateImageView.create(ticketStatus, status.iconUrl).load();
        ticketView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a navigation to the web route with the ticket URL as its target, then
                // hands it to the shared navigation handler.
                Nav wNav = new Nav("/web");
                wNav.setTargetUrl(status.ticketUrl);

                ReplaceInfoUtil.handleNav(wNav);
            }
        });
    }

}

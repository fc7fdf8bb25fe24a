package com.selbero.azimov.interfaces;

import android.view.View;
import android.view.ViewGroup;

import com.selbero.azimov.pojo.TicketStatus;

/**
 * Factory to abstract the ticket view creation.
 * This allows different ticket backend providers to
 * render fundamentally different ticket views
 */
public interface ITicketViewFactory {
    /**
     * Get a ticket view holder for a ticket
     *
     * @param ticketStatus the ticket status
     * @param container    the container
     * @return the bound view
     */
    View createTicketView(TicketStatus ticketStatus, ViewGroup container);

    /**
     * Bind a ticket object
     *
     * @param ticketStatus the ticket status
     * @param view         the view from {@link #createTicketView(TicketStatus, ViewGroup)}
     */
    void bindTicketView(TicketStatus ticketStatus, View view);
}

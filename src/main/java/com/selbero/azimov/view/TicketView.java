package com.selbero.azimov.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.squareup.otto.Subscribe;
import com.selbero.azimov.interfaces.ITicketViewFactory;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.otto.TicketStatusUpdate;
import com.selbero.azimov.pojo.TicketStatus;
import com.selbero.azimov.services.TicketApi;
import com.selbero.azimov.util.Util;

/**
 * A ticket view used to show ticket statuses. This view helps manage refreshing the ticket item views as
 * updates to ticket statuses are occurring.
 *
 */
public class TicketView extends RelativeLayout {

    private String ticketId;
    private int padding;
    private ITicketViewFactory factory;

    /**
     * Constructor.
     *
     * @param context The context.
     */
    public TicketView(Context context) {
        super(context);
        // Computed before init, which applies it to all four sides.
        padding = Util.dipToPixels(5);
        init();
    }

    /**
     * Initialize the ticket view, default styling etc.
     */
    private void init() {
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(padding, padding, padding, padding);
    }

    /**
     * @return the ticket status for the current ticket id
     */
    private TicketStatus getTicketStatus() {
        return TicketApi.getInstance().getStatus(ticketId);
    }

    /**
     * Have the bus send ticket status updated events to this.
     */
    @Override
    protected void onAttachedToWindow() {
        // Registered only while attached, so detached views get no updates. Each register is
        // paired with the unregister in onDetachedFromWindow.
        BusProvider.register(this);
        super.onAttachedToWindow();
    }

    /**
     * Unregister for ticket status updated events.
     */
    @Override
    protected void onDetachedFromWindow() {
        BusProvider.unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * The ticket status has been updated
     *
     * @param statusUpdate The update event.
     */
    @Subscribe
    public void onUpdate(TicketStatusUpdate statusUpdate) {

        // The event payload is not used; every update re-reads the status for this view's
        // ticketId. bind must already have set ticketId and factory.
        final TicketStatus status = getTicketStatus();
        // A null status leaves the current children as they are, unlike bind, which clears them
        // first.
        if (status != null) {
            factory.bindTicketView(status, (View) this);
        }

    }

    /**
     * Bind the view to the ticket status API. Clears the view and, if a ticket status
     * exists, lets the factory bind it.
     *
     * @param ticketId  The ticket id.
     * @param factory The factory.
     */
    public void bind(String ticketId, ITicketViewFactory factory) {

        this.factory = factory;
        this.ticketId = ticketId;

        final TicketStatus status = getTicketStatus();

        // Clears old children even when no status exists, so a reused view never keeps content
        // from an earlier ticket.
        removeAllViews();

        if (status != null) {
            this.factory.createTicketView(status, this);
        }

    }

}

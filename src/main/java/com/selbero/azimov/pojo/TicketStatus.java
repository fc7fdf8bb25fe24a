package com.selbero.azimov.pojo;

/**
 * A session's ticket as the ticket service reports it: icon, title, text colour and ticket page.
 */
public class TicketStatus {
    public final String iconUrl;
    public final String title;
    public final int textColor;
    public final String ticketUrl;

    public TicketStatus(String iconUrl, String title, int textColor, String ticketUrl) {
        this.iconUrl = iconUrl;
        this.title = title;
        this.textColor = textColor;
        this.ticketUrl = ticketUrl;
    }
}

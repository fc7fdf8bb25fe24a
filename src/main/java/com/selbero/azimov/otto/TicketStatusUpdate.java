package com.selbero.azimov.otto;

/**
 * Posted on the bus when the ticket statuses were fetched anew.
 */
public class TicketStatusUpdate {
}

package com.selbero.azimov.interfaces;

import java.util.Date;

/**
 * Interface for PSN Message
 *
 */
public interface PSNMessage {

    /**
     * Get sender name
     *
     * @return String
     */
    String getSender();

    /**
     * Get body of the message
     *
     * @return String
     */
    String getBody();

    /**
     * Get date and time of message
     *
     * @return Date
     */
    Date getSentDate();

}

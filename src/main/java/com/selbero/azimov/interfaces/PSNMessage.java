package com.selbero.azimov.interfaces;

import java.util.Date;

/**
 * Interface for PSN Message
 *
 */
public interface PSNMessage {

    /**
     * Get text of the message
     *
     * @return String
     */
    String getText();

    /**
     * Get id (uuid) of the message
     *
     * @return String
     */
    String getId();

    /**
     * Get date and time of message
     *
     * @return Date
     */
    Date getSentDate();

}

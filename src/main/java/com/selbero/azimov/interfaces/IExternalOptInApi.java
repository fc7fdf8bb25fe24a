package com.selbero.azimov.interfaces;

/**
 * Implementations get the value and a success callback. There is no failure callback.
 */
public interface IExternalOptInApi {
    /**
     * The opt-in api
     * Allows the sdk-path to set the opt-in value
     * and run a callback if it succeded
     */
    void setOptIn(boolean value, Runnable callback);
}

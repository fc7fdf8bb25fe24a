/*
 * Callback with one method for a failure message and one for a profile map of string keys to
 * string values.
 */
package com.selbero.azimov.interfaces;

import java.util.Map;

public interface OnSocialNetworkProfileListener {

    void onProfileFetchFailed(String errorMessage);

    void onProfileFetched(Map<String, String> profileMap);
}

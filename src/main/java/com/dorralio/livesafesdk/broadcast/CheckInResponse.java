/*
 * Gson model for a check-in answer. The check-in screen posts it as a request body, and a fetched
 * Broadcast embeds one as its stored response. The builder fills latLng and statusCode for
 * outgoing answers, while responseCode and dateCreated are read from server data.
 */
package com.dorralio.livesafesdk.broadcast;

import com.google.gson.annotations.SerializedName;
import com.dorralio.livesafesdk.location.LatLng;

import java.util.Date;

class CheckInResponse {

    public enum StatusCode {
        /**
         * SerializedName maps each constant to its capitalized JSON string, such as HELP to
         * "Help".
         */
        @SerializedName("Ok") OK,
        @SerializedName("Help") HELP,
        @SerializedName("Location") LOCATION,
        @SerializedName("None") NONE,
    }


    @SerializedName("location")
    private LatLng latLng;

    @SerializedName("dateCreated")
    private long dateCreatedInSeconds;

    @SerializedName("statusCodeType")
    private StatusCode statusCode;

    @SerializedName("responseCode")
    private StatusCode responseCode;


    public Date getDateCreated() {
        return new Date(dateCreatedInSeconds*1000);
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public StatusCode getResponseCode() { return responseCode; }

    public StatusCode getStatusCode() {
        return statusCode;
    }


    static class Builder {

        private CheckInResponse checkInResponse;


        Builder() {
            checkInResponse = new CheckInResponse();
        }

        /**
         * Returns the wrapped instance itself, so setters called later still change a response
         * that was already built.
         */
        CheckInResponse build() {
            return checkInResponse;
        }

        Builder setLatLng(LatLng latLng) {
            checkInResponse.latLng = latLng;
            return this;
        }

        Builder setStatusCode(CheckInResponse.StatusCode statusCode) {
            checkInResponse.statusCode = statusCode;
            return this;
        }
    }
}

/*
 * Holds the message, phone number, tip type id and tracking flag of an emergency call. Only the
 * nested Builder writes the fields, through package access, and each setter returns the builder
 * for chaining.
 */
package com.dorralio.livesafesdk.tip;

public class EmergencyCall {
  String message;
  String number;
  Integer tipTypeId;
  boolean track;

  public String getMessage() {
    return message;
  }

  public String getNumber() {
    return number;
  }

  public Integer getTipTypeId() {
    return tipTypeId;
  }

  public boolean isTrack() {
    return track;
  }

  public static class Builder {
    private EmergencyCall emergencyCall;

    public Builder() {
      emergencyCall = new EmergencyCall();
    }

    /**
     * Returns the same instance on every call, so setters used after build still change an object
     * already handed out.
     */
    public EmergencyCall build() {
      return emergencyCall;
    }

    public Builder setMessage(String message) {
      emergencyCall.message = message;
      return this;
    }

    public Builder setNumber(String phoneNumber) {
      emergencyCall.number = phoneNumber;
      return this;
    }

    /**
     * Until this is called, tipTypeId stays null because the field is a boxed Integer.
     */
    public Builder setTipTypeId(int tipTypeId) {
      emergencyCall.tipTypeId = tipTypeId;
      return this;
    }

    public Builder setTrack(boolean track) {
      emergencyCall.track = track;
      return this;
    }
  }
}

// Stand-in for the Facebook Android SDK (sign-in and share service, not served for androidx): a user profile; nothing signs in, so none is current unless set.
package com.facebook;

import android.net.Uri;

public final class Profile {
    private static Profile currentProfile;

    private final String id;
    private final String firstName;
    private final String lastName;
    private final Uri linkUri;
    private final Uri pictureUri;

    public Profile(String id, String firstName, String lastName, Uri linkUri, Uri pictureUri) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.linkUri = linkUri;
        this.pictureUri = pictureUri;
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        currentProfile = profile;
    }

    /** The profile service can't be reached here: the current profile stays as it is. */
    public static void fetchProfileForCurrentAccessToken() {
    }

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public Uri getLinkUri() {
        return linkUri;
    }

    /** The picture address with the wanted size as query parameters. */
    public Uri getProfilePictureUri(int width, int height) {
        return pictureUri.buildUpon()
                .appendQueryParameter("width", String.valueOf(width))
                .appendQueryParameter("height", String.valueOf(height))
                .build();
    }
}

/*
 * Holds the action-bar title and the primary and secondary colors, starting from the dark_blue and
 * white resources and changed through Builder.
 */
package com.dorralio.livesafesdk.common;

import android.content.Context;

import com.dorralio.livesafesdk.R;

public final class Theme {

    public int getPrimaryColor() {
        return primaryColor;
    }

    public int getSecondaryColor() {
        return secondaryColor;
    }

    public String getTitle() {
        return title;
    }

    private int primaryColor;
    private int secondaryColor;
    /**
     * A null title lets ThemedActivity fall back to the organization name when one is available.
     */
    private String title = null;

    private Theme(Context context) {
        primaryColor = context.getResources().getColor(R.color.dark_blue);
        secondaryColor = context.getResources().getColor(R.color.white);
    }

    public static class Builder {

        /**
         * The builder changes this one instance and build() returns it, so setters called after
         * build() still change the returned Theme.
         */
        private final Theme theme;

        public Builder(Context context) {
            theme = new Theme(context);
        }

        public Theme build() {
            return theme;
        }

        public Builder setActionBarTitle(String title) {
            theme.title = title;
            return this;
        }

        public Builder setPrimaryColor(int color) {
            theme.primaryColor = color;
            return this;
        }

        public Builder setSecondaryColor(int color) {
            theme.secondaryColor = color;
            return this;
        }

    }
}

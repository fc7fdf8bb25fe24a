/*
 * Lists the selectable social networks; toString gives each one's lowercase key, or an empty
 * string for NONE.
 */
package com.selbero.azimov.services;

public enum SocialNetwork {
    NONE(""), FACEBOOK("facebook"), @Deprecated LINKEDIN("linkedin");
    
    private final String name;
    
    private SocialNetwork(String name) {
        this.name = name;
    }
    
    @Override
    public String toString() {
        return name;
    }
}

package com.selbero.azimov.model;

/**
 * A document attached to an item: its title, id, size text (subtitle) and download url.
 */
public class Doc {
    private final String title;
    private final String id;
    private final String subtitle;
    private String url;

    public Doc(String title, String id, String subtitle) {
        this.title = title;
        this.id = id;
        this.subtitle = subtitle;
    }

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

package com.pritelor.core.fragment.attendeetags;

/**
 * View model for tags list items
 */
public class AttendeeTagsViewModel {

    private String name;
    private String id;

    /**
     * Arguments come as tagId then name; getId returns the first.
     */
    public AttendeeTagsViewModel(String tagId, String name) {
        this.name = name;
        this.id = tagId;
    }

    /**
     * Gets name
     *
     * @return value of name
     */
    public String getName() {
        return name;
    }

    /**
     * Gets id
     *
     * @return value of id
     */
    public String getId() {
        return id;
    }
}

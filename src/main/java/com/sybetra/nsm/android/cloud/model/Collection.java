/*
 * Gson target for one search result: each field is filled from the JSON key of the same name,
 * except streamUrl, which reads stream_url. The fields are exposed only through getters.
 */
package com.sybetra.nsm.android.cloud.model;

import com.google.gson.annotations.SerializedName;

/**
 * One track of a search answer.
 */
public class Collection {

    private long id;
    private String title;
    @SerializedName("stream_url")
    private String streamUrl;
    /**
     * In milliseconds.
     */
    private long duration;
    private User user;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public long getDuration() {
        return duration;
    }

    public User getUser() {
        return user;
    }
}

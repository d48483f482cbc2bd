/*
 * Gson target for the user object nested in each result; only username is read.
 */
package com.sybetra.nsm.android.cloud.model;

/**
 * The uploader of a track.
 */
public class User {

    private String username;

    public String getUsername() {
        return username;
    }
}

/*
 * A plain holder whose fields, id and duration included, are public Strings that callers set
 * directly. Getters exist only for id, path, name and artist.
 */
package com.sybetra.nsm.android.player;

/**
 * One track as the player and the service handle it: a MediaStore row, or a streamed track.
 */
public class SDescription {
    public String id;
    public String path;
    public String name;
    public String album;
    public String artist;
    public String composer;
    public String duration;

    public String getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public String getArtist() {
        return artist;
    }
}

/*
 * Gson target for a search response; getCollection returns null when the JSON has no collection
 * key.
 */
package com.sybetra.nsm.android.cloud.model;

import java.util.List;

/**
 * The answer of a track search: the found tracks, under the JSON's collection.
 */
public class Track {

    private List<Collection> collection;

    public List<Collection> getCollection() {
        return collection;
    }
}

/*
 * Wraps a Retrofit interface for track search behind a single, lazily built client shared by the
 * whole process. getInstance reads the address on every call and rebuilds the RestAdapter when it
 * differs from the address the current client was made with, so the address can change between
 * calls. searchTrack then forwards the term, the minimum duration and the client id to the GET
 * /tracks request, and the answer comes back through the given Callback.
 */
package com.sybetra.nsm.android.cloud;

import com.sybetra.nsm.android.cloud.model.Track;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * Client of the SoundCloud API's track search. The API address comes from the system property
 * soundcloud.api.url, read when the client is made, and defaults to the SoundCloud API.
 */
public class MusicService {

    public static final String API_URL_PROPERTY = "soundcloud.api.url";
    public static final String DEFAULT_API_URL = "https://api.soundcloud.com";
    /**
     * The same placeholder client id that the stream URLs carry.
     */
    public static final String CLIENT_ID = "YOUR_CLIENT_ID";

    /**
     * Read and replaced only inside getInstance, under the class lock that its static synchronized
     * modifier takes.
     */
    private static MusicService instance = null;

    /**
     * Kept so that getInstance can compare it with the current property value.
     */
    private final String apiUrl;
    private final SoundCloudApi api;

    interface SoundCloudApi {

        /**
         * The term arrives already URL-encoded, so it is sent as it is.
         */
        @GET("/tracks")
        void searchTrack(@Query(value = "q", encodeValue = false) String term,
                         @Query("duration[from]") long minDurationMs,
                         @Query("client_id") String clientId,
                         Callback<Track> callback);
    }

    private MusicService(String apiUrl) {
        this.apiUrl = apiUrl;
        // The proxy is built once per client; each request adds /tracks and its query parameters
        // to this endpoint.
        api = new RestAdapter.Builder().setEndpoint(apiUrl).build().create(SoundCloudApi.class);
    }

    /**
     * The one client, made again when the API address has changed since it was made.
     */
    public static synchronized MusicService getInstance() {
        String apiUrl = System.getProperty(API_URL_PROPERTY, DEFAULT_API_URL);
        if (instance == null || !instance.apiUrl.equals(apiUrl)) {
            instance = new MusicService(apiUrl);
        }
        return instance;
    }

    /**
     * Searches the tracks of at least minDurationMs that match term. The request runs on
     * Retrofit's own thread and the callback on the main thread.
     */
    public void searchTrack(String term, long minDurationMs, Callback<Track> callback) {
        // minDurationMs is sent as the duration[from] query parameter, next to the fixed client
        // id.
        api.searchTrack(term, minDurationMs, CLIENT_ID, callback);
    }
}

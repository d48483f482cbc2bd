package com.sybetra.nsm.android.player;

/**
 * The type of MusicService's removeWidget field; the service keeps no widget yet.
 */
public class CustomNotification {
}

package com.sybetra.nsm.android.player;

/**
 * Implemented by whatever must react when audio focus changes.
 */
public interface MusicFocusable {
    /**
     * Signals that audio focus was gained.
     */
    void onGainedAudioFocus();

    /**
     * Signals that audio focus was lost.
     */
    void onLostAudioFocus();
}

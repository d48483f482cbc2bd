/*
 * Lists the hooks a bound screen gives the player service: play and pause control, UI, progress,
 * buffering progress and image refreshes. All are plain void calls.
 */
package com.sybetra.nsm.android.player;

/**
 * Implemented by the screens that bind MusicService: the service calls these on playback events,
 * and its notification's start intents reach the screen through them.
 */
public interface CallBacks {

    void callPlay();

    void callPause();

    void stopService();

    void updateUi();

    void updateOnPlay();

    void updateOnPause();

    void updateOnPrevious();

    void updateOnCompletion();

    void updateProgressBar();

    void updateSecondaryProgress(int secondaryProgress);

    void updateImage();
}

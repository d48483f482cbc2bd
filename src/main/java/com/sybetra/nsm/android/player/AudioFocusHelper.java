/*
 * Tracks the focus level in one field that both the request path and the system callback update.
 * The owner calls tryToGetAudioFocus and giveUpAudioFocus. AudioManager calls onAudioFocusChange,
 * which updates the field before notifying the MusicFocusable, so the focusable can read the new
 * level through getAudioFocus.
 */
package com.sybetra.nsm.android.player;

import android.content.Context;
import android.media.AudioManager;

/**
 * Asks AudioManager for music focus and reports focus changes to a MusicFocusable. getAudioFocus
 * holds 0 (no focus, can't duck), 1 (no focus, can duck) or 2 (focused).
 */
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    static final int NO_FOCUS_NO_DUCK = 0;
    static final int NO_FOCUS_CAN_DUCK = 1;
    private static final int FOCUSED = 2;

    private final AudioManager mAudioManager;
    private final MusicFocusable mFocusable;
    /**
     * Starts without focus; nothing counts as held until a request is granted.
     */
    private int mAudioFocus = NO_FOCUS_NO_DUCK;

    public AudioFocusHelper(Context context, MusicFocusable focusable) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mFocusable = focusable;
    }

    public int getAudioFocus() {
        return mAudioFocus;
    }

    /**
     * Requests focus only while it is not held; a granted request holds 2.
     */
    public void tryToGetAudioFocus() {
        // Skips a second request while focus is held; any result other than granted leaves the
        // state as it was.
        if (mAudioFocus != FOCUSED
                && mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            mAudioFocus = FOCUSED;
        }
    }

    public void giveUpAudioFocus() {
        // Resets to 0 even when focus was never granted, and stops further onAudioFocusChange
        // calls for this listener.
        mAudioManager.abandonAudioFocus(this);
        mAudioFocus = NO_FOCUS_NO_DUCK;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                mAudioFocus = FOCUSED;
                mFocusable.onGainedAudioFocus();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            // Permanent and transient losses are handled alike: both drop to 0 and make the same
            // onLostAudioFocus call.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                mAudioFocus = NO_FOCUS_NO_DUCK;
                mFocusable.onLostAudioFocus();
                break;
            // A duckable loss also calls onLostAudioFocus; the focusable can tell it apart only by
            // getAudioFocus returning 1. Any other focus code leaves the state untouched.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                mAudioFocus = NO_FOCUS_CAN_DUCK;
                mFocusable.onLostAudioFocus();
                break;
        }
    }
}

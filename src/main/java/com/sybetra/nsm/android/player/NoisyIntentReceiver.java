/*
 * Turns the system's becoming-noisy broadcast into a start command for MusicService with
 * ACTION_PAUSE, so the pause goes through the service's own start handling. Other actions are
 * ignored.
 */
package com.sybetra.nsm.android.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/**
 * Registered by MusicService: when audio is about to become noisy (headset unplugged), it sends
 * the service its ACTION_PAUSE start intent.
 */
public class NoisyIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
            Intent pauseIntent = new Intent(context, MusicService.class);
            pauseIntent.setAction(MusicService.ACTION_PAUSE);
            context.startService(pauseIntent);
        }
    }
}

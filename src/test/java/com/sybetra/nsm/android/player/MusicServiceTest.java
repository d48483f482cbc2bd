/*
 * Tests MusicService with the player screen bound to it. setUp adds songs A, B and C, starts the
 * screen, taps play and idles, so C of the queue C, B, A is playing before each test. Notification
 * controls are exercised by inflating the expanded notification's RemoteViews, clicking a view and
 * capturing the service intent that its pending intent starts. Robolectric only records started
 * services, so deliver hands that intent to onStartCommand and idles. Started services are cleared
 * in setUp so the next captured intent is the one a test caused, not one from startup.
 */
package com.sybetra.nsm.android.player;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sybetra.nsm.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

/** What MusicService does, with the player screen bound to it and playing C of the queue C, B, A. */
@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {
    private Application app;
    private MainActivity p;
    private MusicService s;

    @Before
    public void setUp() {
        PlayerHarness.resetState();
        app = RuntimeEnvironment.getApplication();
        // The intent passed here is null, so the player starts without extras.
        p = PlayerHarness.startPlayerOnSongs(null);
        s = ReflectionHelpers.getField(p, "musicSrv");
        p.findViewById(R.id.btnPlay).performClick();
        idle();
        // Drops the start requests made while setting up, so getNextStartedService returns only
        // intents that a test triggered.
        shadowOf(app).clearStartedServices();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MediaPlayer player() {
        // Read by reflection each time because the service can replace or null its MediaPlayer,
        // for example after an error.
        return ReflectionHelpers.getField(s, "player");
    }

    private String title() {
        return ((TextView) p.findViewById(R.id.song_title)).getText().toString();
    }

    private int playButton() {
        // Returns the drawable resource the play button's background came from: play while paused
        // or stopped, pause while playing.
        return shadowOf(p.findViewById(R.id.btnPlay).getBackground()).getCreatedFromResId();
    }

    /** Taps a view of the expanded notification and returns the intent it starts. */
    private Intent tap(int id) {
        // apply inflates the remote views into real views, so a click fires the pending intent set
        // on that view.
        View big = shadowOf(s).getLastForegroundNotification().bigContentView.apply(app, new FrameLayout(app));
        big.findViewById(id).performClick();
        idle();
        return shadowOf(app).getNextStartedService();
    }

    private void deliver(Intent intent) {
        // Flags 0 and start id 1, as a single start request would carry.
        s.onStartCommand(intent, 0, 1);
        idle();
    }

    @Test
    public void notificationShowsTheTrackAndItsControlsDriveTheScreen() {
        View big = shadowOf(s).getLastForegroundNotification().bigContentView.apply(app, new FrameLayout(app));
        assertEquals("C", ((TextView) big.findViewById(R.id.noti_title)).getText().toString());
        assertEquals("C-artist", ((TextView) big.findViewById(R.id.noti_subtitle)).getText().toString());
        deliver(tap(R.id.noti_play));
        assertEquals(MusicService.STATE_PAUSED, s.getState());
        assertEquals(R.drawable.play, playButton());
        deliver(tap(R.id.noti_play));
        assertEquals(MusicService.STATE_PLAYING, s.getState());
        assertEquals(R.drawable.pause, playButton());
        // Only the intent is read here, not delivered. While playing, the play control sends
        // ACTION_PAUSE.
        assertEquals(MusicService.ACTION_PAUSE, tap(R.id.noti_play).getAction());
        // Next moves from C to B, index 1 of C, B, A; Previous returns to C and keeps it playing.
        deliver(tap(R.id.noti_next));
        assertEquals("B", title());
        deliver(tap(R.id.noti_previous));
        assertEquals("C", title());
        assertTrue(player().isPlaying());
        // Cancel ends the process, so the exit is trapped. The service is then stopped and the
        // current song's id is saved under "sid".
        PlayerHarness.withoutExit(() -> deliver(tap(R.id.noti_cancel)));
        assertEquals(MusicService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(Integer.parseInt(s.getPlaySong().getId()), app.getSharedPreferences("instance", 0).getInt("sid", -1));
    }

    @Test
    public void audioFocusLossPausesCanDuckLowersAndGainResumes() {
        AudioManager.OnAudioFocusChangeListener focus =
                shadowOf(app.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener;
        // A duckable loss lowers the volume to 0.1 and keeps playing.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(0.1f, shadowOf(player()).getLeftVolume(), 0);
        assertTrue(player().isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(player().isPlaying());
        // Gain after a full loss resumes playback at full volume, 1.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(player().isPlaying());
        assertEquals(1f, shadowOf(player()).getLeftVolume(), 0);
    }

    @Test
    public void headsetUnplugPauses() {
        // The noisy broadcast makes the app start the service with an intent, which is delivered
        // by hand like a notification tap.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle();
        deliver(shadowOf(app).getNextStartedService());
        assertEquals(MusicService.STATE_PAUSED, s.getState());
        assertFalse(player().isPlaying());
        assertEquals(R.drawable.play, playButton());
    }

    @Test
    public void completionPlaysTheNextTrackRepeatLoopsAndAnErrorStops() {
        // Every song lasts DURATION, 200 s, so 201 s passes the end of C, and completion moves to
        // B at index 1.
        ShadowLooper.idleMainLooper(201, SECONDS);
        assertEquals("B", title());
        assertTrue(player().isPlaying());
        p.findViewById(R.id.repeat).performClick();
        // With repeat on, the next completion replays B instead of moving on to A.
        ShadowLooper.idleMainLooper(201, SECONDS);
        assertEquals("B", title());
        assertTrue(player().isPlaying());
        // A server-died error stops the service and leaves its player field null.
        shadowOf(player()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        assertEquals(MusicService.STATE_STOPPED, s.getState());
        assertNull(player());
    }

    @Test
    public void anUnreadableFileOrAnUnbindStopsThePlayer() {
        // ids.get(1) is B, the track Next moves to. Opening B's content URI now throws
        // IOException, so preparing it fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, ContentUris.withAppendedId(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, SongUtils.ids.get(1))), new IOException());
        p.findViewById(R.id.btnNext).performClick();
        idle();
        assertEquals(MusicService.STATE_STOPPED, s.getState());
        assertEquals(R.drawable.play, playButton());
        // The failed load gives up audio focus.
        assertNotNull(shadowOf(app.getSystemService(AudioManager.class)).getLastAbandonedAudioFocusListener());
        p.findViewById(R.id.btnNext).performClick();
        idle();
        // Next goes on to A; after the unbind, a pause request still finds the service stopped.
        s.onUnbind(null);
        deliver(new Intent(MusicService.ACTION_PAUSE));
        assertEquals(MusicService.STATE_STOPPED, s.getState());
    }
}

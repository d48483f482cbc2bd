/*
 * Robolectric tests drive the player activity through its buttons, seek bar, sliding panel and
 * intent extras, then check the MediaPlayer held by the bound service, the views and the toasts. A
 * few tests call SongUtils, SeekUtility and AudioFocusHelper directly. start opens the activity on
 * a three-song library through PlayerHarness and reads the service from the activity's private
 * musicSrv field, so it must run before any helper that uses s. click runs the main looper's
 * queued work, so posted results are visible to the next assertion. Static fields of SongUtils
 * carry shuffle, repeat and track positions across calls, and some tests set them directly.
 */
package com.sybetra.nsm.android.player;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;
import com.sun.net.httpserver.HttpServer;
import com.sybetra.nsm.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

import stubs.MediaStoreProvider;

/** What the player screen does, bound to the real MusicService, then the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private MainActivity p;
    private MusicService s;

    @Before
    public void setUp() {
        PlayerHarness.resetState();
    }

    // The queue is C, B, A and C is loaded.
    private void start(Intent extras) {
        // musicSrv is private to the activity, so the service is read by reflection from the
        // activity that start returns; a test that uses s must first call start or set s the same
        // way.
        p = PlayerHarness.startPlayerOnSongs(extras);
        s = ReflectionHelpers.getField(p, "musicSrv");
    }

    private void click(int id) {
        p.findViewById(id).performClick();
        // Clicks post some of their work to the main looper, and idling runs it, so toasts,
        // drawables and player state are up to date before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) p.findViewById(id)).getText().toString();
    }

    private int background(int id) {
        // Compares the resource id the background drawable was loaded from, so a button's play or
        // pause look is told by which drawable resource it uses.
        return shadowOf(p.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private Bitmap image(int id) {
        // Throws ClassCastException if the image view holds anything other than a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) p.findViewById(id)).getDrawable()).getBitmap();
    }

    private void assertPlaying(String title) {
        MediaPlayer player = ReflectionHelpers.getField(s, "player");
        assertTrue(player.isPlaying());
        assertEquals(title, text(R.id.song_title));
        assertEquals(DataSource.toDataSource("content://media/external/audio/media/" + s.getPlaySong().getId()),
                shadowOf(player).getDataSource());
        assertEquals(title, s.getPlaySong().getName());
    }

    @Test
    public void playAndPauseFromEitherButton() {
        start(null);
        click(R.id.btnPlay);
        assertPlaying("C");
        assertEquals(R.drawable.pause, background(R.id.btnPlay));
        // The second toggle button pauses what btnPlay started, and the next btnPlay click resumes
        // the same song C.
        click(R.id.button_list_toggle1);
        assertEquals(MusicService.STATE_PAUSED, s.getState());
        assertEquals(R.drawable.play, background(R.id.button_list_toggle1));
        click(R.id.btnPlay);
        assertPlaying("C");
    }

    @Test
    public void playWithNoSongsOnlyToasts() {
        // The provider is registered with no rows, so the library is empty and startPlayer is used
        // instead of startPlayerOnSongs.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        p = PlayerHarness.startPlayer(null).get();
        s = ReflectionHelpers.getField(p, "musicSrv");
        click(R.id.btnPlay);
        assertEquals("Sorry no song.", ShadowToast.getTextOfLatestToast());
        assertEquals(MusicService.STATE_STOPPED, s.getState());
    }

    @Test
    public void nextAndPreviousWrapShuffleAndRepeatToggle() {
        start(null);
        // From the first song C, previous wraps to the last song, A, and next from A wraps back to
        // C.
        click(R.id.btnPrevious);
        assertPlaying("A");
        click(R.id.btnNext);
        assertPlaying("C");
        click(R.id.btnNext);
        assertPlaying("B");
        // This pauses B, yet after the next click A is playing, so next starts playback even from
        // the paused state.
        click(R.id.btnPlay);
        click(R.id.btnNext);
        assertPlaying("A");
        click(R.id.shuffle);
        assertEquals("Shuffle On", ShadowToast.getTextOfLatestToast());
        assertTrue(SongUtils.shuffle);
        click(R.id.repeat);
        assertEquals("Repeat on", ShadowToast.getTextOfLatestToast());
        // Repeat is checked after a track change, so the newly loaded track must also be set to
        // loop.
        click(R.id.btnNext);
        assertTrue(((MediaPlayer) ReflectionHelpers.getField(s, "player")).isLooping());
        click(R.id.repeat);
        assertEquals("Repeat off", ShadowToast.getTextOfLatestToast());
        assertFalse(SongUtils.repeatSong);
    }

    @Test
    public void panelHidesToggleWhenExpandedAndBackCollapsesThenLeaves() {
        start(null);
        SlidingUpPanelLayout panel = (SlidingUpPanelLayout) p.findViewById(R.id.sliding_layout);
        panel.setPanelState(PanelState.EXPANDED);
        settle(panel);
        assertEquals(View.INVISIBLE, p.findViewById(R.id.button_list_toggle1).getVisibility());
        p.onBackPressed();
        settle(panel);
        assertEquals(PanelState.COLLAPSED, panel.getPanelState());
        assertEquals(View.VISIBLE, p.findViewById(R.id.button_list_toggle1).getVisibility());
        // The second back press starts com.sybetra.nsm.android.MainActivity, a different class
        // from the player package's MainActivity under test.
        p.onBackPressed();
        assertEquals(com.sybetra.nsm.android.MainActivity.class.getName(),
                shadowOf(p).getNextStartedActivity().getComponent().getClassName());
    }

    private void settle(SlidingUpPanelLayout panel) {
        // The panel slides in computeScroll, which drawing would call.
        for (int i = 0; i < 2; i++) {
            ShadowLooper.idleMainLooper(1, SECONDS);
            panel.computeScroll();
        }
        // A last idle runs the work posted while the panel settled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void urlIntentPlaysThatStreamWithItsTitleAndImage() throws Exception {
        BufferedImage png = new BufferedImage(1000, 1000, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(png, "png", bytes);
        // Port 0 lets the system pick a free port, which is read back for the image URL below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, bytes.size());
            exchange.getResponseBody().write(bytes.toByteArray());
            exchange.close();
        });
        server.start();
        String url = "http://stream.example/live.mp3";
        // ShadowMediaPlayer only prepares data sources registered with media info; this one gets a
        // 300000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(300000, 0));
        try {
            start(new Intent().putExtra("url", url).putExtra("title", "Live")
                    .putExtra("image", "http://127.0.0.1:" + server.getAddress().getPort() + "/a.png"));
        } finally {
            // The server stops as soon as start returns, so the test passes only if the image was
            // fetched during start.
            server.stop(0);
        }
        MediaPlayer player = ReflectionHelpers.getField(s, "player");
        assertTrue(player.isPlaying());
        assertEquals(DataSource.toDataSource(url), shadowOf(player).getDataSource());
        assertEquals("Live", text(R.id.song_title));
        // The 1000-pixel-wide PNG ends up 500 pixels wide in the large view and 62 pixels wide in
        // the small one.
        assertEquals(500, image(R.id.album_image_large).getWidth());
        assertEquals(62, image(R.id.album_image).getWidth());
        // After the stream, next moves to B, the song after C, which was loaded before the URL
        // played.
        click(R.id.btnNext);
        assertPlaying("B");
    }

    @Test
    public void seekBarSeeksAndProgressFollowsThePlayer() {
        start(null);
        click(R.id.btnPlay);
        // This is 30 seconds of playback of a 200000 ms song: 00:30 of 03:20, and 30000 / 200000
        // is 15 percent.
        ShadowLooper.idleMainLooper(30, SECONDS);
        assertEquals("00:30", text(R.id.current_time));
        assertEquals("03:20", text(R.id.total_time));
        SeekBar bar = (SeekBar) p.findViewById(R.id.song_seekbar);
        assertEquals(15, bar.getProgress());
        bar.setProgress(50);
        // The listener is called by hand, so the seek happens when the drag ends: 50 percent of
        // 200000 ms is 100000 ms.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(100000, s.getPlayingProgress());
    }

    @Test
    public void albumArtIsTheDefaultWhenTheFileHasNone() {
        start(null);
        assertEquals(R.drawable.app_default, shadowOf(image(R.id.album_image_large)).getCreatedFromResId());
        assertEquals(R.drawable.app_default, shadowOf(image(R.id.album_image)).getCreatedFromResId());
    }

    @Test
    public void setTrackWithShuffleNeverPicksTheSteppedTrack() throws Exception {
        SongUtils.tTrack = 3;
        SongUtils.shuffle = true;
        // Shuffle lets the choice vary between calls, so the step is tried 30 times; starting from
        // track 2 of three, each run must end on 1 or 2, never 0.
        for (int i = 0; i < 30; i++) {
            SongUtils.cTrack = 2;
            new MainActivity().setTrack(1);
            assertTrue(SongUtils.cTrack == 1 || SongUtils.cTrack == 2);
        }
        // With one track there is no other to pick, and the step must not hang.
        SongUtils.tTrack = 1;
        MainActivity one = new MainActivity();
        // The call runs on a daemon thread that is joined for at most 5 seconds. A hang then fails
        // the assertion below instead of blocking the run, and the stuck thread does not keep the
        // JVM alive.
        Thread step = new Thread(() -> one.setTrack(1));
        step.setDaemon(true);
        step.start();
        step.join(5000);
        assertFalse(step.isAlive());
        assertEquals(0, SongUtils.cTrack);
    }

    @Test
    public void timesShowHoursFromOneHourAndProgressIsZeroWithoutTotal() {
        // 59999 ms shows as 00:59, so seconds are truncated, not rounded; 3723000 ms is 1 h 2 min
        // 3 s and gets an hour part.
        assertEquals("00:59", SeekUtility.milliSecondsToTimer(59999));
        assertEquals("1:02:03", SeekUtility.milliSecondsToTimer(3723000));
        assertEquals(25, SeekUtility.getProgressPercentage(50000, 200000));
        // A total of 0 gives 0 rather than a division by zero.
        assertEquals(0, SeekUtility.getProgressPercentage(5, 0));
    }

    @Test
    public void audioFocusHelperHoldsTheFocusState() {
        AudioFocusHelper helper = new AudioFocusHelper(RuntimeEnvironment.getApplication(), PlayerHarness.bindService());
        AudioManager am = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
        // The focus level reads 0 without focus, 1 when ducking is allowed and 2 when focus is
        // held, as each step below shows.
        shadowOf(am).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        helper.tryToGetAudioFocus();
        assertEquals(0, helper.getAudioFocus());
        shadowOf(am).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        helper.tryToGetAudioFocus();
        assertEquals(2, helper.getAudioFocus());
        helper.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(1, helper.getAudioFocus());
        helper.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals(0, helper.getAudioFocus());
        helper.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(2, helper.getAudioFocus());
        helper.giveUpAudioFocus();
        assertEquals(0, helper.getAudioFocus());
    }
}

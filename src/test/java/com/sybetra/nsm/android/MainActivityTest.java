/*
 * Robolectric tests that drive MainActivity end to end against a local server that
 * SoundCloudServer starts. setUp resets player state, records the shadow of each MediaPlayer as it
 * is created, clears the rate library's singleton and points soundcloud.api.url at the server;
 * tearDown closes the server and clears the property. Each test launches through start or launch,
 * which also binds the player service. Tests then run the main looper until the search answers,
 * and check list contents, playback, navigation, sharing, rating, ads or analytics.
 */
package com.sybetra.nsm.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sybetra.nsm.android.player.MusicService;
import com.sybetra.nsm.android.player.PlayerHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import hotchemi.android.rate.AppRate;
import stubs.SoundCloudServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The catalog's tracks that match "punjabi", last 144 s or more and have no banned uploader. */
    private static final Map<String, Integer> LISTED = Map.of("Punjabi Folk Medley", 1001, "Bhangra Nights", 1002,
            "Sunset Drive", 1003, "Heer Ranjha", 1004, "PUNJABI WEDDING SONGS", 1005, "Giddha Beat", 1006);

    /**
     * Started per test in setUp and closed in tearDown; the server-down test also closes it early.
     */
    private SoundCloudServer server;
    private MusicService service;
    /**
     * Holds the shadow of the most recently created MediaPlayer, which is the one the service
     * makes for the stream.
     */
    private ShadowMediaPlayer player;

    @Before
    public void setUp() throws Exception {
        PlayerHarness.resetState();
        // Registered before any activity starts, so the service's player is caught as soon as it
        // is built.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = shadow);
        // AppRate keeps its first context in a static.
        ReflectionHelpers.setStaticField(AppRate.class, "singleton", null);
        server = SoundCloudServer.start();
        // cloud.MusicService.getInstance compares this address with the one its current client was
        // made with, and rebuilds the client when they differ.
        System.setProperty("soundcloud.api.url", server.url());
    }

    @After
    public void tearDown() {
        server.close();
        // Later getInstance calls fall back to the default address.
        System.clearProperty("soundcloud.api.url");
    }

    private ActivityController<MainActivity> start() {
        // setup runs create, start, postCreate, resume and visible, in that order.
        return launch().setup();
    }

    private ActivityController<MainActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, MainActivity.class.getName());
        // Checks that the manifest declares MainActivity as a launcher entry before anything is
        // built.
        assertNotNull(app.getPackageManager().resolveActivity(launch, 0));
        // The player MusicService bound through PlayerHarness, kept for the state and position
        // checks.
        service = PlayerHarness.bindService();
        return Robolectric.buildActivity(MainActivity.class, launch);
    }

    /** Runs the main looper until the search has answered (the spinner hides), then lays out. */
    private RecyclerView awaitList(MainActivity activity) throws InterruptedException {
        View spinner = activity.findViewById(R.id.pbar);
        // Polls up to 1000 times at 10 ms, about ten seconds, because the HTTP call runs on
        // Retrofit's own thread and only posts its callback to the main looper.
        for (int i = 0; i < 1000 && spinner.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, spinner.getVisibility());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return (RecyclerView) activity.findViewById(R.id.recycler_view);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String logs(String tag) {
        // Joins every message logged under the tag, one per line, so callers can search it for a
        // substring.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.joining("\n"));
    }

    @Test
    public void startListsTheMatchingLongTracksOfUnbannedUploaders() throws Exception {
        MainActivity activity = start().get();
        RecyclerView list = awaitList(activity);
        View actionBar = activity.findViewById(R.id.action_bar);
        int[] barAt = new int[2], listAt = new int[2];
        actionBar.getLocationInWindow(barAt);
        list.getLocationInWindow(listAt);
        // The list must start at or below the bottom of an action bar of non-zero height, so the
        // bar never covers the first row.
        assertTrue(listAt[1] >= barAt[1] + actionBar.getHeight() && actionBar.getHeight() > 0);
        RecyclerView.Adapter adapter = list.getAdapter();
        Set<String> titles = new HashSet<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Creates and binds a holder per position instead of reading laid-out children, so
            // rows off screen are checked too.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            titles.add(text(holder.itemView, R.id.track_title));
            if (text(holder.itemView, R.id.track_title).equals("Giddha Beat")) {
                assertEquals("Kudiyan Di Toli", text(holder.itemView, R.id.track_user));
                // This track sits exactly at the 144 s bound, which formats as 02:24.
                assertEquals("02:24", text(holder.itemView, R.id.track_duration));
            }
        }
        // Set equality ignores order; the count check after it catches duplicates that the set
        // would hide.
        assertEquals(LISTED.keySet(), titles);
        assertEquals(LISTED.size(), adapter.getItemCount());
    }

    @Test
    public void serverDownHidesTheSpinnerAndLeavesTheListEmpty() throws Exception {
        // Closing the server before start makes the search fail, so the failure path must still
        // hide the spinner and log under the error tag.
        server.close();
        RecyclerView list = awaitList(start().get());
        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse(logs("error").isEmpty());
    }

    @Test
    public void tappingATrackStreamsItAndTheBarFollowsThePlayer() throws Exception {
        MainActivity activity = start().get();
        RecyclerView list = awaitList(activity);
        View item = list.getChildAt(0);
        String title = text(item, R.id.track_title);
        // The expected stream URL is built from the server's address, the track's id in LISTED and
        // the client id.
        String url = server.url() + "/tracks/" + LISTED.get(title) + "/stream?client_id=YOUR_CLIENT_ID";
        // Registers a 200000 ms media length for that URL so the shadow player can prepare it;
        // that length gives the 03:20 total below.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(200000, 0));

        long now = SystemClock.uptimeMillis();
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        // A down and up touch at the row's centre goes through RecyclerView's own touch handling,
        // so the row's click listener fires as it would for a user.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.include_slide).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_adView).getVisibility());
        assertEquals(title, service.getPlaySong().getName());
        assertEquals(text(item, R.id.track_user), service.getPlaySong().getArtist());
        assertEquals(Uri.parse(url), player.getSourceUri());
        assertEquals(MusicService.STATE_PLAYING, service.getState());
        assertEquals(text(item, R.id.track_user), text(activity.getWindow().getDecorView(), R.id.art_name));
        // Until buffering ends the title reads Buffering; the BUFFERING_END info event swaps in
        // the track title.
        assertEquals("Buffering", text(activity.getWindow().getDecorView(), R.id.song_title));
        player.invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        assertEquals(title, text(activity.getWindow().getDecorView(), R.id.song_title));

        // Advancing 5050 ms shows 00:05, since 5050/1000 = 5, and gives 5050*100/200000 = 2
        // percent on the seek bar.
        ShadowLooper.idleMainLooper(5050, TimeUnit.MILLISECONDS);
        SeekBar seek = (SeekBar) activity.findViewById(R.id.song_seekbar);
        assertEquals("00:05", text(activity.getWindow().getDecorView(), R.id.current_time));
        assertEquals("03:20", text(activity.getWindow().getDecorView(), R.id.total_time));
        assertEquals(2, seek.getProgress());
        // 50 percent of 200000 ms is 100000 ms, which the service must then report as its
        // position.
        seek.setProgress(50);
        // The listener is called directly because setProgress alone does not end a touch.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(100000, service.getPlayingProgress());

        View button = activity.findViewById(R.id.button_list_toggle1);
        // The same button toggles: the first click pauses both the service and the shadow player,
        // and the second resumes both.
        button.performClick();
        assertEquals(MusicService.STATE_PAUSED, service.getState());
        assertFalse(player.isReallyPlaying());
        button.performClick();
        assertEquals(MusicService.STATE_PLAYING, service.getState());
        assertTrue(player.isReallyPlaying());
    }

    @Test
    public void optionsMenuHoldsSettings() {
        MainActivity activity = start().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The menu items are read from the appcompat toolbar that hosts the options menu.
        Toolbar bar = (Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        MenuItem settings = bar.getMenu().findItem(R.id.action_settings);
        assertEquals("Settings", settings.getTitle().toString());
        // true means the activity handled the item.
        assertTrue(activity.onOptionsItemSelected(settings));
    }

    @Test
    public void backPopsTheBackStackWhileItHoldsMoreThanOneEntry() throws Exception {
        MainActivity activity = start().get();
        awaitList(activity);
        // The fragment URL-encodes the term; the client must send it as it is, not encode it again.
        activity.onMusicLanguageSelect("Bhangra Nights");
        shadowOf(Looper.getMainLooper()).idle();
        // A second wait covers the new search that the language selection starts.
        RecyclerView list = awaitList(activity);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Bhangra Nights", text(list.getChildAt(0), R.id.track_title));
        // The selection adds a second back stack entry; back then pops one entry and keeps the
        // activity open.
        assertEquals(2, activity.getFragmentManager().getBackStackEntryCount());
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.getFragmentManager().getBackStackEntryCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void shareSendsTheStoreLinkCountsItAndDropsTheBanner() {
        MainActivity activity = start().get();
        // One click must both start the chooser and record the share.
        activity.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("NonStopMusic", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("https://play.google.com/store/apps/details?id=com.sybetra.nsm.android"));
        // The count is stored under share_count in preferences named after the package, which is
        // where MyApplication.isBannerVisible reads it.
        assertEquals(1, activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE)
                .getInt("share_count", 0));
        // A fresh launch after one share finds the count at 1, so no ad view is added to the
        // banner.
        ViewGroup banner = (ViewGroup) start().get().findViewById(R.id.bottom_adView);
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void reviewOpensTheRateDialogWhichComesByItselfFromTheThirdLaunch() {
        MainActivity activity = start().get();
        // A second launch on its own must not bring up the rate dialog.
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        activity.findViewById(R.id.btn_review).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(hotchemi.android.rate.R.string.rate_dialog_title),
                shadowOf(dialog).getTitle().toString());
        dialog.dismiss();
        // The third launch shows a new dialog by itself, distinct from the one dismissed above.
        start();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void adsLoadTheBannerHiddenShowTheInterstitialAndBackWithALoadedAdMovesTheTaskBack() {
        ViewGroup banner = (ViewGroup) start().get().findViewById(R.id.bottom_adView);
        // The banner starts hidden even though it already holds the loaded ad view.
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals("Ad", ((TextView) banner.getChildAt(0)).getText().toString());
        // The interstitial reports that it was shown through its log tag.
        assertTrue(logs("InterstitialAd").contains("placeholder ad shown"));
        // Resumed, but its posted onAdLoaded has not run yet: the ad is loaded when back comes.
        MainActivity activity = launch().create().start().postCreate(null).resume().get();
        // With the interstitial loaded, back moves the task to the background instead of finishing
        // the activity.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void analyticsSendTheScreenViewAndReportStartAndStop() {
        ActivityController<MainActivity> controller = start();
        // Screen views and lifecycle reports are checked through the GoogleAnalytics log tag.
        assertTrue(logs("GoogleAnalytics").contains("screenName=Screen -Main Activity"));
        assertTrue(logs("GoogleAnalytics").contains("activity start: " + MainActivity.class.getName()));
        // The stop report appears only once the controller has stopped the activity.
        controller.pause().stop();
        assertTrue(logs("GoogleAnalytics").contains("activity stop: " + MainActivity.class.getName()));
    }
}

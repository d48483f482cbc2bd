/*
 * Drives the player screen under Robolectric against a five-song library and checks the static
 * queue in SongUtils (ids, cTrack, tTrack) and the saved choice in StateConstants after each
 * action. Every test starts from PlayerHarness.resetState and a library rebuilt in setUp, then
 * starts MainActivity through the harness, which binds a real MusicService first. Saved state
 * lives in the "instance" SharedPreferences: some tests write it before the start, and one lets
 * the screen write it on destroy. The helpers tap tabs, read list rows through their adapters and
 * idle the main looper so that posted work has run before each assertion.
 */
package com.sybetra.nsm.android.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.ListFragment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sybetra.nsm.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Library browsing on the player screen: start from the saved state, the tabs and their picks,
 * the current list, and State's rules per list type.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    private Application app;
    // Songs, newest modified last: albums First (a, b, e) and Second (c, d), artists Ann (a, b)
    // and Bob (c, d, e), genres Rock (a, c, e) and Pop (b, d).
    private int a, b, c, d, e;

    @Before
    public void setUp() {
        // The queue and state are static and outlive a test, so they are cleared before any song
        // is added. The dates 100 to 500 make Echo the newest song, and the ids are narrowed to
        // int because the queue is a List<Integer>.
        PlayerHarness.resetState();
        app = RuntimeEnvironment.getApplication();
        a = (int) PlayerHarness.addSong("Alpha", "First", "Ann", "Rock", 100);
        b = (int) PlayerHarness.addSong("Bravo", "First", "Ann", "Pop", 200);
        c = (int) PlayerHarness.addSong("Charlie", "Second", "Bob", "Rock", 300);
        d = (int) PlayerHarness.addSong("Delta", "Second", "Bob", "Pop", 400);
        e = (int) PlayerHarness.addSong("Echo", "First", "Bob", "Rock", 500);
    }

    @Test
    public void startRestoresSavedQueueAndShowsTrackWithoutPlaying() {
        // Saves album "First" with song b. The test expects the queue to be First's songs, newest
        // first, with cTrack as the zero-based position of b in that queue.
        app.getSharedPreferences("instance", 0).edit().putString("type", "album")
                .putString("nalbum", "First").putInt("ialbum", b).commit();
        MainActivity player = PlayerHarness.startPlayer(null).get();

        // First holds Echo (500), Bravo (200) and Alpha (100), so newest first gives e, b, a. Song
        // b sits at index 1 of 3.
        assertEquals(Arrays.asList(e, b, a), SongUtils.ids);
        assertEquals(3, SongUtils.tTrack);
        assertEquals(1, SongUtils.cTrack);
        assertEquals(Arrays.asList("Album", "Artist", "Genre", "Recently Added"), texts(strip(player)));
        assertEquals("Bravo", text(player, R.id.song_title));
        assertEquals("Ann", text(player, R.id.art_name));
        // A restored track is only shown; the service stays stopped until the user plays it.
        assertEquals(MusicService.STATE_STOPPED, ((MusicService) ReflectionHelpers.getField(player, "musicSrv")).getState());
    }

    @Test
    public void eachTabListsItsItemsAndPickingOnePlaysItsSongs() {
        MainActivity player = PlayerHarness.startPlayer(null).get();
        // No saved state: the whole library, newest first, from its first song.
        assertEquals(Arrays.asList(e, d, c, b, a), SongUtils.ids);
        assertEquals(e, StateConstants.SONG_ID);

        // Album rows are sorted by name, so position 1 is Second. Its songs newest first are Delta
        // (400) and Charlie (300), and playback starts at index 0.
        pick(player, 0, Arrays.asList("First", "Second"), 1);
        assertPlaying(player, Arrays.asList(d, c), 0, "Delta");
        assertEquals("album", StateConstants.TYPE);
        assertEquals(d, StateConstants.ALBUM_SONG_ID);

        pick(player, 1, Arrays.asList("Ann", "Bob"), 0);
        assertPlaying(player, Arrays.asList(b, a), 0, "Bravo");
        assertEquals("artist", StateConstants.TYPE);

        // Genres are sorted by name too, so Rock is row 1. Rock holds a, c and e, which newest
        // first gives e, c, a. A genre pick is recorded under the type "composer".
        pick(player, 2, Arrays.asList("Pop", "Rock"), 1);
        assertPlaying(player, Arrays.asList(e, c, a), 0, "Echo");
        assertEquals("composer", StateConstants.TYPE);

        // Recently Added lists every song newest first. Picking row 2 keeps the whole list as the
        // queue and sets cTrack to 2 rather than building a one-song queue.
        pick(player, 3, Arrays.asList("Echo", "Delta", "Charlie", "Bravo", "Alpha"), 2);
        assertPlaying(player, Arrays.asList(e, d, c, b, a), 2, "Charlie");
        assertEquals("song", StateConstants.TYPE);
        assertEquals(c, StateConstants.SONG_ID);
    }

    @Test
    public void currentListShowsQueueAndPickingATrackPlaysIt() {
        // The saved genre is its row id as a string, not its name, so it is looked up. Song c is
        // at index 1 of the Rock queue e, c, a.
        app.getSharedPreferences("instance", 0).edit().putString("type", "composer")
                .putString("ncomposer", idOf(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, "name", "Rock"))
                .putInt("icomposer", c).commit();
        MainActivity player = PlayerHarness.startPlayer(null).get();
        assertEquals(Arrays.asList(e, c, a), SongUtils.ids);
        assertEquals(1, SongUtils.cTrack);

        // The settings button opens CurrentList for a result with request code 1006.
        player.findViewById(R.id.player_settings).performClick();
        ShadowActivity.IntentForResult started = shadowOf(player).getNextStartedActivityForResult();
        assertEquals(1006, started.requestCode);
        CurrentList current = Robolectric.buildActivity(CurrentList.class, started.intent).setup().get();
        // CurrentList's ListView is the first child of the content frame.
        ListView list = (ListView) ((ViewGroup) current.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(Arrays.asList("Echo", "Charlie", "Alpha"), labels(list));
        list.performItemClick(null, 2, 0);
        assertTrue(current.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(current).getResultCode());

        // Robolectric records the started activity but does not return its result on its own. The
        // result is handed back to the player here, matched by the same intent, and the looper is
        // idled so that the player acts on it.
        shadowOf(player).receiveResult(started.intent, Activity.RESULT_OK, null);
        idle();
        assertPlaying(player, Arrays.asList(e, c, a), 2, "Alpha");
        // The id that saveTheState writes follows the track now playing.
        assertEquals(a, StateConstants.COMPOSER_SONG_ID);
    }

    @Test
    public void stateSavedOnDestroyIsRestoredOnTheNextStart() {
        ActivityController<MainActivity> first = PlayerHarness.startPlayer(null);
        // Album Second gives the queue d, c, and Next moves to Charlie at index 1.
        pick(first.get(), 0, Arrays.asList("First", "Second"), 1);
        first.get().findViewById(R.id.btnNext).performClick();
        idle();
        // Destroying the screen ends the process through System.exit, so the exit is trapped.
        PlayerHarness.withoutExit(first::destroy);
        assertEquals("Second", app.getSharedPreferences("instance", 0).getString("nalbum", null));

        // Only the statics are cleared; the preferences stay, so the next start can rebuild d, c
        // at index 1 from them alone.
        PlayerHarness.resetState();
        MainActivity next = PlayerHarness.startPlayer(null).get();
        assertEquals(Arrays.asList(d, c), SongUtils.ids);
        assertEquals(1, SongUtils.cTrack);
        assertEquals("Charlie", text(next, R.id.song_title));
    }

    @Test
    public void stateFindsTheSavedSongInTheArtistsSongsAndNoneInAnEmptyGenre() {
        // State.checkType is called without a screen. The artist is saved as its row id, and Bob
        // holds c, d and e, which newest first gives e, d, c with d at index 1.
        StateConstants.TYPE = "artist";
        StateConstants.ARTIST_NAME = idOf(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, "artist", "Bob");
        StateConstants.ARTIST_SONG_ID = d;
        State.checkType(app);
        assertEquals(Arrays.asList(e, d, c), SongUtils.ids);
        assertEquals(3, SongUtils.tTrack);
        assertEquals(1, SongUtils.cTrack);
        // A genre with no songs, picked before any song was chosen.
        StateConstants.TYPE = "composer";
        // "99" matches no genre row in this library, and -1 marks that no song was chosen. The
        // expected result is an empty queue.
        StateConstants.COMPOSER_NAME = "99";
        StateConstants.COMPOSER_SONG_ID = -1;
        State.checkType(app);
        assertEquals(0, SongUtils.tTrack);
    }

    /** Taps the tab, checks the labels of its list and picks the row at position. */
    private void pick(MainActivity player, int tab, List<String> items, int position) {
        // Tab views are the children of the strip in tab order. Idling lets the pager switch and
        // attach the page before it is looked up.
        strip(player).getChildAt(tab).performClick();
        idle();
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives each
        // page's fragment.
        ListFragment page = (ListFragment) player.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab);
        assertEquals(items, labels(page.getListView()));
        // The click passes no row view and id 0; only the position is used to choose the row.
        page.getListView().performItemClick(null, position, 0);
        idle();
    }

    private void assertPlaying(MainActivity player, List<Integer> queue, int index, String title) {
        assertEquals(queue, SongUtils.ids);
        assertEquals(index, SongUtils.cTrack);
        MusicService service = ReflectionHelpers.getField(player, "musicSrv");
        assertEquals(MusicService.STATE_PLAYING, service.getState());
        // getPlaySong().getId() is a String, so the expected queue id is compared in its string
        // form.
        assertEquals(String.valueOf(queue.get(index)), service.getPlaySong().getId());
        assertEquals(title, text(player, R.id.song_title));
    }

    private static ViewGroup strip(MainActivity player) {
        // The first child of R.id.tabs is the group whose children are the tab TextViews.
        return (ViewGroup) ((ViewGroup) player.findViewById(R.id.tabs)).getChildAt(0);
    }

    private static List<String> texts(ViewGroup group) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < group.getChildCount(); i++) {
            texts.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    private static List<String> labels(ListView list) {
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built through the adapter with no view to recycle, so every item is read
            // whether or not the ListView has laid it out.
            labels.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        return labels;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String idOf(Uri table, String column, String name) {
        // Expects at least one match and returns the first. With no match, moveToFirst fails and
        // getString throws.
        Cursor cursor = app.getContentResolver().query(table, new String[]{"_id"}, column + " = ?",
                new String[]{name}, null);
        cursor.moveToFirst();
        String id = cursor.getString(0);
        cursor.close();
        return id;
    }

    private static void idle() {
        // The main looper is paused under Robolectric, so queued messages and posted runnables run
        // only here.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

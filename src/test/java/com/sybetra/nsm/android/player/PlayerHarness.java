/*
 * Static setup shared by the player tests. resetState clears the statics in SongUtils,
 * StateConstants and ShadowMediaPlayer, which outlive a single test. addSong fills the MediaStore
 * provider and registers media info, so the shadow MediaPlayer can prepare each song. startPlayer
 * binds a real MusicService before building MainActivity from a launcher intent, and withoutExit
 * traps the System.exit that stopping the service performs. Tests call resetState first, then
 * addSong, then startPlayer, since the screen reads the library when it starts.
 */
package com.sybetra.nsm.android.player;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.security.Permission;
import java.util.ArrayList;

import stubs.MediaStoreProvider;

/**
 * Sets up what the device holds for the player's tests: the MediaStore library (the stand-in in
 * stubs/), playable media, and the bound MusicService, and starts the player from its manifest entry.
 */
public final class PlayerHarness {

    /**
     * Length of every song in milliseconds, 200 s. It is used both as the library column and as
     * the shadow media duration, so the two agree.
     */
    static final int DURATION = 200000;
    /**
     * Robolectric makes a new Application for each test, so the provider is registered again on
     * the first addSong of each test and not on later calls.
     */
    private static Application libraryOf;

    public static void resetState() {
        SongUtils.cID = 0;
        SongUtils.cDuration = 0;
        SongUtils.cTrack = 0;
        SongUtils.tTrack = 0;
        SongUtils.tDuration = 0;
        SongUtils.shuffle = false;
        SongUtils.repeatSong = false;
        // A new list rather than a cleared one, so no test sees a list left over from an earlier
        // one.
        SongUtils.ids = new ArrayList<Integer>();
        StateConstants.TYPE = null;
        StateConstants.SONG_ID = 0;
        StateConstants.ALBUM_NAME = null;
        StateConstants.ARTIST_NAME = null;
        StateConstants.COMPOSER_NAME = null;
        StateConstants.ALBUM_SONG_ID = 0;
        StateConstants.ARTIST_SONG_ID = 0;
        StateConstants.COMPOSER_SONG_ID = 0;
        StateConstants.SIMPLE_SEEK_POSITION = 0;
        // Drops registered media info and exceptions, such as the IOException MusicServiceTest
        // registers for a song.
        ShadowMediaPlayer.resetStaticState();
    }

    /**
     * Adds a music file to the library, in its genre, and makes its content URI and path playable.
     */
    public static long addSong(String title, String album, String artist, String genre, long dateModified) {
        Application app = RuntimeEnvironment.getApplication();
        if (libraryOf != app) {
            Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
            libraryOf = app;
        }
        ContentResolver resolver = app.getContentResolver();
        String path = "/music/" + title + ".mp3";
        ContentValues song = new ContentValues();
        song.put(MediaStore.Audio.Media.DATA, path);
        song.put(MediaStore.Audio.Media.TITLE, title);
        song.put(MediaStore.Audio.Media.DISPLAY_NAME, title);
        song.put(MediaStore.Audio.Media.ALBUM, album);
        song.put(MediaStore.Audio.Media.ARTIST, artist);
        song.put(MediaStore.Audio.Media.DURATION, DURATION);
        song.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        song.put(MediaStore.Audio.Media.DATE_MODIFIED, dateModified);
        Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song);
        long id = ContentUris.parseId(uri);

        ContentValues name = new ContentValues();
        name.put(MediaStore.Audio.Genres.NAME, genre);
        // Each call inserts a genre row under this name and joins the song to it through that
        // genre's Members URI.
        long genreId = ContentUris.parseId(resolver.insert(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, name));
        ContentValues member = new ContentValues();
        member.put(MediaStore.Audio.Genres.Members.AUDIO_ID, id);
        resolver.insert(MediaStore.Audio.Genres.Members.getContentUri("external", genreId), member);

        // Duration DURATION and a preparation delay of 0. The song is registered by both content
        // URI and file path, so preparing it succeeds whichever form the player opens.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(DURATION, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), info);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), info);
        return id;
    }

    /**
     * Songs A, B and C in one album, newest last, so the queue is C, B, A; then the player, with
     * image loading run at once.
     */
    public static MainActivity startPlayerOnSongs(Intent extras) {
        for (String title : new String[]{"A", "B", "C"}) {
            // The char widens to its code, 'A' < 'B' < 'C', so C is the newest song and the queue
            // is C, B, A.
            addSong(title, "X", title + "-artist", "Rock", title.charAt(0));
        }
        // AsyncTasks run inline on the calling thread, so their results are in place as soon as
        // the screen is set up.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return startPlayer(extras).get();
    }

    /**
     * Creates the real MusicService and hands its binder to every bindService call, as Android would.
     */
    public static MusicService bindService() {
        Application app = RuntimeEnvironment.getApplication();
        // The service is created but not started. Every bindService call for its component then
        // gets this binder.
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicService.class), service.onBind(null));
        return service;
    }

    /**
     * Starts the player as the launcher would: from its manifest entry, with the given extras.
     */
    public static ActivityController<MainActivity> startPlayer(Intent extras) {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, MainActivity.class.getName());
        // Fails the test unless the manifest declares MainActivity as a launcher activity.
        assertNotNull(app.getPackageManager().resolveActivity(launch, 0));
        if (extras != null) {
            launch.putExtras(extras);
        }
        // Binding is set up before the activity, because the activity binds while it is being set
        // up.
        bindService();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        // Idling delivers the service connection and any work the start posted.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Runs a step that ends the process with System.exit, as the screens' stopService does: the exit
     * is stopped, so the test goes on, and the work the ended process left queued is dropped.
     */
    public static void withoutExit(Runnable step) {
        SecurityManager previous = System.getSecurityManager();
        // checkPermission allows everything, including putting the previous manager back; only
        // checkExit refuses.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            step.run();
            // fail throws AssertionError, not SecurityException, so a step that never exits still
            // fails the test.
            fail("no System.exit");
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(previous);
            // Clears the messages still queued on the main looper, which would otherwise run in a
            // later idle as if the process had gone on.
            shadowOf(Looper.getMainLooper().getQueue()).reset();
        }
    }
}

/*
 * Runs the full-screen player: a tabbed library pager above a sliding panel with title, artist,
 * times, seek bar and transport buttons. On start it binds to and starts MusicService; once
 * connected, it registers itself as the service's CallBacks and loads the current track without
 * playing it. The track position lives in static SongUtils fields (cTrack, tTrack, ids) shared
 * with other classes: setTrack steps or shuffles that index, and loadTrack turns it into an
 * SDescription from the media store and hands it to the service. The CallBacks methods redraw
 * buttons, text and progress, and a Handler loop refreshes the times every 100 ms while playing.
 * Saved state is read from the "instance" preferences in onCreate and written back before the
 * service stops and the process exits.
 */
package com.sybetra.nsm.android.player;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sybetra.nsm.android.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.Random;

public class MainActivity extends ActionBarActivity implements CallBacks,
        SeekBar.OnSeekBarChangeListener {
    /**
     * Mode for loadTrack: IS_PLAY makes isPlayRequest call callPlay after loading, while
     * IS_SIMPLE, or any other value, only loads and shows the track.
     */
    public static int IS_PLAY = 0;
    public static int IS_SIMPLE = 1;
    /**
     * Track most recently loaded by loadTrack; it stays null until a load runs with a non-empty
     * list, and updateUi skips its text while it is null.
     */
    private SDescription description;
    private SeekBar seek;
    private Handler mHandler;
    private Button btnPlay, btnPL, pSettings;
    private TextView sN, sArt, sCT, sTT;
    private ImageView dragImage, albumImage;
    private MusicService musicSrv;
    private Intent playIntent;
    private boolean musicBound = false;
    /**
     * True while an intent's stream is playing, so that updateUi and updateImage leave the
     * intent's title and image in place.
     */
    boolean ifOnlineIntent = false;
    public ArrayList<Integer> songList = new ArrayList<Integer>();
    private MyPagerAdapter adapter;
    private ViewPager pager;
    private MyTabStripPager tabs;
    private SlidingUpPanelLayout mLayout;

    /**
     * Binding is asynchronous, so this callback runs after onStart has returned and after
     * initplayer has already run.
     */
    private ServiceConnection musicConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MusicService.MusicBinder binder = (MusicService.MusicBinder) service;
            // get service
            musicSrv = binder.getService();
            musicSrv.registerCallBack(MainActivity.this);
            // The first load after connecting only prepares the track (IS_SIMPLE); nothing plays
            // until the user or a later load asks for it.
            loadTrack(IS_SIMPLE);
            musicBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            musicBound = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar mToolBar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(mToolBar);
        mLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        sN = (TextView) findViewById(R.id.song_title);
        sCT = (TextView) findViewById(R.id.current_time);
        sArt = (TextView) findViewById(R.id.art_name);
        sTT = (TextView) findViewById(R.id.total_time);
        dragImage = (ImageView) findViewById(R.id.album_image);
        albumImage = (ImageView) findViewById(R.id.album_image_large);
        seek = (SeekBar) findViewById(R.id.song_seekbar);
        btnPlay = (Button) findViewById(R.id.btnPlay);
        btnPL = (Button) findViewById(R.id.button_list_toggle1);
        pSettings = (Button) findViewById(R.id.player_settings);
        btnPlay.setBackgroundResource(R.drawable.play);
        btnPL.setBackgroundResource(R.drawable.play);
        sN.setText("Sorry no songs to play");
        sArt.setText("   ");
        sCT.setText("00:00");
        sTT.setText("00:00");
        mLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelExpanded(View panel) {
                btnPL.setVisibility(Button.INVISIBLE);
            }

            @Override
            public void onPanelCollapsed(View panel) {
                btnPL.setVisibility(Button.VISIBLE);
            }

            @Override
            public void onPanelAnchored(View panel) {
            }

            @Override
            public void onPanelHidden(View panel) {
            }
        });
        // Converts a 4 dp page gap to pixels for the current screen; at a density of 2.0 that is
        // 8.0, cast to 8 px.
        final int pagerMagin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                        .getDisplayMetrics());
        tabs = (MyTabStripPager) findViewById(R.id.tabs);
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setPageMargin(pagerMagin);
        // Must run after pager and tabs are found above, because it sets the adapter on the pager
        // and links the tab strip to it.
        localAdapter();
        Log.e("on create", "finished");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The null check makes binding, starting and initplayer happen once per activity instance,
        // not on every return to the foreground.
        if (playIntent == null) {
            playIntent = new Intent(getApplicationContext(), MusicService.class);
            // Starting the service as well as binding it keeps it running when the activity
            // unbinds; BIND_AUTO_CREATE creates it if it is not running yet.
            bindService(playIntent, musicConnection,
                    Context.BIND_AUTO_CREATE);
            startService(playIntent);
            // Makes the hardware volume keys adjust the music stream while this activity is in
            // front.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            initplayer();
            Log.e("music service", "started");
        }
    }

    @Override
    public void callPause() {
        // Pauses only when the list is non-empty and the service is playing; in every other state
        // nothing happens.
        synchronized (this) {
            if (SongUtils.tTrack == 0) {
                Toast.makeText(MainActivity.this, "Sorry no song..",
                        Toast.LENGTH_SHORT).show();
            } else if (musicSrv.getState() == MusicService.STATE_PLAYING) {
                musicSrv.processPauseRequest();
            }
        }
    }

    @Override
    public void callPlay() {
        // Every player action locks on the activity; Java monitors are reentrant, so click can
        // call this while already holding the same lock.
        synchronized (this) {
            if (SongUtils.tTrack == 0) {
                Toast.makeText(MainActivity.this, "Sorry no song.",
                        Toast.LENGTH_SHORT).show();
            } else {
                musicSrv.playRequest();
            }
        }
    }

    public void click(View v) {
        switch (v.getId()) {
            case R.id.btnPrevious:
                synchronized (this) {
                    updateOnPrevious();
                }
                break;
            case R.id.btnPlay:
            case R.id.button_list_toggle1:
                synchronized (this) {
                    // Both the large play button and the collapsed-panel button toggle on the
                    // service's current state rather than on a flag of their own.
                    if (musicSrv.getState() == MusicService.STATE_PLAYING) {
                        callPause();
                    } else {
                        callPlay();
                    }
                }
                break;
            case R.id.btnNext:
                synchronized (this) {
                    // Next uses the same path as a track ending: step the index, then load and
                    // play.
                    updateOnCompletion();
                }
                break;
            case R.id.repeat:
                synchronized (this) {
                    // The toast is chosen from repeatSong as it stands before processRepeatRequest
                    // runs.
                    if (SongUtils.repeatSong) {
                        Toast.makeText(MainActivity.this, "Repeat off",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(MainActivity.this, "Repeat on",
                                Toast.LENGTH_SHORT).show();
                    }
                    musicSrv.processRepeatRequest();
                }
                break;
            case R.id.shuffle:
                synchronized (this) {
                    if (SongUtils.shuffle) {
                        setShuffle(false);
                    } else {
                        setShuffle(true);
                    }
                }
                break;
            case R.id.player_settings:
                synchronized (this) {
                    Intent i = new Intent(this, CurrentList.class);
                    // Request code 1006 is one of the two codes onActivityResult accepts; a
                    // RESULT_OK return reloads and plays the current track.
                    startActivityForResult(i, 1006);
                    // The transition is set straight after the start call so it applies to opening
                    // CurrentList.
                    overridePendingTransition(R.anim.open_next, R.anim.close_main);
                }
                break;
        }
    }

    @Override
    public void updateOnPrevious() {
        setTrack(0);
        loadTrack(IS_PLAY);
    }

    /**
     * i is 0 for previous and 1 for next; any other value leaves the index as it is and only the
     * shuffle step below can change it. With tTrack 5, previous from 0 gives -1 and wraps to 4,
     * and next from 4 gives 5 and wraps to 0.
     */
    public void setTrack(int i) {
        if (i == 0) {
            SongUtils.cTrack--;
            if (SongUtils.cTrack < 0) {
                SongUtils.cTrack = SongUtils.tTrack - 1;
            }
        } else if (i == 1) {
            SongUtils.cTrack++;
            if (SongUtils.cTrack > SongUtils.tTrack - 1) {
                SongUtils.cTrack = 0;
            }
        }
        // With shuffle on and more than one track, the stepped index is replaced by a random one. A
        // pick equal to it moves to the next index, wrapping to 0 past tTrack - 1.
        if (SongUtils.shuffle && SongUtils.tTrack > 1) {
            // Example with tTrack 3 and a stepped index of 2: a random pick of 2 becomes 3, which
            // wraps to 0, so cTrack ends as 0.
            int trackNumber = new Random().nextInt(SongUtils.tTrack);
            while (trackNumber == SongUtils.cTrack) {
                trackNumber++;
                if (trackNumber > SongUtils.tTrack - 1) {
                    trackNumber = 0;
                }
            }
            SongUtils.cTrack = trackNumber;
        }
    }

    private void initplayer() {
        State.checkType(this);
        // An empty library has no current track to store.
        if (SongUtils.tTrack > 0) {
            setTheProperties();
        }
    }

    /**
     * Stores the current track's id in the field that matches the saved state TYPE; a TYPE that
     * matches none of the four cases changes nothing. It reads ids at cTrack, so cTrack must be a
     * valid index into ids.
     */
    private void setTheProperties() {
        switch (StateConstants.TYPE) {
            case StateConstants.SONG:
                StateConstants.SONG_ID = SongUtils.ids.get(SongUtils.cTrack);
                break;
            case StateConstants.ALBUM:
                StateConstants.ALBUM_SONG_ID = SongUtils.ids.get(SongUtils.cTrack);
                break;
            case StateConstants.ARTIST:
                StateConstants.ARTIST_SONG_ID = SongUtils.ids
                        .get(SongUtils.cTrack);
                break;
            case StateConstants.COMPOSER:
                StateConstants.COMPOSER_SONG_ID = SongUtils.ids
                        .get(SongUtils.cTrack);
                break;
        }
    }

    private void localAdapter() {
        // Reads the same keys saveTheState writes, so values survive a restart; with no saved data
        // the type is SONG, ids are -1, names are null and the seek position is 0.
        SharedPreferences sPref = getSharedPreferences("instance", Context.MODE_PRIVATE);
        // Initializing the Current State.
        StateConstants.TYPE = sPref.getString(StateConstants.STATE_TYPE, StateConstants.SONG);
        StateConstants.SONG_ID = sPref.getInt(StateConstants.STATE_SONG_ID, -1);
        StateConstants.ALBUM_NAME = sPref.getString(StateConstants.STATE_ALBUM_NAME, null);
        StateConstants.ARTIST_NAME = sPref.getString(StateConstants.STATE_ARTIST_NAME, null);
        StateConstants.COMPOSER_NAME = sPref.getString(StateConstants.STATE_COMPOSER_NAME, null);
        StateConstants.ALBUM_SONG_ID = sPref.getInt(StateConstants.STATE_ALBUM_SONG_ID, -1);
        StateConstants.ARTIST_SONG_ID = sPref.getInt(StateConstants.STATE_ARTIST_SONG_ID, -1);
        StateConstants.COMPOSER_SONG_ID = sPref.getInt(StateConstants.STATE_COMPOSER_SONG_ID, -1);
        // Initializing SeekBar Settings
        StateConstants.SIMPLE_SEEK_POSITION = sPref.getInt(StateConstants.STATE_SONG_SP, 0);
        // Adding the Items to the Adapter.
        adapter = new MyPagerAdapter(this, getSupportFragmentManager());
        Bundle bundle1 = new Bundle();
        bundle1.putString("name", "Album");
        adapter.add(AlbumFragment.class, bundle1);
        Bundle bundle2 = new Bundle();
        bundle2.putString("name", "Artist");
        adapter.add(ArtistFragment.class, bundle2);
        Bundle bundle3 = new Bundle();
        bundle3.putString("name", "Genre");
        adapter.add(GenreFragment.class, bundle3);
        Bundle bundle4 = new Bundle();
        bundle4.putString("name", "Recently Added");
        adapter.add(SimpleListFragment.class, bundle4);
        pager.setAdapter(adapter);
        tabs.setViewPager(pager);
    }

    public void loadTrack(int mode) {
        // All steps share this one try, so any exception, such as an empty cursor, skips the rest
        // of the load and is logged.
        try {
            Cursor dCursor;
            if (SongUtils.tTrack > 0) {
                description = new SDescription();
            }
            // cID is the media store id at the current index; it becomes the single selection
            // argument of the query below.
            SongUtils.cID = SongUtils.ids.get(SongUtils.cTrack);
            // The saved state follows the track being loaded.
            setTheProperties();
            dCursor = getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    QueryMaterial.pDescription,
                    QueryMaterial.sId,
                    new String[]{String.valueOf(SongUtils.cID)},
                    QueryMaterial.dOrder);
            dCursor.moveToFirst();
            // Columns are read by position, so indexes 0 to 6 must stay in the order of the
            // projection in QueryMaterial.pDescription.
            description.id = dCursor.getString(0);
            description.path = dCursor.getString(1);
            description.name = dCursor.getString(2);
            description.album = dCursor.getString(3);
            description.artist = dCursor.getString(4);
            description.composer = dCursor.getString(5);
            description.duration = dCursor.getString(6);
            dCursor.close();
            // The description is handed to the service before seeking, and the seek uses the
            // stored SIMPLE_SEEK_POSITION, first read from preferences by localAdapter.
            musicSrv.setSong(description);
            musicSrv.seekTo(StateConstants.SIMPLE_SEEK_POSITION);
            // A local track shows its own title and image again.
            ifOnlineIntent = false;
            updateUi();
            updateImage();
            isPlayRequest(mode);
            // An intent carrying "url" overrides the local track once: its stream plays and its
            // title and image replace those just shown. ifOnlineIntent then keeps updateUi and
            // updateImage from overwriting them until the next track loads.
            if (getIntent().getExtras() != null
                    && getIntent().getExtras().getString("url") != null) {
                ifOnlineIntent = true;
                String url = getIntent().getExtras().getString("url");
                // Only "url" is removed, so "title" and "image" can still be read below; they
                // remain in the intent after this load.
                getIntent().removeExtra("url");
                Log.e("playing", url);
                // The stream is parsed straight from the extra and played through the service.
                musicSrv.processPlayRequest(Uri.parse(url), false);
                sN.setText(getIntent().getExtras().getString("title"));
                sArt.setText("");
                // The same image source is loaded twice: 500 by 500 for the panel image and 48 by
                // 48 for the small drag-handle image.
                loadBitmap(albumImage, getIntent().getExtras().getString(
                        "image"), 500, 500);
                loadBitmap(dragImage, getIntent().getExtras().getString(
                        "image"), 48, 48);
            }
        } catch (Exception e) {
            Log.e("loadTrack", "track not loaded", e);
        }
    }

    @Override
    public void stopService() {
        // The state is saved first because saveTheState reads the playing progress from musicSrv,
        // which is set to null two lines later.
        saveTheState();
        stopService(playIntent);
        musicSrv = null;
        // Ends the whole process, not only this activity.
        System.exit(0);
    }

    private void saveTheState() {
        // The live progress replaces the stored seek position, so the next loadTrack after a
        // restart resumes from this point.
        StateConstants.SIMPLE_SEEK_POSITION = musicSrv.getPlayingProgress();
        SharedPreferences sharedPreferences = getSharedPreferences("instance",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(StateConstants.STATE_TYPE, StateConstants.TYPE);
        editor.putInt(StateConstants.STATE_SONG_ID, StateConstants.SONG_ID);
        editor.putInt(StateConstants.STATE_SONG_SP, StateConstants.SIMPLE_SEEK_POSITION);
        editor.putString(StateConstants.STATE_ALBUM_NAME, StateConstants.ALBUM_NAME);
        editor.putString(StateConstants.STATE_ARTIST_NAME, StateConstants.ARTIST_NAME);
        editor.putString(StateConstants.STATE_COMPOSER_NAME, StateConstants.COMPOSER_NAME);
        editor.putInt(StateConstants.STATE_ALBUM_SONG_ID, StateConstants.ALBUM_SONG_ID);
        editor.putInt(StateConstants.STATE_ARTIST_SONG_ID, StateConstants.ARTIST_SONG_ID);
        editor.putInt(StateConstants.STATE_COMPOSER_SONG_ID, StateConstants.COMPOSER_SONG_ID);
        // commit writes synchronously, so the values are on disk before stopService goes on to
        // exit the process.
        editor.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroying the activity saves state, stops the service and exits the process through
        // stopService.
        stopService();
    }

    @Override
    public void updateUi() {
        // Text is refreshed only with a loaded description and a non-empty list; times and the
        // seek bar update only while playing.
        if (description != null && SongUtils.tTrack > 0) {
            if (!ifOnlineIntent) {
                sN.setText(description.getName());
                sArt.setText(description.getArtist());
            }
            if (musicSrv.getState() == MusicService.STATE_PLAYING) {
                SongUtils.tDuration = musicSrv.getDuration();
                SongUtils.cDuration = musicSrv.getPlayingProgress();
                // Durations from the service are in milliseconds and are formatted by
                // milliSecondsToTimer for the total and current time labels.
                sTT.setText(SeekUtility.milliSecondsToTimer(SongUtils.tDuration));
                sCT.setText(SeekUtility.milliSecondsToTimer(SongUtils.cDuration));
                int progress = SeekUtility.getProgressPercentage(SongUtils.cDuration, SongUtils.tDuration);
                seek.setProgress(progress);
            }
        }
    }

    @Override
    public void updateOnPlay() {
        btnPlay.setBackgroundResource(R.drawable.pause);
        btnPL.setBackgroundResource(R.drawable.pause);
        // The seek listener is attached only once playback starts, so drags on the seek bar before
        // the first play do not reach onStopTrackingTouch.
        seek.setOnSeekBarChangeListener(this);
    }

    @Override
    public void updateProgressBar() {
        // Each call makes a new Handler and loop. The loop ends on the first tick that is not
        // playing, so it has to be started again after a resume.
        mHandler = new Handler();
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    /**
     * Reposts itself every 100 ms through mHandler, which is the Handler made by the latest
     * updateProgressBar call; on a tick that is not playing it posts nothing and the loop ends.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        int totalDuration;
        int currentDuration;

        public void run() {
            if (musicSrv.getState() == MusicService.STATE_PLAYING) {
                currentDuration = musicSrv.getPlayingProgress();
                totalDuration = musicSrv.getDuration();
                sTT.setText(SeekUtility.milliSecondsToTimer(totalDuration));
                sCT.setText(SeekUtility.milliSecondsToTimer(currentDuration));
                int progress = SeekUtility.getProgressPercentage(currentDuration, totalDuration);
                // The next tick is queued before the seek bar is set, so the loop keeps its 100 ms
                // rhythm.
                mHandler.postDelayed(this, 100);
                seek.setProgress(progress);
            }
        }
    };

    @Override
    public void updateSecondaryProgress(int percentage) {
    }

    @Override
    public void updateOnPause() {
        btnPlay.setBackgroundResource(R.drawable.play);
        btnPL.setBackgroundResource(R.drawable.play);
    }

    @Override
    public void updateImage() {
        if (!ifOnlineIntent) {
            // The track's path is used as the image source for both image views.
            loadBitmap(albumImage, description.getPath(), 500, 500);
            loadBitmap(dragImage, description.getPath(), 48, 48);
        }
    }

    /**
     * The new AsyncDrawable holds the task so that a later call for the same view can find it
     * through getBitmapWorkerTask; execute passes width then height as the task's arguments.
     */
    public void loadBitmap(ImageView imageView, String data, int width, int height) {
        if (cancelPotentialWork(data, imageView)) {
            final BitmapWorkerTask task = new BitmapWorkerTask(
                    this.getResources(), imageView, data, R.drawable.app_default);
            final AsyncDrawable asyncDrawable = new AsyncDrawable(
                    this.getResources(), null, task);
            imageView.setImageDrawable(asyncDrawable);
            task.execute(width, height);
        }
    }

    /**
     * Returns null when the view is null or its drawable is not an AsyncDrawable, which means no
     * task is tracked for that view.
     */
    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }

    /**
     * Returns true when no task is pending, or after cancelling a pending task for other data. If
     * the pending task's data is the same String object as data, that task keeps running and false
     * tells loadBitmap not to start another.
     */
    public static boolean cancelPotentialWork(String data, ImageView imageView) {
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
        if (bitmapWorkerTask != null) {
            final String bitmapData = bitmapWorkerTask.data;
            if ((bitmapData != null) && bitmapData == data) {
                return false;
            } else {
                bitmapWorkerTask.cancel(true);
            }
        }
        return true;
    }

    @Override
    public void updateOnCompletion() {
        setTrack(1);
        loadTrack(IS_PLAY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 1005 and 1006 both lead to a reload and play, but only when the called activity
        // returned RESULT_OK.
        if ((requestCode == 1005 || requestCode == 1006) && resultCode == RESULT_OK) {
            loadTrack(IS_PLAY);
        }
    }

    @Override
    public void onBackPressed() {
        // An expanded or anchored panel is collapsed first; only a collapsed or hidden panel lets
        // Back leave the player.
        if (mLayout != null
                && (mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || mLayout
                .getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
            mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            // Back opens com.sybetra.nsm.android.MainActivity, a different class from this one,
            // and moves the task to the background instead of finishing this activity.
            Intent i = new Intent(this, com.sybetra.nsm.android.MainActivity.class);
            startActivity(i);
            moveTaskToBack(true);
        }
    }

    public void setShuffle(boolean shuffle) {
        SongUtils.shuffle = shuffle;
        if (SongUtils.shuffle) {
            Toast.makeText(this, "Shuffle On", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Shuffle Off", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The seek bar's progress is read as a percentage of the duration. With a duration of
        // 245000 ms, 245000 / 100 = 2450, and progress 40 seeks to 98000 ms; integer division
        // drops up to 99 ms of the duration first.
        musicSrv.seekTo((musicSrv.getDuration() / 100) * seek.getProgress());
    }

    public void isPlayRequest(int mode) {
        if (mode == IS_PLAY) {
            callPlay();
        }
    }

}

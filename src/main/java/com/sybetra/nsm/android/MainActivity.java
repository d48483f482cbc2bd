/*
 * Hosts the track list fragment and a player panel that drives a bound playback service. On
 * creation it lays out content behind the status bar, wires up the player views, the share and
 * rate buttons and the ads, and shows a FragmentTrackList for the search_string resource. onStart
 * starts and binds the player MusicService, whose binder sets musicSrv and registers this activity
 * for its CallBacks. A tapped track arrives through itemClick, and loadTrack turns it into an
 * SDescription, hands it to the service and starts playback. The service then calls back into
 * updateOnPlay, updateUi, updateSecondaryProgress and updateProgressBar to refresh the title, the
 * times and the seek bar.
 */
package com.sybetra.nsm.android;

import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sybetra.nsm.android.cloud.model.Collection;
import com.sybetra.nsm.android.player.CallBacks;
import com.sybetra.nsm.android.player.MusicService;
import com.sybetra.nsm.android.player.MyApplication;
import com.sybetra.nsm.android.player.SDescription;
import com.sybetra.nsm.android.player.SeekUtility;
import com.sybetra.nsm.android.player.SongUtils;
import com.sybetra.nsm.android.player.StateConstants;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

public class MainActivity extends ActionBarActivity implements FragmentMusicLanguageSelection.OnFragmentInteractionListener, CallBacks,
        SeekBar.OnSeekBarChangeListener, FragmentTrackList.OnFragmentInteractionListener {


    /**
     * Modes for isPlayRequest; only IS_PLAY starts playback.
     */
    public static int IS_PLAY = 0;
    public static int IS_SIMPLE = 1;
    private FragmentManager fragmentManager = null;
    private ImageView dragImage;
    private SDescription description;
    private MusicService musicSrv;
    private Intent playIntent;
    private boolean musicBound = false;
    /**
     * The track last chosen in itemClick; callPlay streams from it, so it must be set before play
     * is requested.
     */
    Collection collection;
    /**
     * Recreated by every updateProgressBar call; mUpdateTimeTask reposts itself on whichever
     * handler this field currently holds.
     */
    private Handler handler;

    private Button btnPL;

    private TextView sN, sArt, sCT, sTT;
    private SeekBar seek;
    View playerView;
    ImageButton btnReview, btnShare;
    AdView bottomAdView;
    InterstitialAd mInterstitialAd;
    /**
     * isBackAd marks an interstitial shown from the back button, so that closing it sends the task
     * to the background.
     */
    boolean isFirstTime=true,isBackAd=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.soundcloud_activity_main);

        View decorView = getWindow().getDecorView();
        // Lay out the content behind the status bar.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);

        fragmentManager = getFragmentManager();
        initViews();
        // Adds the first track list, which puts one entry on the back stack; onBackPressed relies
        // on that count.
        onMusicLanguageSelect(getResources().getString(R.string.search_string));


        // musicSrv is assigned only in onServiceConnected, so on a fresh start it is still null
        // here; the catch absorbs that, and the panel stays hidden until a track is tapped.
        try {
            if (musicSrv.getState() == MusicService.STATE_PLAYING) {
                playerView.setVisibility(View.VISIBLE);
            }
            description = musicSrv.getPlaySong();
        } catch (Exception e) {

        }
    }

    public void initViews() {

        sN = (TextView) findViewById(R.id.song_title);
        sCT = (TextView) findViewById(R.id.current_time);
        sArt = (TextView) findViewById(R.id.art_name);
        sTT = (TextView) findViewById(R.id.total_time);
        dragImage = (ImageView) findViewById(R.id.album_image);
        seek = (SeekBar) findViewById(R.id.song_seekbar);
        btnPL = (Button) findViewById(R.id.button_list_toggle1);
        // Starts with the play icon and a prompt, and the panel stays hidden until a track is
        // chosen.
        btnPL.setBackgroundResource(R.drawable.play);
        sN.setText("Select your favourite song to play");

        playerView = findViewById(R.id.include_slide);
        playerView.setVisibility(View.GONE);
        btnReview = (ImageButton) findViewById(R.id.btn_review);
        btnShare = (ImageButton) findViewById(R.id.btn_share);

        btnReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppRate.with(MainActivity.this).showRateDialog(MainActivity.this);
            }
        });
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String shareBody = "Enjoy non stop music at https://play.google.com/store/apps/details?id=" + getPackageName();
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");

                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "NonStopMusic");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                // Counts shares in the app's private preferences; commit writes synchronously
                // before the chooser opens.
                SharedPreferences sharedpreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putInt("share_count", sharedpreferences.getInt("share_count", 0) + 1);
                editor.commit();
                startActivity(Intent.createChooser(sharingIntent, "Share Via"));
            }
        });

        // The banner is loaded only when the application enables it and bottomAdView stays null
        // otherwise, which is why every place that shows it checks for null.
        if(((MyApplication)getApplication()).isBannerVisible()) {
            loadBannerAds();
        }
        loadInterstitialAds();
        setUpReview();

        // Records one analytics screen view each time the activity is created.
        Tracker mTracker = MyApplication.tracker();
        mTracker.setScreenName("Screen -Main Activity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    @Override
    public void onMusicLanguageSelect(String musicLanguage) {

        // Each selection replaces the fragment in R.id.fragment and adds a back-stack entry named
        // TRACK_LIST.
        fragmentManager.beginTransaction().replace(R.id.fragment,
                FragmentTrackList.newInstance(musicLanguage)).addToBackStack("TRACK_LIST").commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed without any action.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Log.e("log entry", "" + getFragmentManager().getBackStackEntryCount());
        // With more than one list on the back stack, back returns to the previous list. At startup
        // the count is 1, so back instead shows a loaded interstitial and sets isBackAd, or falls
        // through to the default behaviour when no ad is loaded.
        if (getFragmentManager().getBackStackEntryCount() > 1) {
            getFragmentManager().popBackStack();
        } else {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                isBackAd = true;

            } else {

                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // playIntent doubles as a guard, so the service is started and bound once per activity
        // instance rather than on every onStart.
        if (playIntent == null) {
            playIntent = new Intent(getApplicationContext(), MusicService.class);
            bindService(playIntent, musicConnection, Context.BIND_AUTO_CREATE);
            // Starting the service as well as binding it keeps it running independently of this
            // binding.
            startService(playIntent);
            // The hardware volume keys then adjust the music stream while this activity is in
            // front.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            Log.e("music service", "started");
        }

        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    private ServiceConnection musicConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MusicService.MusicBinder binder = (MusicService.MusicBinder) service;
            // get service
            musicSrv = binder.getService();

            // Registering lets the service call updateUi and the other CallBacks methods on this
            // activity.
            musicSrv.registerCallBack(MainActivity.this);
            musicBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            musicBound = false;
        }
    };


    @Override
    public void callPause() {
        // Shares the activity monitor with click and callPlay; click already holds it when it
        // calls here, which works because Java monitors are reentrant.
        synchronized (this) {
            if (musicSrv.getState() == MusicService.STATE_PLAYING) {

                musicSrv.processPauseRequest();
            }
        }

    }

    @Override
    public void callPlay() {

        synchronized (this) {
            // Appends the client_id query parameter to the stream URL before playing; collection
            // must already have been set by itemClick.
            musicSrv.processPlayRequest(Uri.parse(collection.getStreamUrl() + "?client_id=YOUR_CLIENT_ID"), false);
            playerView.setVisibility(View.VISIBLE);
            if (bottomAdView != null) {
                bottomAdView.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * The btnPlay and button_list_toggle1 views share this toggle, and the lock is held across
     * both the state check and the call.
     */
    public void click(View v) {
        switch (v.getId()) {
            case R.id.btnPlay:
            case R.id.button_list_toggle1:
                // Playing toggles to pause; any other state starts playback of the current
                // collection.
                synchronized (this) {
                    if (musicSrv.getState() == MusicService.STATE_PLAYING) {
                        callPause();
                    } else {
                        callPlay();
                    }
                }
                break;
        }

    }


    /**
     * Builds the SDescription that the service and updateUi read: the uploader's username fills
     * album, artist and composer, and the duration is stored as text. It then sets the song, seeks
     * to SIMPLE_SEEK_POSITION, refreshes the UI and requests playback through isPlayRequest and
     * processPlayRequest. If any step throws, for example while musicSrv is unbound, the exception
     * is printed and the remaining steps are skipped.
     */
    public void loadTrack(Collection collection) {

        try {
            System.out.println("Loading Track");
            description = new SDescription();
            description.id = String.valueOf(collection.getId());
            description.path = collection.getStreamUrl() + "?client_id=YOUR_CLIENT_ID";
            description.name = collection.getTitle();
            description.album = collection.getUser().getUsername();
            description.artist = collection.getUser().getUsername();
            description.composer = collection.getUser().getUsername();
            description.duration = String.valueOf(collection.getDuration());
            musicSrv.setSong(description);
            musicSrv.seekTo(StateConstants.SIMPLE_SEEK_POSITION);
            updateUi();
            updateImage();
            isPlayRequest(IS_PLAY);
            musicSrv.processPlayRequest(Uri.parse(collection.getStreamUrl() + "?client_id=YOUR_CLIENT_ID"), false);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }


    @Override
    public void stopService() {
        // Stops the service by its intent, drops the reference and then ends the whole process
        // with System.exit(0).
        stopService(playIntent);
        musicSrv = null;
        System.exit(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Destroying the activity therefore also stops the service and exits the process.
        stopService();
    }


    @Override
    public void updateUi() {
        if (description != null) {

            sN.setText(description.getName());
            sArt.setText(description.getArtist());

            // if playing
            if (musicSrv.getState() == MusicService.STATE_PLAYING) {

                // Current and total times are stored in the shared SongUtils fields before being
                // formatted.
                SongUtils.tDuration = musicSrv.getDuration();
                SongUtils.cDuration = musicSrv.getPlayingProgress();
                sTT.setText(SeekUtility.milliSecondsToTimer(SongUtils.tDuration));
                sCT.setText(SeekUtility.milliSecondsToTimer(SongUtils.cDuration));

                int progressPercentage = SeekUtility.getProgressPercentage(SongUtils.cDuration, SongUtils.tDuration);

                seek.setProgress(progressPercentage);

                // When playback has reached the buffered mark, the title shows Buffering. Example:
                // 40 percent played with secondary progress 40 shows Buffering, while 55 buffered
                // keeps the song name.
                if (progressPercentage >= seek.getSecondaryProgress()) {
                    sN.setText("Buffering");
                }


            }
        }
    }

    @Override
    public void updateOnPlay() {

        btnPL.setBackgroundResource(R.drawable.pause);

        // The seek listener is attached only once playback starts, so drags before the first play
        // reach no listener.
        seek.setOnSeekBarChangeListener(this);

    }

    @Override
    public void updateOnPause() {
        btnPL.setBackgroundResource(R.drawable.play);

    }

    @Override
    public void updateOnPrevious() {

    }


    @Override
    public void updateOnCompletion() {

    }

    @Override
    public void updateProgressBar() {

        // Creates a fresh Handler on each call, and the first run of the task comes after 100 ms.
        handler = new Handler();

        handler.postDelayed(mUpdateTimeTask, 100);
    }

    /**
     * Reschedules itself every 100 ms only while playing. Once the state changes it stops
     * and needs updateProgressBar again.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        @Override
        public void run() {
            if (musicSrv.getState() == MusicService.STATE_PLAYING) {
                int currentDuration = musicSrv.getPlayingProgress();
                int totalDuration = musicSrv.getDuration();
                sTT.setText(SeekUtility.milliSecondsToTimer(totalDuration));
                sCT.setText(SeekUtility.milliSecondsToTimer(currentDuration));

                int progress = SeekUtility.getProgressPercentage(currentDuration, totalDuration);

                // The task reposts before setting the bar, and it uses whatever handler the field
                // holds at that moment.
                handler.postDelayed(this, 100);

                seek.setProgress(progress);

            }
        }
    };


    @Override

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        // Treats the bar's progress as a percentage and truncates duration/100 first. Example: a
        // duration of 245678 at progress 50 gives 2456 * 50 = 122800.
        musicSrv.seekTo((musicSrv.getDuration() / 100) * seek.getProgress());
    }


    public void isPlayRequest(int mode) {

        // IS_SIMPLE and any other value do nothing.
        if (mode == IS_PLAY) {

            callPlay();
        }
    }

    @Override
    public void updateSecondaryProgress(int secondaryProgress) {
        // A value of -1 signals buffering: the bar keeps its last buffered mark and the title
        // reads Buffering. Any other value updates the mark and restores the song name from the
        // service.
        if (secondaryProgress != -1)
            seek.setSecondaryProgress(secondaryProgress);

        if (secondaryProgress == -1) {
            sN.setText("Buffering");
        } else {
            sN.setText(musicSrv.getPlaySong().getName());
        }

    }

    @Override
    public void updateImage() {

    }

    @Override
    public void onFragmentInteraction(Uri uri) {
        // Shows the interstitial only if one has finished loading; otherwise nothing happens.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    @Override
    public void itemClick(Collection collection) {
        // Reveals the panel and the banner right away, before loadTrack begins playback.
        if (playerView.getVisibility() == View.GONE) {
            playerView.setVisibility(View.VISIBLE);
        }
        if (bottomAdView != null) {
            bottomAdView.setVisibility(View.VISIBLE);
        }

        // Stored for callPlay, which the play toggle reuses later.
        this.collection = collection;
        loadTrack(collection);
    }

    public void loadBannerAds() {
        bottomAdView = (AdView) findViewById(R.id.bottom_adView);

        AdRequest adRequest1 = new AdRequest.Builder().build();
        bottomAdView.loadAd(adRequest1);
        // The banner is requested now but kept hidden until callPlay or itemClick shows it.
        bottomAdView.setVisibility(View.GONE);
    }

    public void loadInterstitialAds() {
        // Prepare the interstitial ad
        mInterstitialAd = new InterstitialAd(this);

        // Insert the Ad Unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        // Interstitial ad events listener
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Only a close that follows a back-press ad sends the app to the background, and
                // it does so without finishing the activity.
                if(isBackAd){
                    isBackAd=false;
                    moveTaskToBack(true);
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                // Shows the ad as soon as it loads, so the interstitial requested at startup
                // appears without any user action.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }

            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }
        });
        //  Request for Interstitial Ad
        requestNewInterstitial();
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    public void setUpReview() {
        // The rate dialog becomes eligible from the third launch, with no wait after install and a
        // remind interval of 2; monitor records this launch.
        AppRate.with(this)
                .setInstallDays(0)
                .setLaunchTimes(3)
                .setRemindInterval(2)
                .setDebug(false)
                .setOnClickButtonListener(new OnClickButtonListener() { // callback listener.
                    @Override
                    public void onClickButton(int which) {
                        // The chosen button is only logged.
                        Log.d(MainActivity.class.getName(), Integer.toString(which));
                    }
                })
                .monitor();

        // Show a dialog if meets conditions
        AppRate.showRateDialogIfMeetsConditions(this);

    }
}

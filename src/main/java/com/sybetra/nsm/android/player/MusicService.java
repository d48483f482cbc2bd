package com.sybetra.nsm.android.player;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentUris;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.ActionBarActivity;

import com.sybetra.nsm.android.MainActivity;
import com.sybetra.nsm.android.R;

/**
 * Bound service that owns the MediaPlayer and tracks playback in mState. It reports every change
 * to the bound activity through callBacks, and the notification buttons send their actions back
 * here as start intents.
 */
public class MusicService extends Service implements MusicFocusable,
		OnPreparedListener, OnErrorListener, OnCompletionListener,
		OnBufferingUpdateListener, OnInfoListener {

	private static final float DUCK_VOLUME = 0.1f;
	public static final int STATE_STOPPED = 0;
	public static final int STATE_PREPARING = 1;
	public static final int STATE_PLAYING = 2;
	public static final int STATE_PAUSED = 3;
	/**
	 * STATE_PREPARING is set just before prepareAsync, and onPrepared replaces it with
	 * STATE_PLAYING.
	 */
	private int mState = STATE_STOPPED;
	SDescription playSong;
	private AudioFocusHelper mAudioFocusHelper;
	private MediaPlayer player;
	private final IBinder musicBind = new MusicBinder();
	private CallBacks callBacks;
	private static final String ACTION_PREFFIX = "com.songspod.aa";
	public static final String ACTION_PLAY = ACTION_PREFFIX + ".ACTION_PLAY";
	public static final String ACTION_PAUSE = ACTION_PREFFIX + ".ACTION_PAUSE";
	public static final String ACTION_STOP = ACTION_PREFFIX + ".ACTION_STOP";
	public static final String ACTION_NEXT = ACTION_PREFFIX + ".ACTION_NEXT";
	public static final String ACTION_PREVIOUS = ACTION_PREFFIX
			+ ".ACTION_PREVIOUS";
	public static final int NOTIFICATION_ID = 8945;
	private NoisyIntentReceiver noisyIntentReceiver;
	private NotificationMG notificationMG;
	CustomNotification removeWidget;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// A sticky restart delivers a null intent, and an intent without an action is ignored too.
		if (intent != null) {
			if (intent.getAction() != null) {
				if (intent.getAction().equals(ACTION_PLAY)) {

					callBacks.callPlay();
				} else if (intent.getAction().equals(ACTION_PAUSE)) {

					callBacks.callPause();
				} else if (intent.getAction().equals(ACTION_STOP)) {
					callBacks.stopService();
				} else if (intent.getAction().equals(ACTION_NEXT)) {

					// Next goes through the same callback as a finished track, so a skip and a
					// completion advance the queue the same way.
					callBacks.updateOnCompletion();
				} else if (intent.getAction().equals(ACTION_PREVIOUS)) {

					callBacks.updateOnPrevious();
				}
			}

		}
		// START_STICKY makes the system recreate the service after it is killed; the recreated
		// instance gets a null intent.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return musicBind;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Playback ends as soon as the last client unbinds: the player is released, the state
		// stopped and audio focus given up. Returning false means onRebind is never called.
		stopForeground(true);
		processStopRequest(true);
		// Pairs with the single registration made in onCreate.
		unregisterReceiver(noisyIntentReceiver);
		return false;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		mAudioFocusHelper = new AudioFocusHelper(this, this);
		createMediaPlayer();
		registerNoisyReciever();
	}

	// This reciever detects headset disconnection, which causes a "noisy" event
	// to be broadcast, where we want to immediately pause.
	private void registerNoisyReciever() {
		noisyIntentReceiver = new NoisyIntentReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
		registerReceiver(noisyIntentReceiver, filter);

	}

	/**
	 * The activity must implement CallBacks or the cast throws ClassCastException. Nearly every
	 * playback event calls into it, so this must run before any play request or start intent
	 * arrives.
	 */
	public void registerCallBack(ActionBarActivity activity) {
		callBacks = (CallBacks) activity;
	}

	/**
	 * Creates the media player, or resets it if it already exists.
	 */
	private void createMediaPlayer() {
		// A null player means relaxResources released it, so a new one needs the wake lock and
		// listeners again. An existing player only needs reset before it takes a new data source.
		if (player == null) {
			player = new MediaPlayer();

			// Keeps the CPU running while the screen is off; this needs the WAKE_LOCK permission.
			player.setWakeMode(getApplicationContext(),
					PowerManager.PARTIAL_WAKE_LOCK);

			player.setAudioStreamType(AudioManager.STREAM_MUSIC);

			player.setOnPreparedListener(this);
			player.setOnCompletionListener(this);
			player.setOnErrorListener(this);
			player.setOnBufferingUpdateListener(this);
			player.setOnInfoListener(this);
		} else {
			player.reset();
		}

	}

	/**
	 * Starts playback according to the current audio focus: pauses without
	 * focus, ducks the volume when ducking is allowed.
	 */
	private void startMediaPlayer() {

		if (mAudioFocusHelper.getAudioFocus() == AudioFocusHelper.NO_FOCUS_NO_DUCK) {
			if (player.isPlaying()) {
				player.pause();
			}
		} else {
			if (mAudioFocusHelper.getAudioFocus() == AudioFocusHelper.NO_FOCUS_CAN_DUCK) {
				// Ducking plays at DUCK_VOLUME, 0.1, which is 10% of full volume on both channels.
				player.setVolume(DUCK_VOLUME, DUCK_VOLUME);
			} else {
				player.setVolume(1.0f, 1.0f); // we can be loud
			}
			// The UI callbacks and the notification run only when playback actually starts, not
			// when only the volume changes after a focus change.
			if (!player.isPlaying()) {

				player.start();

				callBacks.updateUi();
				callBacks.updateOnPlay();
				callBacks.updateImage();
				callBacks.updateProgressBar();

				startNotification();
			}
		}
	}

	/**
	 * A request to play was generated by callBacks action (e.g. button clicked).
	 */
	public void playRequest() {
		long currSong = Long.parseLong(playSong.getId());
		Uri trackUri = ContentUris.withAppendedId(
				android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				currSong);
		processPlayRequest(trackUri, SongUtils.repeatSong);
	}

	/**
	 * Process a request to play music.
	 * 
	 * @param uri
	 *            Audio URL
	 * @param looping
	 *            True to loop
	 */
	public void processPlayRequest(Uri uri, boolean looping) {
		// A paused player keeps its data source, so it resumes without a new prepare and the uri
		// is ignored.
		if (mState == STATE_PAUSED) {
			// If we're paused, we continue playing from
			// the pause.
			mAudioFocusHelper.tryToGetAudioFocus();
			// Playing before startMediaPlayer, so its notification shows pause.
			mState = STATE_PLAYING;
			startMediaPlayer();

		} else if (mState == STATE_PREPARING) {
			// Already preparing; nothing to do.

		} else {
			// From STATE_STOPPED or STATE_PLAYING a new source is loaded, so a play request while
			// playing starts over.
			mAudioFocusHelper.tryToGetAudioFocus();

			if (uri != null) {
				// Start playing the specified URI.
				play(uri, looping);
			}

		}
	}

	/**
	 * Prepares playback of the given URI.
	 * 
	 * @param uri
	 *            File URI
	 * @param looping
	 *            True to loop playback
	 */
	private void play(Uri uri, boolean looping) {

		// If setDataSource throws, the exception is caught and handled as a player error, which
		// stops the player.
		mState = STATE_STOPPED;
		try {

			createMediaPlayer();
			if (uri != null) {
				player.setDataSource(getApplicationContext(), uri);
			}
			player.setLooping(looping);
			mState = STATE_PREPARING;
			// Asynchronous. onPrepared later starts playback, or onError stops the player.
			player.prepareAsync();
			// -1 is the same value onInfo sends when buffering starts; 100 is sent when it ends.
			callBacks.updateSecondaryProgress(-1);
		} catch (Exception ex) {
			ex.printStackTrace();
			onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	/**
	 * A request to pause was generated by callBacks action (e.g. button clicked).
	 */
	public void processPauseRequest() {
		// Pauses only from STATE_PLAYING, so a pause during preparation is dropped.
		if (mState == STATE_PLAYING) {
			// Pause media player
			mState = STATE_PAUSED;

			player.pause();
			callBacks.updateOnPause();

			// Rebuilds the notification so its button shows play.
			startNotification();
		}
	}

	/**
	 * A request to play next was generated by callBacks action (e.g. button
	 * clicked).
	 */
	public void processNextRequest() {
		// Returns the player to idle without releasing it, so the same instance can take the next
		// source. mState is not changed here.
		if (player != null) {
			player.stop();
			player.reset();
		}

	}

	/**
	 * A request to repeat was generated by callBacks action (e.g. button
	 * clicked).
	 */
	public void processRepeatRequest() {
		if (player != null) {

			// Keeps SongUtils.repeatSong equal to the player's looping flag.
			if (player.isLooping()) {
				SongUtils.repeatSong = false;
				player.setLooping(false);
			} else {
				SongUtils.repeatSong = true;
				player.setLooping(true);
			}

		}
	}

	/**
	 * A request to shuffle was generated by callBacks action (e.g. button
	 * clicked).
	 */
	public void processShuffleRequest(boolean value) {
		// Shuffle picks the next track (MainActivity.setTrack); looping stays with repeat.
		SongUtils.shuffle = value;

	}

	/**
	 * A request to stop was generated by callBacks action (e.g. button clicked).
	 */
	public void processStopRequest(boolean force) {
		// force lets onError release the player even when mState is already STATE_STOPPED.
		if (mState != STATE_STOPPED || force) {
			// Give up Audio focus
			mState = STATE_STOPPED;
			relaxResources();
			mAudioFocusHelper.giveUpAudioFocus();

		}
	}

	public int getState() {
		return mState;
	}

	public int getPlayingProgress() {
		// Returns 0 whenever the player is missing or not playing, including while paused.
		return (player != null && player.isPlaying()) ? player
				.getCurrentPosition() : 0;
	}

	public int getDuration() {
		// A player still preparing has no duration yet.
		return (player != null && (mState == STATE_PLAYING || mState == STATE_PAUSED)) ? player
				.getDuration() : 0;
	}

	public void seekTo(int newPosition) {
		// Seeks only once the player has been prepared, that is in STATE_PLAYING or STATE_PAUSED.
		if (player != null && (mState == STATE_PLAYING || mState == STATE_PAUSED)) {
			player.seekTo(newPosition);
		}
	}

	public void setSong(SDescription song) {
		// A paused player still holds the previous song, so the next play request loads this one
		// instead of resuming.
		if (mState == STATE_PAUSED) {
			mState = STATE_STOPPED;
		}
		playSong = song;
		// startNotification reads playSong, so the song must be assigned first.
		startNotification();
	}

	public SDescription getPlaySong() {
		return playSong;
	}

	public class MusicBinder extends Binder {
		public MusicService getService() {
			return MusicService.this;
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		System.out.println("Buffering" + percent);
		callBacks.updateSecondaryProgress(percent);
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			System.out.println("Buffering Started");
			callBacks.updateSecondaryProgress(-1);
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			System.out.println("buffering Finshed");
			callBacks.updateSecondaryProgress(100);

			break;
		}
		// Returning false means the info was not handled here.
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// MediaPlayer does not call this while looping, so repeat mode never advances the queue.
		callBacks.updateOnPause();
		processNextSongRequest(true);
	}

	private void processNextSongRequest(boolean completed) {
		callBacks.updateOnCompletion();
		callBacks.updateOnPlay();

	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {

		switch (what) {
		case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
			System.out
					.println("MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK, extra="
							+ extra);
			break;
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			System.out.println("Error: MEDIA_ERROR_SERVER_DIED, extra="
					+ extra);
			break;
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			System.out.println("Error: MEDIA_ERROR_UNKNOWN, extra="
					+ extra);
			break;

		}
		// Every error code ends in a forced stop, shown as paused. Returning true keeps MediaPlayer
		// from also calling onCompletion.
		processStopRequest(true);
		callBacks.updateOnPause();
		return true;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// The state becomes playing even if startMediaPlayer pauses for lack of focus, so
		// onGainedAudioFocus can resume later.
		mState = STATE_PLAYING;
		startMediaPlayer();
	}

	// Implementation of MusicFocusable interface starts.
	@Override
	public void onGainedAudioFocus() {
		if (mState == STATE_PLAYING) {
			startMediaPlayer();
		}
	}

	@Override
	public void onLostAudioFocus() {
		if (player != null && player.isPlaying()) {
			// startMediaPlayer reads the focus again: it pauses with no focus and ducks when
			// ducking is allowed.
			startMediaPlayer();
		}
	}

	/**
	 * After release the player cannot be reused; createMediaPlayer builds a new one on the next
	 * play.
	 */
	private void relaxResources() {
		if (player != null) {
			player.stop();
			player.reset();
			player.release();
			player = null;
		}
	}

	@SuppressLint("NewApi")
	private void startNotification() {
		// From API 16 NotificationMG posts a notification with custom layouts. Older versions use
		// plain builder actions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			notificationMG = new NotificationMG(this);
		} else {
			Bitmap songImage;
			try {
				MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
				// Any exception while reading embedded art falls back to the app icon.
				metaRetriver.setDataSource(playSong.getPath());
				byte[] art = metaRetriver.getEmbeddedPicture();
				metaRetriver.release();

				songImage = ImageResizer.decodeSampledBitmapFromResource(art,
						100, 100);

			} catch (Exception e) {
				songImage = BitmapFactory.decodeResource(getResources(),
						R.drawable.app_default);
			}

			Intent playPauseIntent;
			PendingIntent playPausePendingIntent;

			int playPauseIcon;

			if (mState == STATE_PLAYING) {
				playPauseIcon = R.drawable.pause;
				playPauseIntent = new Intent(ACTION_PAUSE);
				// The three service PendingIntents share request code 201 but have different
				// actions, so they stay separate.
				playPausePendingIntent = PendingIntent.getService(getApplicationContext(),
						201, playPauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			} else {
				playPauseIcon = R.drawable.play;
				playPauseIntent = new Intent(ACTION_PLAY);
				playPausePendingIntent = PendingIntent.getService(getApplicationContext(),
						201, playPauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			}

			Intent notificationIntent = new Intent(this, MainActivity.class);
			PendingIntent contentIntent = PendingIntent.getActivity(this, 100,
					notificationIntent, 0);

			Intent nextIntent = new Intent(ACTION_NEXT);
			PendingIntent nextPendingIntent = PendingIntent.getService(
					getApplicationContext(), 201, nextIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			Intent stopIntent = new Intent(ACTION_STOP);
			PendingIntent stopPendingIntent = PendingIntent.getService(
					getApplicationContext(), 201, stopIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			Notification notification = new NotificationCompat.Builder(this)
					.setContentTitle(this.playSong.getName())
					.setContentText(this.playSong.getArtist())
					.setLargeIcon(songImage)
					.setSmallIcon(R.drawable.app_default)
					.addAction(playPauseIcon, "", playPausePendingIntent)
					.addAction(R.drawable.next, "", nextPendingIntent)
					.addAction(R.drawable.cancel, "", stopPendingIntent)
					.setContentIntent(contentIntent).setAutoCancel(false).build();

			// Uses the same id as NotificationMG, so both paths replace one notification.
			startForeground(NOTIFICATION_ID, notification);
		}

	}

}

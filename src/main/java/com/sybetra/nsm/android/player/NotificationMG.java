/*
 * Builds the custom media notification for MusicService and posts it with startForeground. The
 * constructor wires PendingIntents that send action intents back to the service, fills a small and
 * a big RemoteViews layout with the current song's name, artist and embedded art, then picks the
 * play/pause button from the service state. playNotify and pauseNotify swap that button's icon and
 * action and repost the same notification under MusicService.NOTIFICATION_ID, so the notification
 * object and both views are state kept between calls.
 */
package com.sybetra.nsm.android.player;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.sybetra.nsm.android.MainActivity;
import com.sybetra.nsm.android.R;

public class NotificationMG {

    /**
     * Shared by playNotify and pauseNotify, which change only its action before wrapping it again.
     */
    private Intent _playIntent;
    private PendingIntent _playPendingIntent;

    private RemoteViews _smallView;
    private RemoteViews _bigView;
    private Notification _notification;


    /**
     * Requires musicService.playSong to be set, since its name, artist and path are read without a
     * null check; constructing the object already posts the notification.
     */
    @SuppressLint("NewApi")
    public NotificationMG(MusicService musicService) {
        Intent notificationIntent = new Intent(musicService, MainActivity.class);
        // Tapping the notification body (noti_lay) opens MainActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(musicService, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        _playIntent = new Intent(musicService, MusicService.class);
        _playIntent.setAction(MusicService.ACTION_PLAY);
        // Each button's intent carries its own action and request code (0 play/pause, 1 previous,
        // 2 next, 3 stop), which the service's onStartCommand maps to a callback.
        _playPendingIntent = PendingIntent.getService(musicService, 0, _playIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        final Intent prevIntent = new Intent(musicService, MusicService.class);
        prevIntent.setAction(MusicService.ACTION_PREVIOUS);
        final PendingIntent prevPendingIntent = PendingIntent.getService(musicService, 1, prevIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        final Intent nextIntent = new Intent(musicService, MusicService.class);
        nextIntent.setAction(MusicService.ACTION_NEXT);
        final PendingIntent nextPendingIntent = PendingIntent.getService(musicService, 2, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        final Intent offIntent = new Intent(musicService, MusicService.class);
        offIntent.setAction(MusicService.ACTION_STOP);
        final PendingIntent offPendingIntent = PendingIntent.getService(musicService, 3, offIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        // The same three click targets and icons are set on both layouts; the play button is left
        // for playNotify or pauseNotify to fill.
        _smallView = new RemoteViews(musicService.getPackageName(), R.layout.notification_small);
        _smallView.setOnClickPendingIntent(R.id.noti_lay, contentIntent);
        _smallView.setOnClickPendingIntent(R.id.noti_previous, prevPendingIntent);
        _smallView.setOnClickPendingIntent(R.id.noti_next, nextPendingIntent);
        _smallView.setOnClickPendingIntent(R.id.noti_cancel, offPendingIntent);
        Resources res = musicService.getResources();

        _bigView = new RemoteViews(musicService.getPackageName(), R.layout.notification_big);

        _bigView.setOnClickPendingIntent(R.id.noti_lay, contentIntent);
        _bigView.setOnClickPendingIntent(R.id.noti_previous, prevPendingIntent);
        _bigView.setOnClickPendingIntent(R.id.noti_next, nextPendingIntent);
		_bigView.setOnClickPendingIntent(R.id.noti_cancel, offPendingIntent);
        
        _bigView
				.setImageViewResource(R.id.noti_cancel, R.drawable.cancel);
		_bigView.setImageViewResource(R.id.noti_next, R.drawable.next);
		_bigView.setImageViewResource(R.id.noti_previous, R.drawable.previous);
		

		_smallView.setImageViewResource(R.id.noti_cancel, R.drawable.cancel);
		_smallView.setImageViewResource(R.id.noti_next, R.drawable.next);
		_smallView.setImageViewResource(R.id.noti_previous, R.drawable.previous);
		// Only the small layout gets a white background, applied by invoking setBackgroundResource
		// on noti_lay through RemoteViews.
		_smallView.setInt(R.id.noti_lay,"setBackgroundResource",R.color.white);
       
        _bigView.setTextViewText(R.id.noti_title, musicService.playSong.getName());
        _bigView.setTextViewText(R.id.noti_subtitle, musicService.playSong.getArtist());

        _smallView.setTextViewText(R.id.noti_title, musicService.playSong.getName());
        _smallView.setTextViewText(R.id.noti_subtitle, musicService.playSong.getArtist());

        Bitmap songImage;
        
        try{
        // Any exception while reading or decoding the embedded picture falls back to the
        // app_default drawable; the art is requested at 100 by 100.
        MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
        metaRetriver.setDataSource(musicService.playSong.getPath());
        byte[] art = metaRetriver.getEmbeddedPicture();
        metaRetriver.release();
        
        songImage = ImageResizer.decodeSampledBitmapFromResource(art, 100, 100);
        }
        catch(Exception e){
        	songImage = BitmapFactory.decodeResource(res,R.drawable.app_default);
        }
       
        
		_bigView.setImageViewBitmap(R.id.noti_image, songImage );
        _smallView.setImageViewBitmap(R.id.noti_image, songImage );
        
        // The builder supplies only icons, ticker and title; the visible layouts come from the
        // RemoteViews assigned below.
        _notification = new NotificationCompat.Builder(musicService)
                .setSmallIcon(R.drawable.app_default)
                .setLargeIcon(songImage)
                .setTicker(res.getString(R.string.app_name))
                .setContentTitle(res.getString(R.string.app_name))
                .build();
        
        


        _notification.bigContentView = _bigView;
        _notification.contentView = _smallView;
        
        // Ongoing and no-clear flags keep the user from swiping the notification away.
        _notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
            // PLAYING or PREPARING shows a pause button, PAUSED or STOPPED a play button, so each
            // of the four service states posts the notification once here.
            if (musicService.getState() == MusicService.STATE_PLAYING || musicService.getState() == MusicService.STATE_PREPARING)
            {
                pauseNotify(musicService);
            }
            else if (musicService.getState() == MusicService.STATE_PAUSED || musicService.getState() == MusicService.STATE_STOPPED)
            {
                playNotify(musicService);
            }

    }

    /**
     * Sets the play icon and ACTION_PLAY; the PendingIntent is fetched again because the intent's
     * action changed, and both views are re-bound to it before reposting.
     */
    public void playNotify(Service context) {
        _smallView.setImageViewResource(R.id.noti_play, R.drawable.play);
        _bigView.setImageViewResource(R.id.noti_play, R.drawable.play);

        _playIntent.setAction(MusicService.ACTION_PLAY);
        _playPendingIntent = PendingIntent.getService(context, 0, _playIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        _smallView.setOnClickPendingIntent(R.id.noti_play, _playPendingIntent);
        _bigView.setOnClickPendingIntent(R.id.noti_play, _playPendingIntent);

        context.startForeground(MusicService.NOTIFICATION_ID, _notification);
    }


    /**
     * Mirror of playNotify: pause icon, ACTION_PAUSE, then the same notification is reposted.
     */
    public void pauseNotify(Service context) {
        _smallView.setImageViewResource(R.id.noti_play, R.drawable.pause);
        _bigView.setImageViewResource(R.id.noti_play, R.drawable.pause);

        _playIntent.setAction(MusicService.ACTION_PAUSE);
        _playPendingIntent = PendingIntent.getService(context, 0, _playIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        _smallView.setOnClickPendingIntent(R.id.noti_play, _playPendingIntent);
        _bigView.setOnClickPendingIntent(R.id.noti_play, _playPendingIntent);

        context.startForeground(MusicService.NOTIFICATION_ID, _notification);
    }
}

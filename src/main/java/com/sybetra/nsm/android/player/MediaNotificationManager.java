package com.sybetra.nsm.android.player;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Builds the pending intents for the MusicService playback notification and takes the service out
 * of the foreground when the notification is stopped.
 */
public class MediaNotificationManager {
    /**
     * The request code used for the pending intents
     */
    private static final int REQUEST_CODE = 100;
    /**
     * The notification ID that's associated with our notification
     */
    private static final int NOTIFICATION_ID = 416;
    /**
     * The instance to the MusicService
     */
    private MusicService mService;
    /**
     * Used for cancelling the notification
     */
    private NotificationManager mNotificationManager;
    /**
     * Whether or not the notification is already started
     */
    private boolean mStarted = false;
    /**
     * These are the pending intents that will be triggered when the user click
     * on the notification (or when they clicked on some of the controls)
     */
    private PendingIntent mPauseIntent, mPlayIntent, mPreviousIntent,
            mNextIntent, mStopIntent;

    /**
     * The constructor of our MediaNotificationManager
     *
     * @param service A Reference to the {@link MusicService}
     */
    public MediaNotificationManager(MusicService service) {
        mService = service;
        mNotificationManager = (NotificationManager) mService
                .getSystemService(Context.NOTIFICATION_SERVICE);
        String pkg = mService.getPackageName();
        // All five broadcasts share REQUEST_CODE but stay separate because their actions differ.
        // setPackage keeps delivery inside this app, and FLAG_CANCEL_CURRENT replaces any left by
        // an earlier instance.
        mPauseIntent = PendingIntent.getBroadcast(mService, REQUEST_CODE,
                new Intent(MusicService.ACTION_PAUSE).setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT);
        mPlayIntent = PendingIntent.getBroadcast(mService, REQUEST_CODE,
                new Intent(MusicService.ACTION_PLAY).setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT);
        mPreviousIntent = PendingIntent.getBroadcast(mService, REQUEST_CODE,
                new Intent(MusicService.ACTION_PREVIOUS).setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT);
        mNextIntent = PendingIntent.getBroadcast(mService, REQUEST_CODE,
                new Intent(MusicService.ACTION_NEXT).setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT);
        mStopIntent = PendingIntent.getBroadcast(mService, REQUEST_CODE,
                new Intent(MusicService.ACTION_STOP).setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT);
        // Cancel all notifications to handle the case where the Service was
        // killed and restarted by the system.
        mNotificationManager.cancelAll();
    }

    /**
     * Cancels the notification and takes the service out of the foreground.
     */
    public void stopNotification() {
        // mStarted makes repeated calls harmless: cancelling and leaving the foreground happen
        // once per start.
        if (mStarted) {
            mStarted = false;
            try {
                mNotificationManager.cancel(NOTIFICATION_ID);
            } catch (IllegalArgumentException ex) {
                // ignore
            }
            mService.stopForeground(true);
        }
    }

    /**
     * Creates a content intent that will lead the user to the
     * MainActivity
     *
     * @return A Pending intent that opens MainActivity.
     */
    private PendingIntent createContentIntent() {
        Intent openUI = new Intent(mService, MainActivity.class);
        // SINGLE_TOP reuses MainActivity when it is already on top instead of stacking a second
        // copy.
        openUI.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return PendingIntent.getActivity(mService, REQUEST_CODE, openUI,
                PendingIntent.FLAG_CANCEL_CURRENT);
    }
}

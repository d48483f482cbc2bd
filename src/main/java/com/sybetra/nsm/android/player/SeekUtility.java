/*
 * Two pure helpers for the player's time labels and seek bar; both work in milliseconds.
 */
package com.sybetra.nsm.android.player;

/**
 * Formats playback times and turns a position into the seek bar's percentage.
 */
public class SeekUtility {

    /**
     * "mm:ss", with an hours part ("h:mm:ss") from one hour on.
     */
    public static String milliSecondsToTimer(long milliseconds) {
        long totalSeconds = milliseconds / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            // Example: 3725000 ms is 3725 s, which is 1 h, 2 min and 5 s, giving 1:02:05; under an
            // hour, 144000 ms gives 02:24.
            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * The whole percent of total that current has reached; 0 while the total is unknown.
     */
    public static int getProgressPercentage(long currentDuration, long totalDuration) {
        if (totalDuration <= 0) {
            return 0;
        }
        // The product is formed in long before dividing, so 5000 of 200000 gives 500000/200000 = 2
        // without overflow.
        return (int) (currentDuration * 100 / totalDuration);
    }
}

/*
 * Static playback state shared across the player: the song-id queue, positions, durations, shuffle
 * and repeat flags.
 */
package com.sybetra.nsm.android.player;

import java.util.ArrayList;

public class SongUtils {
	public static int cID;
	public static long cDuration;
	public static int cTrack;
	public static int tTrack;
	public static long tDuration;
	public static boolean shuffle;
	public static boolean repeatSong;
	public static ArrayList<Integer> ids;
}

package com.sybetra.nsm.android.player;

/**
 * Holds key strings and static playback state; the static fields are shared by the whole process
 * and start over when it restarts.
 */
public class StateConstants {

	public static final String SONG = "song";
	public static final String ARTIST = "artist";
	public static final String ALBUM = "album";
	public static final String COMPOSER = "composer";
	
	/**
	 * Key strings paired with the static state fields below, so each value must stay distinct from
	 * the others.
	 */
	public static final String STATE_TYPE = "type";
	public static final String STATE_SONG_ID = "sid";
	public static final String STATE_ARTIST_NAME = "nartist";
	public static final String STATE_ARTIST_SONG_ID = "iartist";
	public static final String STATE_ALBUM_NAME = "nalbum";
	public static final String STATE_ALBUM_SONG_ID = "ialbum";
	public static final String STATE_COMPOSER_NAME = "ncomposer";
	public static final String STATE_COMPOSER_SONG_ID = "icomposer";
	public static final String STATE_SONG_SP = "iseek";
	
	// The id of the simple player that is currently being played 
	public static int SONG_ID;
	public static String TYPE;
	// This should be used when a song from a certain artist is playing
	public static String ARTIST_NAME;
	// An id pointing to a position in the artist's songs
	public static int ARTIST_SONG_ID;
	// This should be used when a song from a certain album is playing
	public static String ALBUM_NAME;
	// An id pointing to a position in an album
	public static int ALBUM_SONG_ID;
	// This should be used when a song from a certain composer is playing
	public static String COMPOSER_NAME;
	// An id pointing to a position in the composer's songs
	public static int COMPOSER_SONG_ID;
	
	/**
	 * Starts at 0, so playback begins at the beginning until a position is stored.
	 */
	public static int SIMPLE_SEEK_POSITION = 0;
}

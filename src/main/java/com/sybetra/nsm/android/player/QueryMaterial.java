/*
 * Holds the MediaStore audio projections, selection strings and sort order used by the player's
 * content resolver queries. The s-prefixed selections start with IS_MUSIC != 0 so only tracks
 * MediaStore marks as music match, and each ? is filled from the selection arguments in order.
 */
package com.sybetra.nsm.android.player;

import android.provider.MediaStore;

public class QueryMaterial {

	/**
	 * Full per-track column set: id, file path, display name, album, artist, composer and
	 * duration.
	 */
	public static String[] pDescription = new String[] {
			android.provider.MediaStore.Audio.Media._ID,
			android.provider.MediaStore.Audio.Media.DATA,
			android.provider.MediaStore.Audio.Media.DISPLAY_NAME,
			android.provider.MediaStore.Audio.Media.ALBUM,
			android.provider.MediaStore.Audio.Media.ARTIST,
			android.provider.MediaStore.Audio.Media.COMPOSER,
			android.provider.MediaStore.Audio.Media.DURATION };

	public static String[] pSDescription = new String[] {
			android.provider.MediaStore.Audio.Media._ID,
			android.provider.MediaStore.Audio.Media.DATA,
			android.provider.MediaStore.Audio.Media.DISPLAY_NAME,
			android.provider.MediaStore.Audio.Media.ALBUM };

	/**
	 * Id-only projection; State reads column 0 of each row as an int into SongUtils.ids.
	 */
	public static String[] pIds = new String[] {
			android.provider.MediaStore.Audio.Media._ID
	};
	
	/**
	 * Single-column projections that put the SQL keyword distinct before the column name.
	 */
	public static String[] pAlbums = new String[] { 
			" distinct album ",
	};
	
	public static String[] pArtists = new String[] { 
			" distinct artist "
	};

	
	public static String[] pComposer = new String[] { 
			" distinct composer "
	};
	
	public static String[] pAlbums1 = new String[] { 
			MediaStore.Audio.Albums._ID,
			MediaStore.Audio.Media.ALBUM,
	};
	
	public static String[] pArtists1 = new String[] { 
			MediaStore.Audio.Artists._ID,
			MediaStore.Audio.Media.ARTIST
	};
	
	/**
	 * Pairs the literal _id column with the genre NAME column.
	 */
	public static String[] pComposer1 = new String[] { 
		"_id",
		MediaStore.Audio.Genres.NAME
	};
	
	public static String sMusic = android.provider.MediaStore.Audio.Media.IS_MUSIC
			+ " != 0 ";
	public static String sId = android.provider.MediaStore.Audio.Media.IS_MUSIC
			+ " != 0 " + "and "
			+ android.provider.MediaStore.Audio.Media._ID + " = ?";
	public static String sAlbum = android.provider.MediaStore.Audio.Media.IS_MUSIC
			+ " != 0 "
			+ "and "
			+ android.provider.MediaStore.Audio.Media.ALBUM
			+ " = ?";
	
	/**
	 * Matches on ALBUM_KEY rather than the album title used by sAlbum.
	 */
	public static String sAlb = android.provider.MediaStore.Audio.Media.IS_MUSIC
			+ " != 0 "
			+ "and "
			+ android.provider.MediaStore.Audio.Media.ALBUM_KEY 
			+ " = ?";
	public static String sArtist = android.provider.MediaStore.Audio.Media.IS_MUSIC
			+ " != 0 "
			+ "and "
			+ android.provider.MediaStore.Audio.Media.ARTIST
			+ " = ?";

	public static String sName = android.provider.MediaStore.Audio.Media.IS_MUSIC
			+ " != 0 "
			+ "and "
			+ android.provider.MediaStore.Audio.Media.DISPLAY_NAME
			+ " = ?";

	public static String sComposer = android.provider.MediaStore.Audio.Media.IS_MUSIC
			+ " != 0 " + "and " + "composer" + " = ?";
	
	/**
	 * Most recently modified files come first.
	 */
	public static String dOrder = android.provider.MediaStore.Audio.Media.DATE_MODIFIED
			+ " DESC ";

	/**
	 * Unlike the s-prefixed selections these where clauses carry no IS_MUSIC filter;
	 * State.albumType uses whereAlbum with the album name as its argument.
	 */
	public static String whereAlbum = MediaStore.Audio.Media.ALBUM + " " + "=? ";

	public static String whereArtist = MediaStore.Audio.Media.ARTIST + " " + "=? ";

	public static String whereComposer = MediaStore.Audio.Media.COMPOSER + " "
			+ "=? ";
	
	
}

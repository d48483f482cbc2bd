/*
 * Rebuilds the playback queue in SongUtils from the list type stored in StateConstants. checkType
 * dispatches on StateConstants.TYPE; each branch fills SongUtils.ids with song ids, sets tTrack to
 * their count and cTrack to the position of the remembered song, or, when that remembered id is
 * -1, takes the first id, sets cTrack to 0 and resets cDuration. An unmatched TYPE leaves
 * SongUtils unchanged.
 */
package com.sybetra.nsm.android.player;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;

public class State {

	public static void checkType(Context context) {
		switch (StateConstants.TYPE) {
		case StateConstants.SONG:
			songType(context);
			break;
		case StateConstants.ALBUM:
			albumType(context);
			break;
		case StateConstants.ARTIST:
			artistType(context);
			break;
		case StateConstants.COMPOSER:
			composerType(context);
			break;
		}
	}

	/**
	 * COMPOSER_NAME holds a numeric genre id as text, parsed with Long.parseLong, so a non-numeric
	 * value throws NumberFormatException.
	 */
	private static void composerType(Context context) {
		if (StateConstants.COMPOSER_NAME != null) {
			SongUtils.ids = GenreList.getSongListForGenre(context,
					Long.parseLong(StateConstants.COMPOSER_NAME));
			SongUtils.tTrack = SongUtils.ids.size();

			if (StateConstants.COMPOSER_SONG_ID == -1) {
				SongUtils.cTrack = 0;
				// An empty genre has no first song, so no song stays chosen.
				StateConstants.COMPOSER_SONG_ID = SongUtils.tTrack > 0 ? SongUtils.ids.get(0) : -1;
				SongUtils.cDuration = 0;
			} else {
				// indexOf gives -1 when the remembered id is not in the rebuilt list.
				SongUtils.cTrack = SongUtils.ids
						.indexOf(StateConstants.COMPOSER_SONG_ID);
			}
		}
	}

	private static void artistType(Context context) {
		if (StateConstants.ARTIST_NAME != null) {
			// ARTIST_NAME is likewise parsed as a numeric artist id.
			SongUtils.ids = ArtistList.getSongListForArtist(context,
					Long.parseLong(StateConstants.ARTIST_NAME));
			SongUtils.tTrack = SongUtils.ids.size();

			if (StateConstants.ARTIST_SONG_ID == -1) {
				SongUtils.cTrack = 0;
				StateConstants.ARTIST_SONG_ID = SongUtils.tTrack > 0 ? SongUtils.ids.get(0) : -1;
				SongUtils.cDuration = 0;
			} else {
				SongUtils.cTrack = SongUtils.ids
						.indexOf(StateConstants.ARTIST_SONG_ID);
			}
		}
	}

	private static void albumType(Context context) {
		if (StateConstants.ALBUM_NAME != null) {
			// Album songs are selected by album title via whereAlbum, newest modified first.
			Cursor cursor = context.getContentResolver().query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					QueryMaterial.pIds, QueryMaterial.whereAlbum,
					new String[] { StateConstants.ALBUM_NAME },
					QueryMaterial.dOrder);

			SongUtils.ids = new ArrayList<Integer>();

			// Unlike the genre and artist branches, the first-song and index steps run only when
			// rows came back.
			if (cursor.getCount() > 0) {

				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					SongUtils.ids.add(cursor.getInt(0));
					cursor.moveToNext();
				}

				if (StateConstants.ALBUM_SONG_ID == -1) {
					SongUtils.cTrack = 0;
					StateConstants.ALBUM_SONG_ID = SongUtils.ids.get(0);
					SongUtils.cDuration = 0;
				} else {
					SongUtils.cTrack = SongUtils.ids
							.indexOf(StateConstants.ALBUM_SONG_ID);
				}
			}
			// With no rows, ids is left empty and tTrack 0, so nothing indexes into it.
			SongUtils.tTrack = SongUtils.ids.size();
			cursor.close();

		}
	}

	private static void songType(Context context) {
		// Every row with IS_MUSIC non-zero, newest first, so the whole library forms the queue.
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				QueryMaterial.pIds, QueryMaterial.sMusic, null,
				QueryMaterial.dOrder);

		SongUtils.ids = new ArrayList<Integer>();

		if (cursor.getCount() > 0) {

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				SongUtils.ids.add(cursor.getInt(0));
				cursor.moveToNext();
			}

			if (StateConstants.SONG_ID == -1) {
				SongUtils.cTrack = 0;
				StateConstants.SONG_ID = SongUtils.ids.get(0);
				SongUtils.cDuration = 0;
			} else {
				SongUtils.cTrack = SongUtils.ids
						.indexOf(StateConstants.SONG_ID);
			}
		}
		SongUtils.tTrack = SongUtils.ids.size();
		cursor.close();
	}

}

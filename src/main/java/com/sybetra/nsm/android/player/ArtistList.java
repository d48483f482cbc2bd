/*
 * Turns one artist id into the song ids that State plays. getSongListForArtist queries the audio
 * table, filtered by artist id and by the music selection. readIds, which GenreList also uses,
 * drains the resulting cursor into a list.
 */
package com.sybetra.nsm.android.player;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;

/**
 * The songs of one artist, for State.
 */
public class ArtistList {

    /**
     * Ids of the artist's music, newest modified first (QueryMaterial.dOrder).
     */
    public static ArrayList<Integer> getSongListForArtist(Context context, long artistId) {
        // The artist id goes in as a bound selection argument instead of being joined into the
        // selection text.
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                QueryMaterial.pIds,
                MediaStore.Audio.Media.ARTIST_ID + " = ? and " + QueryMaterial.sMusic,
                new String[]{String.valueOf(artistId)},
                QueryMaterial.dOrder);
        return readIds(cursor);
    }

    /**
     * Column 0 of every row as an int, in the cursor's order; closes the cursor.
     */
    static ArrayList<Integer> readIds(Cursor cursor) {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        // A query with no rows yields an empty list, not null.
        while (cursor.moveToNext()) {
            ids.add(cursor.getInt(0));
        }
        // readIds owns the cursor it is given: callers must not use the cursor after passing it
        // in.
        cursor.close();
        return ids;
    }
}

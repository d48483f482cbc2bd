/*
 * Resolves a genre id into song ids through the MediaStore genre members table on external
 * storage, reusing ArtistList.readIds.
 */
package com.sybetra.nsm.android.player;

import android.content.Context;
import android.provider.MediaStore;

import java.util.ArrayList;

/**
 * The songs of one genre, for State (its composer type).
 */
public class GenreList {

    /**
     * Audio ids of the genre's members, newest modified first (QueryMaterial.dOrder).
     */
    public static ArrayList<Integer> getSongListForGenre(Context context, long genreId) {
        // Only AUDIO_ID is projected, so column 0, which readIds reads, is the song's audio id and
        // not the member row's id.
        return ArtistList.readIds(context.getContentResolver().query(
                MediaStore.Audio.Genres.Members.getContentUri("external", genreId),
                new String[]{MediaStore.Audio.Genres.Members.AUDIO_ID},
                null, null, QueryMaterial.dOrder));
    }
}

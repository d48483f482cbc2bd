/*
 * Lists MediaStore genres by name. On a pick, it routes the genre through the composer fields of
 * StateConstants and resets the song index.
 */
package com.sybetra.nsm.android.player;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

/**
 * Genres tab: picking a genre queues its songs from the first.
 */
public class GenreFragment extends LibraryListFragment {

    @Override
    Cursor query(ContentResolver resolver) {
        return resolver.query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
                QueryMaterial.pComposer1, null, null, shownColumn());
    }

    @Override
    String shownColumn() {
        return MediaStore.Audio.Genres.NAME;
    }

    @Override
    void pick(Cursor row) {
        // State's composer type reads a genre id from COMPOSER_NAME.
        StateConstants.TYPE = StateConstants.COMPOSER;
        StateConstants.COMPOSER_NAME = String.valueOf(row.getLong(0));
        // -1 clears any song index left over from an earlier composer pick.
        StateConstants.COMPOSER_SONG_ID = -1;
    }
}

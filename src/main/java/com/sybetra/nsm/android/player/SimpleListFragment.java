/*
 * Lists all music, newest first, by display name. A pick records the song's MediaStore id under
 * the song type.
 */
package com.sybetra.nsm.android.player;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

/**
 * Recently Added tab: all music, newest first; picking a song queues the library from that song.
 */
public class SimpleListFragment extends LibraryListFragment {

    @Override
    Cursor query(ContentResolver resolver) {
        return resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                QueryMaterial.pSDescription, QueryMaterial.sMusic, null, QueryMaterial.dOrder);
    }

    @Override
    String shownColumn() {
        return MediaStore.Audio.Media.DISPLAY_NAME;
    }

    @Override
    void pick(Cursor row) {
        StateConstants.TYPE = StateConstants.SONG;
        // Column 0 of QueryMaterial.pSDescription is the id, as LibraryListFragment requires.
        StateConstants.SONG_ID = row.getInt(0);
    }
}

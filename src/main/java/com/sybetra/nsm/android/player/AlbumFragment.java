/*
 * Lists albums from the MediaStore, sorted by album name. On a pick, it sets StateConstants to the
 * album type, with the album name taken from column 1 of the row.
 */
package com.sybetra.nsm.android.player;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

/**
 * Albums tab: picking an album queues its songs from the first.
 */
public class AlbumFragment extends LibraryListFragment {

    @Override
    Cursor query(ContentResolver resolver) {
        return resolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                QueryMaterial.pAlbums1, null, null, shownColumn());
    }

    @Override
    String shownColumn() {
        return MediaStore.Audio.Albums.ALBUM;
    }

    @Override
    void pick(Cursor row) {
        StateConstants.TYPE = StateConstants.ALBUM;
        StateConstants.ALBUM_NAME = row.getString(1);
        // -1 clears any song index left over from an earlier album pick.
        StateConstants.ALBUM_SONG_ID = -1;
    }
}

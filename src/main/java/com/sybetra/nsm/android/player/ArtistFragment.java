/*
 * Lists artists from the MediaStore, sorted by artist name. A pick stores the artist's row id, as
 * text, under the artist type.
 */
package com.sybetra.nsm.android.player;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

/**
 * Artists tab: picking an artist queues their songs from the first.
 */
public class ArtistFragment extends LibraryListFragment {

    @Override
    Cursor query(ContentResolver resolver) {
        return resolver.query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                QueryMaterial.pArtists1, null, null, shownColumn());
    }

    @Override
    String shownColumn() {
        return MediaStore.Audio.Artists.ARTIST;
    }

    @Override
    void pick(Cursor row) {
        // State reads the artist's id from ARTIST_NAME.
        StateConstants.TYPE = StateConstants.ARTIST;
        StateConstants.ARTIST_NAME = String.valueOf(row.getLong(0));
        // -1 clears any song index left over from an earlier artist pick.
        StateConstants.ARTIST_SONG_ID = -1;
    }
}

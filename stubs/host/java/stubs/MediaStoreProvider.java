/*
 * Stand-in for the device's MediaStore provider (authority "media"), which Robolectric, the host of
 * the tests, does not have. It keeps the library in SQLite and serves the external audio tables the
 * app reads (media, albums, artists, genres, genres/#/members) under MediaStore's column names, and
 * takes inserts of library rows as the device's media scanner would. A test registers it with
 * Robolectric.setupContentProvider.
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class MediaStoreProvider extends ContentProvider {

    private static final int MEDIA = 1;
    private static final int MEDIA_ID = 2;
    private static final int ALBUMS = 3;
    private static final int ARTISTS = 4;
    private static final int GENRES = 5;
    private static final int MEMBERS = 6;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("media", "external/audio/media", MEDIA);
        MATCHER.addURI("media", "external/audio/media/#", MEDIA_ID);
        MATCHER.addURI("media", "external/audio/albums", ALBUMS);
        MATCHER.addURI("media", "external/audio/artists", ARTISTS);
        MATCHER.addURI("media", "external/audio/genres", GENRES);
        MATCHER.addURI("media", "external/audio/genres/#/members", MEMBERS);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // A null database name makes SQLiteOpenHelper keep the library in memory, so it lasts only
        // as long as this provider object, whereas the device's MediaStore keeps its library on
        // storage.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                        + " title TEXT, _display_name TEXT, album TEXT, album_id INTEGER, album_key TEXT,"
                        + " artist TEXT, artist_id INTEGER, artist_key TEXT, composer TEXT, duration INTEGER,"
                        + " is_music INTEGER DEFAULT 1, date_added INTEGER, date_modified INTEGER)");
                db.execSQL("CREATE TABLE genres (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE)");
                db.execSQL("CREATE TABLE genre_members (audio_id INTEGER, genre_id INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        switch (MATCHER.match(uri)) {
            case MEDIA:
                builder.setTables("audio");
                break;
            case MEDIA_ID:
                builder.setTables("audio");
                selection = where("_id = ?", selection);
                selectionArgs = args(uri.getLastPathSegment(), selectionArgs);
                break;
            case ALBUMS:
                builder.setTables("(SELECT album_id AS _id, album, album_key, artist, count(*) AS numsongs"
                        + " FROM audio WHERE is_music != 0 GROUP BY album_id)");
                break;
            case ARTISTS:
                builder.setTables("(SELECT artist_id AS _id, artist, artist_key, count(*) AS number_of_tracks"
                        + " FROM audio WHERE is_music != 0 GROUP BY artist_id)");
                break;
            case GENRES:
                builder.setTables("genres");
                break;
            case MEMBERS:
                builder.setTables("(SELECT audio.*, audio._id AS audio_id, genre_id"
                        + " FROM audio JOIN genre_members ON audio._id = genre_members.audio_id)");
                selection = where("genre_id = ?", selection);
                selectionArgs = args(uri.getPathSegments().get(3), selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return builder.query(helper.getReadableDatabase(), projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    /**
     * Media rows get the album and artist ids (and keys) the device would give them: the id of a row
     * with the same name, else a new one. Genres are unique by name.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        values = new ContentValues(values);
        switch (MATCHER.match(uri)) {
            case MEDIA:
                putGroupId(db, values, "album", "album_id", "album_key");
                putGroupId(db, values, "artist", "artist_id", "artist_key");
                return ContentUris.withAppendedId(uri, db.insertOrThrow("audio", null, values));
            case GENRES:
                db.insertWithOnConflict("genres", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                long genre = DatabaseUtils.longForQuery(db, "SELECT _id FROM genres WHERE name = ?",
                        new String[]{values.getAsString("name")});
                return ContentUris.withAppendedId(uri, genre);
            case MEMBERS:
                values.put("genre_id", Long.parseLong(uri.getPathSegments().get(3)));
                return ContentUris.withAppendedId(uri, db.insertOrThrow("genre_members", null, values));
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private static void putGroupId(SQLiteDatabase db, ContentValues values, String name, String idColumn,
            String keyColumn) {
        String value = values.getAsString(name);
        if (value == null || values.containsKey(idColumn)) {
            return;
        }
        long id = DatabaseUtils.longForQuery(db,
                "SELECT coalesce((SELECT " + idColumn + " FROM audio WHERE " + name + " = ? LIMIT 1),"
                        + " (SELECT coalesce(max(" + idColumn + "), 0) + 1 FROM audio))", new String[]{value});
        values.put(idColumn, id);
        values.put(keyColumn, value.toLowerCase());
    }

    private static String where(String own, String selection) {
        return selection == null ? own : own + " AND (" + selection + ")";
    }

    private static String[] args(String first, String[] rest) {
        String[] all = new String[1 + (rest == null ? 0 : rest.length)];
        all[0] = first;
        if (rest != null) {
            System.arraycopy(rest, 0, all, 1, rest.length);
        }
        return all;
    }

    @Override
    public String getType(Uri uri) {
        // This always returns null, while the device's MediaStore provider answers with the MIME
        // type of the audio row or directory.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deleting is refused with UnsupportedOperationException, while the device's MediaStore
        // deletes the matching rows.
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updating is refused here, though the device's MediaStore updates the matching rows.
        throw new UnsupportedOperationException();
    }
}

/*
 * Serves the rows that install() writes into an in-memory SQLite database. Unlike the device's
 * MediaStore, any query path that is neither video nor genres is answered from the audio rows.
 */
package in.zalnetec.player.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the device's media database (MediaStore, authority "media") and its media files,
 * for the Robolectric host. Answers queries on external/audio/media, external/video/media,
 * external/audio/genres and external/audio/genres/#/members, and updates of a media item, over
 * SQLite. install() fills it from a media list file (type|title|artist|album|genre|duration
 * ms|path under external storage), creates each file and registers it with ShadowMediaPlayer,
 * which prepares it in a device's time.
 */
public class MediaStoreProvider extends ContentProvider {

    /** How long a device takes to prepare one of the files for playing. */
    public static final int PREPARE_MS = 100;

    private SQLiteDatabase db;

    /** Registers the provider, fills it from the media list and makes the listed files playable. */
    public static MediaStoreProvider install(Context context, String mediaListPath) throws IOException {
        MediaStoreProvider provider = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Map<String, Long> albumIds = new HashMap<>();
        Map<String, Long> genreIds = new HashMap<>();
        BufferedReader reader = new BufferedReader(new FileReader(mediaListPath));
        long id = 0;
        for (String line; (line = reader.readLine()) != null; ) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|");
            File file = new File(Environment.getExternalStorageDirectory(), f[6]);
            file.getParentFile().mkdirs();
            file.createNewFile();
            if (!albumIds.containsKey(f[3])) albumIds.put(f[3], (long) albumIds.size() + 1);
            if (!genreIds.containsKey(f[4])) {
                genreIds.put(f[4], (long) genreIds.size() + 1);
                ContentValues genre = new ContentValues();
                genre.put("_id", genreIds.get(f[4]));
                genre.put("name", f[4]);
                provider.db.insert("genres", null, genre);
            }
            ContentValues values = new ContentValues();
            values.put("_id", ++id);
            values.put("media_type", f[0].equals("video") ? 3 : 2);
            values.put("is_music", f[0].equals("video") ? 0 : 1);
            values.put("title", f[1]);
            values.put("artist", f[2]);
            values.put("album", f[3]);
            values.put("album_id", albumIds.get(f[3]));
            values.put("genre_id", genreIds.get(f[4]));
            values.put("duration", Long.parseLong(f[5]));
            values.put("_data", file.getAbsolutePath());
            values.put("date_added", 1700000000L + id);
            provider.db.insert("files", null, values);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                    new ShadowMediaPlayer.MediaInfo(Integer.parseInt(f[5]), PREPARE_MS));
        }
        reader.close();
        return provider;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files(_id INTEGER PRIMARY KEY, media_type INTEGER, is_music INTEGER, title TEXT,"
                + " artist TEXT, album TEXT, album_id INTEGER, genre_id INTEGER, duration INTEGER, _data TEXT, date_added INTEGER)");
        db.execSQL("CREATE VIEW audio AS SELECT * FROM files WHERE media_type = 2");
        db.execSQL("CREATE VIEW video AS SELECT * FROM files WHERE media_type = 3");
        db.execSQL("CREATE TABLE genres(_id INTEGER PRIMARY KEY, name TEXT)");
        db.execSQL("CREATE VIEW members AS SELECT *, _id AS audio_id FROM audio");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        String table = path.get(1).equals("video") ? "video" : path.get(2).equals("genres") ? "genres" : "audio";
        String key = path.size() > 3 ? "_id" : null;
        if (table.equals("genres") && path.size() > 4) {
            table = "members";
            key = "genre_id";
        }
        String[] args = key == null ? selectionArgs : with(path.get(3), selectionArgs);
        return db.query(table, projection, key == null ? selection : where(key, selection), args, null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> path = uri.getPathSegments();
        if (path.size() < 4) return db.update("files", values, selection, selectionArgs);
        return db.update("files", values, where("_id", selection), with(path.get(3), selectionArgs));
    }

    private static String where(String key, String selection) {
        return key + " = ?" + (selection == null ? "" : " AND (" + selection + ")");
    }

    private static String[] with(String value, String[] args) {
        String[] all = new String[(args == null ? 0 : args.length) + 1];
        all[0] = value;
        if (args != null) System.arraycopy(args, 0, all, 1, args.length);
        return all;
    }

    /**
     * This stub returns no MIME type, while the device's MediaStore reports one for its URIs.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * This stub stores nothing and returns null, while the device's MediaStore adds a row and
     * returns its URI.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    /**
     * This stub removes nothing and always reports 0 rows, while the device's MediaStore deletes
     * the matching rows.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}

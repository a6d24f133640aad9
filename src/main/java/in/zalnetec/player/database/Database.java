/*
 * Keeps the player's playlists, favourites, last-added songs and recently played songs in one
 * SQLite database, reached through a helper that every instance shares. A caller builds a Database
 * with a Context and must open the connection with OpenDatabase or getSqliteDatabase before any
 * other call, because the query methods use the db field directly. A user playlist is stored as
 * one row per song in the playlist table, with song_count holding the song's position. A row whose
 * song id is -1 marks an empty playlist and carries its description. Most methods catch every
 * exception and report failure as false, an empty list or zero instead of throwing, and the drag
 * and rename updates also set a static flag on MainActivity.
 */
package in.zalnetec.player.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import in.zalnetec.player.MainActivity;
import in.zalnetec.player.datamodel.Playlist;
import in.zalnetec.player.datamodel.Song;

import java.io.Serializable;
import java.util.ArrayList;

public class Database implements Serializable {
    private static final long serialVersionUID = -4483757383832053642L;
    /**
     * Passed to the helper as the schema version; onUpgrade does nothing, so raising it leaves
     * existing tables as they are.
     */
    public static int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "music.db";
    /**
     * song_id is the primary key here, so a second insert of the same song fails, and setFavourite
     * swallows that failure.
     */
    private static final String FAVOURITE_TABLE = "create table if not exists favourite(id integer auto increment,song_id integer primary key,song_path text,song_position integer, album text,artist text,artwork text,title text,cardContentsId integer,itemId integer,mediatype text);";
    /**
     * Stored in the name column of every last-added row; it is not read back by any query here.
     */
    private static final String PLAYLIST_LAST_ADDED = "lastadded";
    private static final String PLAYLIST_RECENTLY_PLAYED = "recentlyplayed";

    /**
     * Static, so each new instance overwrites it; isFavourite only uses its class name as a log
     * tag.
     */
    private static Context context = null;
    private SQLiteDatabase db = null;
    /**
     * Created by the first constructor call and then shared by all instances, so a Context passed
     * later never replaces the one it holds.
     */
    private static DatabaseHelper DBHelper = null;

    public Database(Context ctx) {
        context = ctx;
        if (null == DBHelper) {
            DBHelper = new DatabaseHelper(ctx);
        }
    }

    /** returns the writable database, opening it on first use */
    synchronized public SQLiteDatabase getSqliteDatabase() {
        // Opens the connection only when none is held, so repeated calls return the same object
        // until closeDatabase clears it.
        if (null == db) {
            db = DBHelper.getWritableDatabase();
        }
        return db;
    }


    /**
     * opens the writable database connection and returns this instance
     **/
    synchronized public Database OpenDatabase() {
        db = DBHelper.getWritableDatabase();
        return this;
    }

    /** closes current database connection; getSqliteDatabase opens a new one */
    public void closeDatabase() {
        // After this, methods that read db directly hit a null reference, and their catch blocks
        // turn that into false, empty or zero results until the connection is reopened.
        if (null != db) {
            db.close();
            db = null;
        }
    }

    //////////////////////////////////// normal Playlist related functions //////////////////////////////////////////////////////
    public boolean setPlaylist(String plName, String newPlaylistDesc, long songID) {
        // Adds one row to the playlist table; a songID of -1 creates only the row that marks an
        // empty playlist and holds its description.
        boolean isPlaylistUpdated = false;
        try {
            Log.i("setPlaylist", "plName= " + plName + " -> newPlaylistDesc= " + newPlaylistDesc + " -> songID= " + songID);

            ContentValues values = new ContentValues();
            values.put(TablePlaylist.PLAYLIST_NAME, plName);
            values.put(TablePlaylist.PLAYLIST_DESCRIPTION, newPlaylistDesc);
            values.put(TablePlaylist.SONG_ID, songID);
            // The new song's position is the number of songs already in the playlist, counted
            // before the insert. For example, songs at positions 0, 1 and 2 give the new song
            // position 3, and marker rows are not counted.
            if (songID != -1) {
                values.put(TablePlaylist.SONG_COUNT, getPlaylistSongsList(plName).size());
            } else {
                // A marker row gets position -1 so that getPlaylistSongsList leaves it out of the
                // song list.
                values.put(TablePlaylist.SONG_COUNT, -1);
            }

            // insertOrThrow throws when the insert fails, and the catch below reports that as
            // false.
            long isInserted = db.insertOrThrow(TablePlaylist.TABLE, null, values);
            if (isInserted != -1) {
                isPlaylistUpdated = true;
            }

        } catch (Exception e) {
            isPlaylistUpdated = false;
        }
        return isPlaylistUpdated;
    }


    public boolean isInPlaylist(String plName, long songId) {
        // The playlist name is bound as an argument, while the numeric song id is written straight
        // into the SQL text.
        String sql = "SELECT * FROM " + TablePlaylist.TABLE + " where "
                + TablePlaylist.PLAYLIST_NAME + " = ? AND "
                + TablePlaylist.SONG_ID + " = " + songId;
        Cursor cursor = null;
        boolean isInPlaylist = false;
        try {
            cursor = db.rawQuery(sql, new String[]{String.valueOf(plName)});
            if (cursor.getCount() > 0) {
                isInPlaylist = true;
            }
        } catch (Exception e) {
        }
        // The cursor is closed here whether or not the query threw.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return isInPlaylist;
    }


    public boolean isPlaylistExists(String plName) {
        boolean isPlaylistExists = false;
        try {
            // Any row with the name counts, including the marker row, so an empty playlist made
            // with songID -1 still exists.
            String query = "SELECT * FROM " + TablePlaylist.TABLE + " WHERE " + TablePlaylist.PLAYLIST_NAME + " = ?";
            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(plName)});
            if (null != cursor && cursor.getCount() > 0) {
                isPlaylistExists = true;
                cursor.close();
            }
        } catch (Exception e) {

        }
        return isPlaylistExists;
    }


    // to get All Play list list of all playlist
    public ArrayList<Playlist> getAllPlaylist() {
        // The outer query returns one row per song, so a name repeats. playlistNames keeps each
        // playlist to a single entry in the result, and the inner query then loads all of that
        // playlist's rows.
        ArrayList<Playlist> playlistDetail = new ArrayList<Playlist>();
        ArrayList<String> playlistNames = new ArrayList<String>();
        try {
            String query = "SELECT * FROM " + TablePlaylist.TABLE;
            String songsQuery = "SELECT * FROM " + TablePlaylist.TABLE + " WHERE " + TablePlaylist.PLAYLIST_NAME + " = ";

            Cursor cursor = db.rawQuery(query, null);
            if (null != cursor && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String plName = cursor.getString(cursor.getColumnIndex(TablePlaylist.PLAYLIST_NAME));
                    if (!playlistNames.contains(plName)) {
                        playlistNames.add(plName);
                        Playlist pl = new Playlist(0, plName);
                        String sQuery = songsQuery + " ? ";
                        Cursor songsCursor = db.rawQuery(sQuery, new String[]{String.valueOf(plName)});
                        if (null != songsCursor && songsCursor.getCount() > 0) {
                            songsCursor.moveToFirst();
                            while (!songsCursor.isAfterLast()) {
                                long id = songsCursor.getLong(songsCursor.getColumnIndex(TablePlaylist.SONG_ID));
                                String description = cursor.getString(cursor.getColumnIndex(TablePlaylist.PLAYLIST_DESCRIPTION));
                                pl.setDescription(description);
                                // Marker rows carry only the description; they add no song id and
                                // no position.
                                if (id != -1) {
                                    pl.add(id);
                                    pl.addCounter(songsCursor.getLong(songsCursor.getColumnIndex(TablePlaylist.SONG_COUNT)));
                                }
                                songsCursor.moveToNext();
                            }
                        }
                        songsCursor.close();
                        playlistDetail.add(pl);
                    }
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } catch (Exception e) {

        }
        return playlistDetail;
    }


    // search playlists whose name contains the given text
    public ArrayList<Playlist> searchPlaylist(String search) {
        ArrayList<Playlist> playlistDetail = new ArrayList<Playlist>();
        ArrayList<String> playlistNames = new ArrayList<String>();
        try {
            String query = "SELECT " + TablePlaylist.PLAYLIST_NAME + " FROM " + TablePlaylist.TABLE + " WHERE " + TablePlaylist.PLAYLIST_NAME + " LIKE '" + search + "'";
            String songsQuery = "SELECT * FROM " + TablePlaylist.TABLE + " WHERE " + TablePlaylist.PLAYLIST_NAME + " = ";

            // A distinct query on the name column only, with the search text wrapped in % signs so
            // that it matches anywhere in the name. For example, "mix" matches "Road Mix 2".
            Cursor cursor = db.query(true, TablePlaylist.TABLE, new String[]{TablePlaylist.PLAYLIST_NAME}, TablePlaylist.PLAYLIST_NAME + " LIKE ?", new String[]{"%" + search + "%"}, null, null, null, null);
            if (null != cursor && cursor.getCount() > 0) {
                Log.i("Playlist Search ", "cursor count " + cursor.getCount());
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String plName = cursor.getString(cursor.getColumnIndex(TablePlaylist.PLAYLIST_NAME));
                    if (!playlistNames.contains(plName)) {
                        playlistNames.add(plName);
                        Playlist pl = new Playlist(0, plName);
                        String sQuery = songsQuery + " ? ";
                        Cursor songsCursor = db.rawQuery(sQuery, new String[]{String.valueOf(plName)});
                        if (null != songsCursor && songsCursor.getCount() > 0) {
                            songsCursor.moveToFirst();
                            while (!songsCursor.isAfterLast()) {
                                long id = songsCursor.getLong(songsCursor.getColumnIndex(TablePlaylist.SONG_ID));
                                // The description is read from each song row of that playlist, so
                                // the value from the last row read is the one kept.
                                String description = songsCursor.getString(songsCursor.getColumnIndex(TablePlaylist.PLAYLIST_DESCRIPTION));
                                pl.setDescription(description);
                                if (id != -1) {
                                    pl.add(id);
                                    pl.addCounter(songsCursor.getLong(songsCursor.getColumnIndex(TablePlaylist.SONG_COUNT)));
                                }

                                songsCursor.moveToNext();
                            }
                        }
                        songsCursor.close();
                        playlistDetail.add(pl);
                    }
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } catch (Exception e) {

        }
        return playlistDetail;
    }

    //get songs list from playlist_name
    public Playlist getPlaylistByName(String plName) {
        Playlist playlist = new Playlist(0, plName);
        try {
            // Sorting by song_count returns songs in their stored order, so the marker row at -1
            // comes first and only sets the description. If the name has no rows, the result holds
            // just the name.
            String query = "SELECT * FROM " + TablePlaylist.TABLE + " WHERE " + TablePlaylist.PLAYLIST_NAME + " = ? ORDER BY " + TablePlaylist.SONG_COUNT + " ASC";
            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(plName)});
            if (null != cursor && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    long id = cursor.getLong(cursor.getColumnIndex(TablePlaylist.SONG_ID));
                    String description = cursor.getString(cursor.getColumnIndex(TablePlaylist.PLAYLIST_DESCRIPTION));
                    playlist.setDescription(description);
                    if (id != -1) {
                        playlist.add(id);
                        playlist.addCounter(cursor.getLong(cursor.getColumnIndex(TablePlaylist.SONG_COUNT)));
                    }
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception e) {

        }

        return playlist;
    }

    public ArrayList<Long> getPlaylistSongsList(String plName) {
        ArrayList<Long> playlistSongs = new ArrayList<Long>();
        try {
            // Rows with position -1 are marker rows and are left out. There is no ORDER BY, so the
            // ids come in whatever order SQLite returns them, and setPlaylist uses only the size
            // of this list.
            String query = "Select " + TablePlaylist.SONG_ID + " FROM " + TablePlaylist.TABLE + " WHERE " + TablePlaylist.PLAYLIST_NAME + " = ? AND " + TablePlaylist.SONG_COUNT + " != -1";
            Cursor c = db.rawQuery(query, new String[]{String.valueOf(plName)});
            if (null != c && c.getCount() > 0) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    playlistSongs.add(c.getLong(c.getColumnIndex(TablePlaylist.SONG_ID)));
                    c.moveToNext();
                }
            }
            c.close();
        } catch (Exception e) {

        }
        return playlistSongs;
    }


    public boolean deletePlaylist(String plName) {
        boolean isPlaylistDeleted = false;
        try {
            // Deletes every row with the name, marker included, so isPlaylistExists returns false
            // for it afterwards.
            int rows = db.delete(TablePlaylist.TABLE, TablePlaylist.PLAYLIST_NAME + " = ?", new String[]{String.valueOf(plName)});
            if (rows > 0) {
                isPlaylistDeleted = true;
            } else {
                isPlaylistDeleted = false;
            }
        } catch (Exception e) {
            isPlaylistDeleted = false;
        }
        return isPlaylistDeleted;
    }

    /**
     * Removes all copies of the song from this playlist. The songs after it move up one, so
     * song_count stays the row index that a drag writes.
     */
    public boolean deletePlaylistSong(String plName, long songId) {
        boolean isSongDeleted = false;
        try {
            // The shift has to run before the delete, because the subquery needs the removed
            // song's row in order to read its position. For example, with A at 0, B at 1 and C at
            // 2, removing B moves C to 1. If the song is absent, the subquery yields NULL, the
            // comparison is never true and nothing moves.
            db.execSQL("UPDATE " + TablePlaylist.TABLE + " SET " + TablePlaylist.SONG_COUNT + " = " + TablePlaylist.SONG_COUNT + " - 1 WHERE " + TablePlaylist.PLAYLIST_NAME + " = ? AND " + TablePlaylist.SONG_COUNT + " > (SELECT " + TablePlaylist.SONG_COUNT + " FROM " + TablePlaylist.TABLE + " WHERE " + TablePlaylist.PLAYLIST_NAME + " = ? AND " + TablePlaylist.SONG_ID + " = ?)", new Object[]{plName, plName, songId});
            // Deletes every row of that song id in this playlist; the boolean result reflects only
            // this delete, not the shift above.
            int rows = db.delete(TablePlaylist.TABLE, TablePlaylist.SONG_ID + " = ? AND " + TablePlaylist.PLAYLIST_NAME + " = ?", new String[]{String.valueOf(songId), plName});
            if (rows > 0) {
                isSongDeleted = true;
            } else {
                isSongDeleted = false;
            }
        } catch (Exception e) {
            isSongDeleted = false;
        }
        return isSongDeleted;
    }


    public boolean renamePlaylist(String oldPlName, String newPlName) {
        boolean isPlaylistRenamed = false;
        try {
            ContentValues values = new ContentValues();
            values.put(TablePlaylist.PLAYLIST_NAME, newPlName);
            // Renames every row of the playlist, marker included; returns false when no row has
            // the old name.
            int rowsUpdated = db.update(TablePlaylist.TABLE, values, TablePlaylist.PLAYLIST_NAME + " = ?", new String[]{oldPlName});
            if (rowsUpdated > 0) {
                isPlaylistRenamed = true;
            }
        } catch (Exception e) {
            isPlaylistRenamed = false;
        }
        return isPlaylistRenamed;
    }


    //////////////////////////////////// !normal Playlist related functions //////////////////////////////////////////////////////

    //////////////////////////////////// Favourite related functions //////////////////////////////////////////////////////
    /* add Song to Favourite table */
    public void setFavourite(Song song, int songPosition) {
        try {
            ContentValues values = new ContentValues();
            values.put(TableFavourite.SONG_ID, song.getId());
            values.put(TableFavourite.SONG_PATH, song.getFilePath());
            values.put(TableFavourite.SONG_POS, songPosition);
            values.put(TableFavourite.TITLE, song.getTitle());
            values.put(TableFavourite.ALBUM, song.getAlbum());
            values.put(TableFavourite.ARTIST, song.getArtist());
            values.put(TableFavourite.ARTWORK, song.getAlbumArtUri().toString());
            values.put(TableFavourite.MEDIATYPE, song.getMediaType());
            // A song that is already a favourite breaks the primary key, and the exception is
            // swallowed, so the caller gets no signal. Any other failure is swallowed the same
            // way.
            db.insertOrThrow(TableFavourite.TABLE, null, values);

        } catch (Exception e) {
        }
    }

    public boolean isFavourite(long songId) {
        // The song id is written straight into the SQL text, and an existing row of that id means
        // the song is a favourite.
        String sql = "SELECT * FROM " + TableFavourite.TABLE + " where "
                + TableFavourite.SONG_ID + "=" + songId;
        Cursor cursor = null;
        boolean isFavourite = false;
        try {
            cursor = db.rawQuery(sql, null);
            if (cursor.getCount() > 0) {
                Log.i(context.getClass().getSimpleName(), " Cursor count " + cursor.getCount());
                isFavourite = true;
            }
        } catch (Exception e) {
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return isFavourite;
    }

    public boolean removeFavourite(long songId) {
        boolean isSoundRemoved = false;
        try {
            isFavourite(songId);
            // The delete by song id decides the result: true only if a row was removed.
            int rows = db.delete(TableFavourite.TABLE, TableFavourite.SONG_ID + " = ?", new String[]{String.valueOf(songId)});
            if (rows > 0) {
                isSoundRemoved = true;
            } else {
                isSoundRemoved = false;
            }
        } catch (Exception e) {
            isSoundRemoved = false;
        }
        return isSoundRemoved;
    }
    //////////////////////////////////// !Favourite related functions //////////////////////////////////////////////////////


    //////////////////////////////////// Last added related functions //////////////////////////////////////////////////////
    public boolean insertIntoLastAddedSongsPlaylist(long songID, long date) {
        boolean isPlaylistUpdated = false;
        try {
            ContentValues values = new ContentValues();
            // song_id is this table's primary key, so adding the same song again throws and the
            // method returns false.
            values.put(TableLastAdded.PLAYLIST_NAME, PLAYLIST_LAST_ADDED);
            values.put(TableLastAdded.SONG_ID, songID);
            values.put(TableLastAdded.SONG_DATE, date);

            long isInserted = db.insertOrThrow(TableLastAdded.TABLE, null, values);
            if (isInserted != -1) {
                isPlaylistUpdated = true;
            }

        } catch (Exception e) {
            isPlaylistUpdated = false;
        }
        return isPlaylistUpdated;
    }

    /**
     * Counts rows by loading the whole table into a cursor.
     */
    public int getLastAddedSongsPlaylistCount() {
        int count = 0;
        try {
            String query = "SELECT * FROM " + TableLastAdded.TABLE;
            Cursor cursor = db.rawQuery(query, null);

            if (null != cursor) {
                count = cursor.getCount();
                cursor.close();
            }
        } catch (Exception e) {

        }

        return count;
    }

    public void deleteAllLastAddedSong() {
        try {
            String query = "DELETE FROM " + TableLastAdded.TABLE;
            db.execSQL(query);
        } catch (Exception e) {

        }
    }

    public Playlist getLastAddedSongsPlaylist() {
        // Returns the newest 50 songs by their stored date, newest first.
        String query = "SELECT * FROM " + TableLastAdded.TABLE + " ORDER BY " + TableLastAdded.SONG_DATE + " DESC Limit 50";
        // The playlist is named with the column-name constant, not with the value stored in the
        // rows.
        Playlist pl = new Playlist(0, TableLastAdded.PLAYLIST_NAME);
        try {
            Cursor cursor = db.rawQuery(query, null);
            if (null != cursor && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    long id = cursor.getLong(cursor.getColumnIndex(TableLastAdded.SONG_ID));
                    long date = cursor.getLong(cursor.getColumnIndex(TableLastAdded.SONG_DATE));
                    pl.add(id);
                    Log.i("DATABASE", "id" + id + "==Date" + date);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception e) {

        }
        return pl;
    }
    //////////////////////////////////// !Last added related functions //////////////////////////////////////////////////////


    //////////////////////////////////// Recently Played related functions //////////////////////////////////////////////////////
    public synchronized boolean removeRecentSong(long songId) {
        boolean isSongRemoved = false;
        try {
            // Synchronized with the other recent-list methods, so the trimming in
            // insertIntoRecentSongsPlaylist can call it while holding the same lock.
            int rows = db.delete(TableRecentPlayed.TABLE, TableRecentPlayed.SONG_ID + " = ?", new String[]{String.valueOf(songId)});
            if (rows > 0) {
                isSongRemoved = true;
            } else {
                isSongRemoved = false;
            }
        } catch (Exception e) {
            isSongRemoved = false;
        }
        return isSongRemoved;
    }


    public synchronized boolean insertIntoRecentSongsPlaylist(long songID) {
        boolean isPlaylistUpdated = false;
        // A song that is already in the list is not inserted again, so it keeps its first row; the
        // method then returns false and the trimming step is skipped.
        if (!isInRecentPlaylist(songID)) {
            try {
                ContentValues values = new ContentValues();
                values.put(TableRecentPlayed.PLAYLIST_NAME, PLAYLIST_RECENTLY_PLAYED);
                values.put(TableRecentPlayed.SONG_ID, songID);

                long isInserted = db.insertOrThrow(TableRecentPlayed.TABLE, null, values);
                if (isInserted != -1) {
                    isPlaylistUpdated = true;
                }
            } catch (Exception e) {
                isPlaylistUpdated = false;
            }

            /** allow only 50 songs in recent list */
            int count = getRecentSongsPlaylistCount();
            // Keeps at most 50 rows by removing the first diff ids in the order
            // getRecentlyPlayedSongsPlaylist returns them. For example, 52 rows give diff 2, so
            // two ids are removed. Since each call adds at most one row, the count is normally 51
            // and diff is 1.
            if (count > 50) {
                int diff = count - 50;
                Playlist pl = getRecentlyPlayedSongsPlaylist();
                for (int i = 0; i < diff; i++) {
                    long oldestSongId = pl.getSongIds().get(i);
                    removeRecentSong(oldestSongId);
                }
            }
        }
        return isPlaylistUpdated;
    }


    public synchronized boolean isInRecentPlaylist(long songID) {
        boolean isInRecentPlaylist = false;
        // The song id is written straight into the SQL text; the result is true when any row
        // matches.
        String sql = "SELECT * FROM " + TableRecentPlayed.TABLE + " where "
                + TableRecentPlayed.SONG_ID + " = " + songID;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            isInRecentPlaylist = cursor.getCount() > 0;
        } catch (Exception e) {
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return isInRecentPlaylist;
    }

    public int getRecentSongsPlaylistCount() {
        int count = 0;
        try {
            // Counts by loading every row; insertIntoRecentSongsPlaylist compares this count to
            // 50.
            String query = "SELECT * FROM " + TableRecentPlayed.TABLE;
            Cursor cursor = db.rawQuery(query, null);
            if (null != cursor) {
                count = cursor.getCount();
                cursor.close();
            }
        } catch (Exception e) {

        }
        return count;
    }

    public void deleteAllRecentSong() {
        try {
            String query = "DELETE FROM " + TableRecentPlayed.TABLE;
            db.execSQL(query);

        } catch (Exception e) {

        }
    }

    public Playlist getRecentlyPlayedSongsPlaylist() {
        // Has no ORDER BY, so the ids come in SQLite's row order, and the trimming step treats the
        // first ones as the oldest.
        String query = "SELECT * FROM " + TableRecentPlayed.TABLE;
        Playlist pl = new Playlist(0, TableRecentPlayed.PLAYLIST_NAME);
        try {
            Cursor cursor = db.rawQuery(query, null);
            if (null != cursor && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    long id = cursor.getLong(cursor.getColumnIndex(TableRecentPlayed.SONG_ID));
                    pl.add(id);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception e) {

        }
        return pl;
    }

    public boolean deleteRecentlyPlayedSong(long songId) {
        boolean isSongDeleted = false;
        try {
            // Same delete as removeRecentSong, but not synchronized.
            int rows = db.delete(TableRecentPlayed.TABLE, TableRecentPlayed.SONG_ID + " = ? ", new String[]{String.valueOf(songId)});

            if (rows > 0) {
                isSongDeleted = true;
            } else {
                isSongDeleted = false;
            }
        } catch (Exception e) {
            isSongDeleted = false;
        }
        return isSongDeleted;
    }
    //////////////////////////////////// !Recently Played related functions //////////////////////////////////////////////////////

    public boolean updateDragPlaylist(String playlistName, int songFrom, int songTo, long songIdFrom, long songIdTo) {
        // Writes the two given positions onto the two given songs in the named playlist. For
        // example, ("Mix", 1, 0, 7, 4) gives song 7 position 1 and song 4 position 0. Each update
        // matches every row of that id in the playlist.
        try {
            Log.i("updatePlaylist", "updateDragPlaylist value of songFromId: " + songIdFrom + " value of songFrom: " + songFrom);
            Log.i("updatePlaylist", "updateDragPlaylist value of songToId::  " + songIdTo + "  value of songTo:: " + songTo);
            String updateFrom = "UPDATE " + TablePlaylist.TABLE + " SET " + TablePlaylist.SONG_COUNT + " = " + songFrom + " WHERE " + TablePlaylist.SONG_ID + " = " + songIdFrom + " AND " + TablePlaylist.PLAYLIST_NAME + " = ?";
            Log.i("updatePlaylist", "updateFrom = " + updateFrom);
            db.execSQL(updateFrom, new Object[]{String.valueOf(playlistName)});
            // printPlayListData has no catch of its own, so a failure while logging lands in the
            // catch below and reports the drag as failed.
            printPlayListData(playlistName);

            String updateTo = "UPDATE " + TablePlaylist.TABLE + " SET " + TablePlaylist.SONG_COUNT + " = " + songTo + " WHERE " + TablePlaylist.SONG_ID + " = " + songIdTo + " AND " + TablePlaylist.PLAYLIST_NAME + " = ?";
            Log.i("updatePlaylist", "updateTo = " + updateTo);
            db.execSQL(updateTo, new Object[]{String.valueOf(playlistName)});
            printPlayListData(playlistName);

            // The outcome is both stored in the MainActivity static flag and returned.
            MainActivity.mIsPlaylistUpdated = true;
        } catch (Exception e) {
            MainActivity.mIsPlaylistUpdated = false;
            Log.e(Database.class.getSimpleName(), "Exception during updatePlaylist : " + e.getMessage());
        }
        return MainActivity.mIsPlaylistUpdated;
    }

    /**
     * Logs each song id with its position, skipping marker rows; an exception from the query goes
     * up to the caller.
     */
    public void printPlayListData(String playListName) {
        String queryTo = "SELECT * FROM " + TablePlaylist.TABLE + " WHERE " + TablePlaylist.PLAYLIST_NAME + " = ?";
        Cursor cursorTo = db.rawQuery(queryTo, new String[]{String.valueOf(playListName)});
        if (cursorTo.getCount() > 0) {
            cursorTo.moveToFirst();
            Log.i("printPlayListData", playListName);
            while (!cursorTo.isAfterLast()) {
                long id = cursorTo.getLong(cursorTo.getColumnIndex(TablePlaylist.SONG_ID));
                if (id != -1) {
                    String concat = id + " / " + cursorTo.getLong(cursorTo.getColumnIndex(TablePlaylist.SONG_COUNT));
                    Log.i("printPlayListData", concat);
                }
                cursorTo.moveToNext();
            }
        }
        cursorTo.close();
    }


    public boolean updatePlaylistNameDescription(String playlistNameOld, String playlistNameNew, String playlistDescription) {
        // Stays true unless the update or the logging after it throws.
        boolean flag = true;
        try {
            Log.i("updatePlaylistNameDescription", "playlistNameOld : " + playlistNameOld + " playlistNameNew : " + playlistNameNew + " playlistDescription : " + playlistDescription);
            // One statement changes the name and description on every row of the playlist, marker
            // included.
            String updateFrom = "UPDATE " + TablePlaylist.TABLE + " SET " + TablePlaylist.PLAYLIST_NAME + " = ? , " + TablePlaylist.PLAYLIST_DESCRIPTION + " = ? WHERE " + TablePlaylist.PLAYLIST_NAME + " = ?";
            Log.i("updatePlaylistNameDescription", "updatePlaylistNameDescription = " + updateFrom);
            db.execSQL(updateFrom, new Object[]{String.valueOf(playlistNameNew), String.valueOf(playlistDescription), String.valueOf(playlistNameOld)});
            // Logs under the new name, because the old name no longer matches any row.
            printPlayListData(playlistNameNew);
            MainActivity.mIsPlaylistUpdated = true;
        } catch (Exception e) {
            MainActivity.mIsPlaylistUpdated = false;
            Log.e(Database.class.getSimpleName(), "Exception during updatePlaylist : " + e.getMessage());
            flag = false;
        }
        return flag;
    }

    /**
     * Static Inner Class takes Care of Creation of database
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * Uses the fixed file name and DATABASE_VERSION; the file is opened lazily by
         * getWritableDatabase.
         */
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * SQLiteOpenHelper calls this only when the database file has no schema yet, so all four
         * tables are created together on first open.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {

            /** create favourite table */
            db.execSQL(FAVOURITE_TABLE);

            /** create playlist table */
            db.execSQL(TablePlaylist.CREATE_TABLE);

            /** create LastAdded songs table */
            db.execSQL(TableLastAdded.CREATE_TABLE);

            /** create RecentlyPlayed songs table */
            db.execSQL(TableRecentPlayed.CREATE_TABLE);

        }

        /**
         * Empty, so a version change neither alters nor drops any table.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}

/*
 * Names the recently played table and its columns and builds its create statement, with one row
 * per played song.
 */
package in.zalnetec.player.database;

public class TableRecentPlayed {

    public static final String TABLE = "playlist_recent";
    public static final String SONG_ID = "song_id";
    public static final String PLAYLIST_NAME = "RecentlyPlayedSong";

    /**
     * Nothing in the schema prevents duplicates; Database checks isInRecentPlaylist before each
     * insert.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + PLAYLIST_NAME + " TEXT, " + SONG_ID + " INTEGER);";
}

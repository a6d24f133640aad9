/*
 * Names the last-added table and its columns and builds its create statement, with one row per
 * song and the date used for ordering.
 */
package in.zalnetec.player.database;

public class TableLastAdded {

    public static final String TABLE = "playlist_last_added";
    public static final String SONG_ID = "song_id";
    /**
     * This is a column name; Database stores the value "lastadded" in it.
     */
    public static final String PLAYLIST_NAME = "LastAddedSongs";
    public static final String SONG_DATE = "song_date";

    /**
     * song_id is the primary key, so each song can appear only once.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + " (" + PLAYLIST_NAME + " TEXT, " + SONG_ID + " INTEGER PRIMARY KEY, " + SONG_DATE + " INTEGER);";
}

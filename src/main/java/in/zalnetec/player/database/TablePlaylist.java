/*
 * Names the playlist table and its columns and builds its create statement, where each row links
 * one song id to a named playlist.
 */
package in.zalnetec.player.database;

public class TablePlaylist {

    public static final String TABLE = "playlist";
    public static final String PLAYLIST_NAME = "playlist_name";
    public static final String PLAYLIST_DESCRIPTION = "playlist_description";
    public static final String SONG_ID = "song_id";
    /**
     * Holds the song's position in its playlist, or -1 on the row that marks an empty playlist.
     */
    public static final String SONG_COUNT = "song_count";

    /**
     * There is no unique constraint on name and song id, so the same song can appear twice in a
     * playlist.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + PLAYLIST_NAME + " TEXT, " + PLAYLIST_DESCRIPTION + " TEXT, " + SONG_COUNT + " INTEGER, " + SONG_ID + " INTEGER);";

}

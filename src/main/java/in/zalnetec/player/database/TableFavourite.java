/*
 * Names the columns of the favourite table that Database uses when inserting and querying
 * favourites. The table itself is created from Database's own create statement, not from a
 * statement in this class.
 */
package in.zalnetec.player.database;

public class TableFavourite {

    public static final String TABLE = "favourite";
    public static final String SONG_ID = "song_id";
    public static final String SONG_PATH = "song_path";
    public static final String SONG_POS = "song_position";
    public static final String ALBUM = "album";
    public static final String ARTIST = "artist";
    public static final String TITLE = "title";
    public static final String ARTWORK = "artwork";
    /**
     * cardContentsId and itemId are created by the favourite create statement but are not written
     * by setFavourite.
     */
    public static final String CARDCONTENTSID = "cardContentsId";
    public static final String ITEMID = "itemId";
    public static final String MEDIATYPE = "mediatype";
    /**
     * No column with this name, or with the names below, is created by the favourite create
     * statement.
     */
    public static final String SERIALNO = "serialNo";
    public static final String COVERIMAGEURL = "coverImageURL";
    public static final String DOWNLOADSTARTDATE = "downloadStartDate";
    public static final String DOWNLOADENDDATE = "downloadEndDate";
    public static final String DL_LIMIT_TIMES = "dl_limit_times";
    public static final String DL_FLG = "dl_flg";
    public static final String DL_REMAIN_TIMES = "dl_remain_times";
}

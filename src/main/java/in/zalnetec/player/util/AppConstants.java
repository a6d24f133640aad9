/*
 * Collects string keys and names used across the app, such as preference file and key names,
 * dotted action strings, and method and class names held as text, plus one integer height.
 */
package in.zalnetec.player.util;

/**
 * Fields of an interface are implicitly public static final, so these are compile-time constants
 * that javac inlines into referencing classes, and changing a value means recompiling those
 * classes.
 */
public interface AppConstants {

    /**
     * Every string constant sits in this one declaration, separated by commas, and only the last
     * entry ends with the semicolon, so a new entry goes in with a trailing comma anywhere before
     * that last one; the blank lines and comment inside are only layout.
     */
    String PREFERENCES_FILE = "my_app_settings",
        THEME_COLOR = "themeColor",
        STATUS_COLOR = "statusColor",
        SECONDARY_COLOR = "secondaryColor",
        USER_PREFERENCE_KEY = "music_player_user_pref",
        SHOW_GESTURE_CONTROL = "show_gesture_control",
        ALBUM_TITLE = "albumTitle",
        ALBUM_ART_URI = "albumArtUri",
        ARTIST_NAME = "artistName",
        IN_ZALNETEC_PLAYER_HIDE_LIST = "in.zalnetec.player.HIDE_LIST",
        IN_ZALNETEC_PLAYER_MUSIC_AUTO_OFF = "in.zalnetec.player.MUSIC_AUTO_OFF",
        SLEEP_TIMER = "sleepTimer",
        IN_ZALNETEC_PLAYER_GESTURE = "in.zalnetec.player.GESTURE",
        ACTION = "action",
        PREVIOUS = "previous",
        TOGGLE_PAUSE = "togglePause",
        SKIP = "skip",
        IN_ZALNETEC_PLAYER_RESCAN_SONGS = "in.zalnetec.player.RESCAN_SONGS",
        IN_ZALNETEC_PLAYER_INIT_EQUALIZER = "in.zalnetec.player.INIT_EQUALIZER",
        EQUALIZER_PRESET = "equalizer_preset",
        IN_ZALNETEC_PLAYER_THEME_CHANGED = "in.zalnetec.player.THEME_CHANGED",
        MILLI_SECONDS = "milliseconds",
        ISINPLAYLIST = "ISINPLAYLIST",
        PLAY_U_TTF = "PlayU.ttf",
        GENRES = "genres",
        IMG_LIST = "imgList",
        CLEAR = "clear",
        APPLY = "apply",
        EDIT_METADATA = "editMetadata",
        AUDIO = "AUDIO",
        VIDEO = "VIDEO",

        //settings titles for preferences
        PREF_CLEAR_BLACKLIST = "prefClearBlacklist",
        PREF_DOWNLOAD_SCROBBLER = "prefDownloadScrobbler",
        PREF_DELETE_ARTWORK = "prefDeleteArtwork",
        PREF_CLEAR_WHITELIST = "prefClearWhitelist",
        PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned",

    STATE_SELECTED_POSITION = "selected_navigation_drawer_position",

        I_DROID = "zalneTec",
        TAB_TYPE = "tabType",
        SEARCH_STRING = "search_string",
        SEARCH_SONG = "search_song",
        SEARCH_ALBUM = "search_album",
        SEARCH_ARTIST = "search_artist",
        DATA="data", SET_PLAYBACK_STATE = "setPlaybackState", PUT_LONG = "putLong",
        ANDROID_MEDIA_REMOTE_CONTROL_CLIENT = "android.media.RemoteControlClient",
        PUT_STRING = "putString", PUT_BITMAP = "putBitmap",
        SELECTED_ITEM = "selectedItem",
        SHOW_GESTURE_BRIGHTNESS_CONTROL = "show_gesture_brightness_control",

    SHOW_GESTURE_POS_X = "show_gesture_pos_x",
        SHOW_GESTURE_POS_Y = "show_gesture_pos_y";

    /**
     * Carries no unit; the code that uses it decides how it is converted for layout.
     */
    int BOTTOM_PLAYER_HEIGHT = 65;
}

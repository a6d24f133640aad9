/*
 * Plain holder for one artist card's title, description and drawable resource id. The constants
 * give sample text and the grey note icon that ArtistFragment.createList uses for placeholder
 * items.
 */
package in.zalnetec.player.adapters.artist;

import in.zalnetec.player.R;

/**
 * @This is {@link ArtistInfo} class for holding artist items.
 */
public class ArtistInfo {

    public static final String SONG_TITLE_PREFIX = "This is sample song title This is sample song title";

    public static final String SONG_DESCRIPTION_PREFIX = "This is sample song description. This is sample song description. This is sample song description.";

    public String strSongTile;

    public String strSongDescription;

    public int imgProfilePic;

    public static int IMAGE_PROFILE_PIC = R.drawable.ic_music_note_grey;

}

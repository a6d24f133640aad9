/*
 * Two entries for a detail menu: albums and songs.
 */
package in.zalnetec.player.enums;

public enum DetailMenuItems {
    ALBUMS,
    SONGS
}

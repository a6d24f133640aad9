/*
 * Holds the metadata of one media item, all given to the constructor. Afterwards only the title,
 * artist and album text can change, while the id, duration, path, media type and art Uri stay
 * fixed. Unlike Playlist, it does not implement Serializable.
 */
package in.zalnetec.player.datamodel;

import android.net.Uri;

/**
 * One audio or video item of the device's media library. The media type is one of the
 * AppConstants.AUDIO / AppConstants.VIDEO constants.
 */
public class Song {

    /**
     * Identifies the item; Player compares these ids to find repeated songs in the now playing
     * list.
     */
    private long id;
    private String title;
    private String artist;
    private String album;
    private long duration;
    private String filePath;
    private String mediaType;
    /**
     * Stored as given; nothing here checks that the art behind the Uri exists.
     */
    private Uri albumArtUri;

    public Song(long id, String title, String artist, String album, long duration, String filePath,
                String mediaType, Uri albumArtUri) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.duration = duration;
        this.filePath = filePath;
        this.mediaType = mediaType;
        this.albumArtUri = albumArtUri;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    /** Milliseconds. */
    public long getDuration() {
        return duration;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getMediaType() {
        return mediaType;
    }

    public Uri getAlbumArtUri() {
        return albumArtUri;
    }
}

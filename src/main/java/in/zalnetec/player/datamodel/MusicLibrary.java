/*
 * Keeps the device's audio, video and genre lists as read from MediaStore, and answers lookups by
 * album, artist, genre, id and file path from them in memory. scanSongs must run before any lookup
 * has data. It builds all three lists first and assigns the fields only at the end, recording each
 * scanned item with the Database. Album and artist lists are derived on each call by grouping the
 * audio songs. The file path lookups return one entry per name asked.
 */
package in.zalnetec.player.datamodel;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import in.zalnetec.player.database.Database;
import in.zalnetec.player.util.AppConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The device's music and video library, read from MediaStore by scanSongs. Every getter returns a
 * new list over the same Song objects, so callers may shuffle or clear what they get.
 */
public class MusicLibrary {

    /** Extensions with their leading dot, as the folder browser looks them up. */
    public Set<String> audioFileTypes = new HashSet<>(Arrays.asList(".mp3", ".m4a", ".aac", ".ogg", ".oga", ".wav", ".flac", ".amr", ".mid", ".wma", ".opus"));
    /**
     * Also with their leading dot.
     */
    public Set<String> videoFileTypes = new HashSet<>(Arrays.asList(".mp4", ".m4v", ".3gp", ".mkv", ".webm", ".avi", ".ts"));
    /** Extensions without the dot, as AudioFilter looks them up. */
    public Set<String> mediaFileTypes = new HashSet<>();

    /**
     * Audio only, sorted by title as queried; public, so callers can also read it without copying.
     */
    public ArrayList<Song> songs = new ArrayList<>();
    private ArrayList<Song> videoSongs = new ArrayList<>();
    /**
     * Genre name to its audio songs, in name order from the query.
     */
    private Map<String, ArrayList<Song>> genres = new LinkedHashMap<>();

    public MusicLibrary() {
        // substring(1) drops the dot, so ".mp3" becomes "mp3".
        for (String type : audioFileTypes) mediaFileTypes.add(type.substring(1));
        for (String type : videoFileTypes) mediaFileTypes.add(type.substring(1));
    }

    /**
     * Reads audio, video and genres of the volume, then swaps the new lists in and records every
     * item in the last added playlist.
     */
    public void scanSongs(Context context, String volume, Database database) {
        ArrayList<Song> audio = query(context, MediaStore.Audio.Media.getContentUri(volume),
                MediaStore.Audio.Media.IS_MUSIC + " != 0", AppConstants.AUDIO, database);
        ArrayList<Song> video = query(context, MediaStore.Video.Media.getContentUri(volume),
                null, AppConstants.VIDEO, database);
        // Genres are matched against the new audio list, so members that are not music are
        // dropped, and a genre left empty is not kept.
        Map<String, ArrayList<Song>> byGenre = new LinkedHashMap<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Genres.getContentUri(volume),
                new String[]{MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME}, null, null,
                MediaStore.Audio.Genres.NAME);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(1);
                // Genres without a name are skipped.
                if (name == null) continue;
                Cursor members = context.getContentResolver().query(
                        MediaStore.Audio.Genres.Members.getContentUri(volume, cursor.getLong(0)),
                        new String[]{MediaStore.Audio.Genres.Members.AUDIO_ID}, null, null, null);
                ArrayList<Song> list = new ArrayList<>();
                while (members != null && members.moveToNext()) {
                    Song song = find(audio, members.getLong(0));
                    if (song != null) list.add(song);
                }
                // A null members cursor leaves the genre empty, so it is dropped.
                if (members != null) members.close();
                if (!list.isEmpty()) byGenre.put(name, list);
            }
            cursor.close();
        }
        // The old lists stay in use until all three new ones are built.
        songs = audio;
        videoSongs = video;
        genres = byGenre;
    }

    private ArrayList<Song> query(Context context, Uri uri, String selection, String mediaType, Database database) {
        ArrayList<Song> list = new ArrayList<>();
        boolean isAudio = mediaType == AppConstants.AUDIO;
        // The fifth column is the album id for audio and the item id again for video, so every
        // column index is the same for both kinds.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{
                MediaStore.MediaColumns._ID, MediaStore.MediaColumns.TITLE, MediaStore.Audio.AudioColumns.ARTIST,
                MediaStore.Audio.AudioColumns.ALBUM, isAudio ? MediaStore.Audio.AudioColumns.ALBUM_ID : MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DURATION, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_ADDED},
                selection, null, MediaStore.MediaColumns.TITLE);
        if (cursor == null) return list;
        while (cursor.moveToNext()) {
            long id = cursor.getLong(0);
            // Videos have no album art; their own item stands for it.
            Uri art = isAudio ? ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), cursor.getLong(4))
                    : ContentUris.withAppendedId(uri, id);
            list.add(new Song(id, text(cursor.getString(1)), text(cursor.getString(2)), text(cursor.getString(3)),
                    cursor.getLong(5), cursor.getString(6), mediaType, art));
            // Every scanned audio and video item is passed to the database with its date added.
            database.insertIntoLastAddedSongsPlaylist(id, cursor.getLong(7));
        }
        cursor.close();
        return list;
    }

    private static String text(String value) {
        // Title, artist and album are never null, so later equals calls on them cannot throw.
        return value == null ? "" : value;
    }

    /**
     * Linear search; the first song with the id wins.
     */
    private static Song find(List<Song> list, long id) {
        for (Song song : list) {
            if (song.getId() == id) return song;
        }
        return null;
    }

    /** Writes the song's edited title, artist and album back to MediaStore. */
    public void updateSongMetadata(Context context, Song song, String volume) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, song.getTitle());
        values.put(MediaStore.Audio.AudioColumns.ARTIST, song.getArtist());
        values.put(MediaStore.Audio.AudioColumns.ALBUM, song.getAlbum());
        // The item is addressed by its id under the video or audio table of its media type.
        Uri uri = song.getMediaType() == AppConstants.VIDEO ? MediaStore.Video.Media.getContentUri(volume)
                : MediaStore.Audio.Media.getContentUri(volume);
        try {
            context.getContentResolver().update(ContentUris.withAppendedId(uri, song.getId()), values, null, null);
        } catch (Exception e) {
            // Without write access to the item the edit stays in memory only.
        }
    }

    public ArrayList<Song> getSongs() {
        return new ArrayList<>(songs);
    }

    public ArrayList<Song> getVideoSongs() {
        return new ArrayList<>(videoSongs);
    }

    public ArrayList<String> getGenres() {
        return new ArrayList<>(genres.keySet());
    }

    public ArrayList<Song> getSongsByAlbum(String albumName) {
        ArrayList<Song> list = new ArrayList<>();
        for (Song song : songs) {
            // Exact, case-sensitive match on the album name.
            if (song.getAlbum().equals(albumName)) list.add(song);
        }
        return list;
    }

    public ArrayList<Object> getSongsByArtist(String artistName) {
        ArrayList<Object> list = new ArrayList<>();
        for (Song song : songs) {
            if (song.getArtist().equals(artistName)) list.add(song);
        }
        return list;
    }

    public ArrayList<Object> getSongByGenres(String genre) {
        ArrayList<Song> list = genres.get(genre);
        // An unknown genre gives an empty list.
        return list == null ? new ArrayList<>() : new ArrayList<Object>(list);
    }

    public ArrayList<AlbumInfo> getAlbums() {
        return albumsOf(songs);
    }

    public ArrayList<Object> getAlbumsByArtist(String artistName) {
        ArrayList<Song> list = new ArrayList<>();
        for (Object song : getSongsByArtist(artistName)) list.add((Song) song);
        return new ArrayList<Object>(albumsOf(list));
    }

    public ArrayList<Object> getAlbumsByGenre(String genre) {
        ArrayList<Song> list = genres.get(genre);
        return new ArrayList<Object>(albumsOf(list == null ? new ArrayList<Song>() : list));
    }

    /** One entry per album name, in the order the albums first appear, with the first song's art. */
    private static ArrayList<AlbumInfo> albumsOf(List<Song> list) {
        // Songs in albums X, Y, X give two entries, X with count 2 then Y with count 1, each with
        // its first song's artist and art.
        Map<String, AlbumInfo> albums = new LinkedHashMap<>();
        for (Song song : list) {
            AlbumInfo album = albums.get(song.getAlbum());
            if (album == null) {
                album = new AlbumInfo();
                album.albumName = song.getAlbum();
                album.albmArtist = song.getArtist();
                // Search shows albums through the artist cards, which read artistName.
                album.artistName = song.getArtist();
                album.artworkUri = song.getAlbumArtUri();
                albums.put(song.getAlbum(), album);
            }
            album.songsCount++;
        }
        return new ArrayList<>(albums.values());
    }

    public ArrayList<AlbumInfo> getArtists() {
        // Same grouping as albumsOf, keyed by artist: one entry per artist with the song count and
        // the first song's art.
        Map<String, AlbumInfo> artists = new LinkedHashMap<>();
        for (Song song : songs) {
            AlbumInfo artist = artists.get(song.getArtist());
            if (artist == null) {
                artist = new AlbumInfo();
                artist.artistName = song.getArtist();
                artist.artworkUri = song.getAlbumArtUri();
                artists.put(song.getArtist(), artist);
            }
            artist.songsCount++;
        }
        return new ArrayList<>(artists.values());
    }

    /** Audio or video song with that MediaStore id, or null. */
    public Song getSongById(long id) {
        Song song = find(songs, id);
        // Audio is searched before video.
        return song != null ? song : find(videoSongs, id);
    }

    /** Songs for the ids in their order; unknown ids are left out. */
    public ArrayList<Song> getSongById(ArrayList<Long> ids) {
        ArrayList<Song> list = new ArrayList<>();
        for (Long id : ids) {
            Song song = getSongById(id);
            if (song != null) list.add(song);
        }
        return list;
    }

    /** One entry per name, the audio song of dir/name or null, so row positions index the list. */
    public ArrayList<Song> getSongByFilePath(String dir, List<String> names) {
        return byFilePath(songs, dir, names);
    }

    public ArrayList<Song> getVideoSongByFilePath(String dir, List<String> names) {
        return byFilePath(videoSongs, dir, names);
    }

    /**
     * Each name costs a pass over the whole list; the last song whose path matches is kept, and a
     * name with no match adds null so positions still line up.
     */
    private static ArrayList<Song> byFilePath(List<Song> list, String dir, List<String> names) {
        ArrayList<Song> result = new ArrayList<>();
        for (String name : names) {
            String path = new File(dir, name).getAbsolutePath();
            Song found = null;
            for (Song song : list) {
                if (path.equals(song.getFilePath())) found = song;
            }
            result.add(found);
        }
        return result;
    }
}

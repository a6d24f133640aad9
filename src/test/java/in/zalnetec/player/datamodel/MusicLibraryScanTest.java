/*
 * Scans a fixed media list with the library scanner and checks the lists it builds, its lookups by
 * album, artist, genre, id and folder, and that an edited tag survives a rescan. Setup installs
 * the stub file as the media store, then sets Player.songs to null before calling
 * Player.initialize. It opens the database and empties last-added, then scans the external volume
 * once. Each test starts from that state.
 */
package in.zalnetec.player.datamodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;


import in.zalnetec.player.database.Database;
import in.zalnetec.player.host.MediaStoreProvider;
import in.zalnetec.player.notification.Player;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MusicLibraryScanTest {

    private Application app;
    private Database db;

    @Before
    public void scan() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MediaStoreProvider.install(app, "stubs/media.txt");
        Player.songs = null;
        Player.initialize(app);
        db = new Database(app);
        // The database is opened before last-added is emptied, so the later count of seven covers
        // only this scan.
        db.getSqliteDatabase();
        db.deleteAllLastAddedSong();
        Player.songs.scanSongs(app, "external", db);
    }

    @Test
    public void scanFillsTheListsAndLastAdded() {
        MusicLibrary library = Player.songs;
        assertEquals(5, library.getSongs().size());
        // Five songs plus two videos are seven entries, matching the last-added count below.
        assertEquals(2, library.getVideoSongs().size());
        assertEquals("VIDEO", library.getVideoSongs().get(0).getMediaType());
        assertEquals(2, library.getAlbums().size());
        assertEquals(2, library.getArtists().size());
        assertEquals(Arrays.asList("Pop", "Rock"), library.getGenres());
        assertEquals(3, library.getSongByGenres("Rock").size());
        assertEquals(2, library.getAlbumsByGenre("Rock").size());
        assertEquals(3, library.getSongsByAlbum("First Light").size());
        assertEquals(2, library.getSongsByArtist("The Lanterns").size());
        assertEquals(1, library.getAlbumsByArtist("The Lanterns").size());
        Song video = library.getVideoSongs().get(1);
        assertEquals(video, library.getSongById(video.getId()));
        assertEquals(7, db.getLastAddedSongsPlaylistCount());
        // Looked up with the playlist's id list, getSongById returns a list, here of seven songs.
        assertEquals(7, library.getSongById(db.getLastAddedSongsPlaylist().getSongIds()).size());
    }

    @Test
    public void folderListsLineUpWithTheNames() {
        Song song = Player.songs.getSongsByAlbum("Night Roads").get(0);
        java.io.File file = new java.io.File(song.getFilePath());
        // One result per name in order: "sub" matches no song in the folder and gives null at
        // index 0, while the file's own name gives its song at index 1.
        ArrayList<Song> list = Player.songs.getSongByFilePath(file.getParent(), Arrays.asList("sub", file.getName()));
        assertNull(list.get(0));
        assertEquals(song, list.get(1));
    }

    @Test
    public void editedTagsAreWrittenToMediaStore() {
        Song song = Player.songs.getSongs().get(0);
        song.setTitle("Renamed");
        song.setAlbum("Other Album");
        // The edit is written to the media store and read back by the rescan. Moving one song to a
        // new album raises the album count from two to three.
        Player.songs.updateSongMetadata(app, song, "external");
        Player.songs.scanSongs(app, "external", db);
        Song read = Player.songs.getSongById(song.getId());
        assertEquals("Renamed", read.getTitle());
        assertEquals(3, Player.songs.getAlbums().size());
    }
}

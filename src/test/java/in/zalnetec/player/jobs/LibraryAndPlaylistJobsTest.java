/*
 * Runs the library's album and artist menus and the playlists tab through MainActivity the way a
 * user taps them, then checks the playlist methods of Database directly. setUp starts the app with
 * the shared media list and empties every stored playlist and the recently played list, because
 * the database outlives each test in the same JVM. tab shows a pager page and finds its
 * RecyclerView by adapter class. row, tap, pick and the dialog helpers then act on the shown
 * views, and a clock step follows each so the work they post has run before the next assertion.
 */
package in.zalnetec.player.jobs;

import static in.zalnetec.player.jobs.JobsUi.*;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuItemImpl;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import in.zalnetec.player.MainActivity;
import in.zalnetec.player.R;
import in.zalnetec.player.adapters.AlbumAdapter;
import in.zalnetec.player.adapters.PlayListAdapter;
import in.zalnetec.player.adapters.SongAdapter;
import in.zalnetec.player.adapters.artist.ArtistAdapter;
import in.zalnetec.player.database.Database;
import in.zalnetec.player.datamodel.Playlist;
import in.zalnetec.player.datamodel.Song;
import in.zalnetec.player.host.AppHost;
import in.zalnetec.player.notification.Player;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 4 and 5 of issue 7 run as a user would: the Albums and Artists tabs' menus (play all, add to
 * a new or an existing playlist) and the Playlists tab (create, edit, delete); then the playlist
 * rules in Database that the playlist screen rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryAndPlaylistJobsTest {

    /**
     * Pager page indexes used by tab().
     */
    private static final int ALBUMS = 0, ARTISTS = 1, SONGS = 3, PLAYLISTS = 4;

    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private ViewPager pager;
    private Database db;

    @Before
    public void setUp() throws Exception {
        // A service left playing by an earlier test would start the new screen's position updates.
        Player.musicService = null;
        controller = AppHost.start(AppHost.mediaList(), null);
        main = controller.get();
        pager = (ViewPager) main.findViewById(R.id.pager);
        // music.db outlives a test in this JVM (Database keeps its helper statically).
        db = MainActivity.mDataBase;
        for (Playlist playlist : db.getAllPlaylist()) {
            db.deletePlaylist(playlist.getName());
        }
        db.deleteAllRecentSong();
        // Cleared so the drag test sees only the flag that updateDragPlaylist sets.
        MainActivity.mIsPlaylistUpdated = false;
    }

    // ---- job 4: Albums, Artists and Genres ----

    @Test
    public void albumAndArtistMenusPlayAllFromTheFirstSongAndAddToPlaylists() {
        // Morning Light plays first, so the album's Play below must switch songs: it starts from
        // the album's first song, not the one already playing.
        tap(row(tab(SONGS, SongAdapter.class), 2), R.id.item_layout_container);
        assertEquals("Morning Light", playing());

        RecyclerView albums = tab(ALBUMS, AlbumAdapter.class);
        tap(row(albums, 0), R.id.imgMoreOverflow);
        assertEquals(List.of("Play", "Add to playlist"), menu());
        pick(R.id.popup_play);
        assertEquals(List.of("Blue River", "Morning Light", "Open Road"), titles(Player.nowPlayingList));
        assertEquals("Blue River", playing());

        tap(row(albums, 1), R.id.imgMoreOverflow);
        pick(R.id.popup_add_to_playlist);
        // Night is new here, so the toast and its two songs come from this one step.
        createPlaylist("Night");
        assertEquals("Songs added to playlist", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Late Train", "Stone Bridge"), songsOf("Night"));

        RecyclerView artists = tab(ARTISTS, ArtistAdapter.class);
        tap(row(artists, 1), R.id.imgMoreOverflow);
        pick(R.id.popup_play);
        assertEquals(List.of("Late Train", "Stone Bridge"), titles(Player.nowPlayingList));
        assertEquals("Late Train", playing());
        tap(row(artists, 0), R.id.imgMoreOverflow);
        pick(R.id.popup_add_to_playlist);
        // With Night the only stored playlist, the dialog lists three rows and position 2 is
        // Night. The artist's three songs then join its two: 2 + 3 = 5.
        RecyclerView choices = dialogList();
        assertEquals(3, choices.getAdapter().getItemCount());
        tap(row(choices, 2), R.id.item_layout_container);
        assertEquals("Songs added to playlist", ShadowToast.getTextOfLatestToast());
        assertEquals(5, songsOf("Night").size());
    }

    @Test
    public void anAlbumPlayedFromItsMenuStaysQueuedWhenTheLibraryCloses() {
        tap(row(tab(ALBUMS, AlbumAdapter.class), 0), R.id.imgMoreOverflow);
        pick(R.id.popup_play);
        main.onBackPressed();
        // Closing the activity after Back must leave the album's queue in Player.nowPlayingList.
        controller.pause().stop().destroy();
        assertEquals(List.of("Blue River", "Morning Light", "Open Road"), titles(Player.nowPlayingList));
    }

    @Test
    public void theAddToPlaylistDialogsBuiltInRowsTakeNoSongsAfterAScroll() {
        // Twelve stored playlists, each holding song 4 (Stone Bridge), make the dialog 14 rows
        // long: the two built-in rows plus twelve.
        for (int i = 1; i <= 12; i++) {
            db.setPlaylist("List " + i, "", Player.songs.getSongs().get(4).getId());
        }
        tap(row(tab(ALBUMS, AlbumAdapter.class), 0), R.id.imgMoreOverflow);
        pick(R.id.popup_add_to_playlist);
        RecyclerView choices = dialogList();
        // Scrolling to the last row and back to the top means the tapped row is one shown after a
        // scroll, which is the case this test covers.
        choices.scrollToPosition(13);
        AppHost.step(100);
        choices.scrollToPosition(0);
        AppHost.step(100);
        tap(row(choices, 0), R.id.item_layout_container);
        // A built-in row takes no songs. The dialog stays open, and every stored playlist still
        // holds only Stone Bridge.
        assertTrue(dialog().isShowing());
        for (int i = 1; i <= 12; i++) {
            assertEquals(List.of("Stone Bridge"), songsOf("List " + i));
        }
    }

    // ---- job 5: Playlists ----

    @Test
    public void playlistsTabCreatesEditsAndDeletesAPlaylist() {
        RecyclerView playlists = tab(PLAYLISTS, PlayListAdapter.class);
        // Rows 0 and 1 are built in and stay even with no stored playlist; a created playlist
        // appears from position 2.
        assertEquals("Last added", text(row(playlists, 0), R.id.txtSongTile));
        assertEquals("7 songs", text(row(playlists, 0), R.id.txtSongDescription));
        assertEquals("Recently played", text(row(playlists, 1), R.id.txtSongTile));

        main.findViewById(R.id.fab).performClick();
        AppHost.step(200);
        // Confirming with an empty name keeps the dialog up and puts an error on the field instead
        // of creating a playlist.
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Name required", ((EditText) dialog().findViewById(R.id.edtPlaylistName)).getError().toString());
        name("Road");
        button(DialogInterface.BUTTON_POSITIVE);
        // The list is looked up again after the create, and every later row read goes through this
        // reference.
        playlists = list(pager, PlayListAdapter.class, 0);
        AppHost.step(200);
        assertEquals("Road", text(row(playlists, 2), R.id.txtSongTile));
        assertEquals("0 songs", text(row(playlists, 2), R.id.txtSongDescription));
        main.findViewById(R.id.fab).performClick();
        AppHost.step(200);
        // Names are matched without regard to case: "road" is refused, with a toast, while "Road"
        // exists.
        name("road");
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals("A playlist with this name already exists", ShadowToast.getTextOfLatestToast());

        tap(row(playlists, 2), R.id.imgMoreOverflow);
        assertEquals(List.of("Delete", "Edit playlist"), menu());
        // Edit opens a dialog with the same name field, so name() and the positive button rename
        // Road to Trip in the row and in the database.
        pick(R.id.action_edit_playlist);
        name("Trip");
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Trip", text(row(playlists, 2), R.id.txtSongTile));
        assertTrue(db.isPlaylistExists("Trip"));
        tap(row(playlists, 2), R.id.imgMoreOverflow);
        pick(R.id.popup_delete);
        // The positive button confirms the delete, leaving only the two built-in rows.
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, playlists.getAdapter().getItemCount());
        assertFalse(db.isPlaylistExists("Trip"));
    }

    /** The rules under the playlist screen: positions, reorder, removal, recently played. */
    @Test
    public void playlistRowsKeepTheirOrderThroughReorderAndRemoval() {
        // Songs 0 to 2 are added in that order, so Mix holds ids[0], ids[1], ids[2] at positions
        // 0, 1, 2.
        long[] ids = new long[3];
        for (int i = 0; i < 3; i++) {
            ids[i] = Player.songs.getSongs().get(i).getId();
            assertTrue(db.setPlaylist("Mix", "", ids[i]));
        }
        // updateDragPlaylist writes two rows' new positions (a drag writes each pair it moves)
        // and tells the tab.
        assertTrue(db.updateDragPlaylist("Mix", 0, 2, ids[2], ids[0]));
        assertTrue(MainActivity.mIsPlaylistUpdated);
        // Positions 0 and 2 traded songs, so [0,1,2] becomes [2,1,0] and the middle row is
        // untouched.
        assertEquals(List.of(ids[2], ids[1], ids[0]), db.getPlaylistByName("Mix").getSongIds());
        // Removing ids[0] keeps the other two in order with no gap: [2,1].
        assertTrue(db.deletePlaylistSong("Mix", ids[0]));
        assertEquals(List.of(ids[2], ids[1]), db.getPlaylistByName("Mix").getSongIds());
        // Renames Mix to Mix 2 and sets its description in one call; the row is then found under
        // the new name.
        assertTrue(db.updatePlaylistNameDescription("Mix", "Mix 2", "d"));
        assertEquals("d", db.getPlaylistByName("Mix 2").getDescription());

        assertTrue(db.insertIntoRecentSongsPlaylist(ids[1]));
        // A song already in recently played is not added twice: the second insert returns false
        // and the list keeps one id.
        assertFalse(db.insertIntoRecentSongsPlaylist(ids[1]));
        assertEquals(1, db.getRecentlyPlayedSongsPlaylist().getSongIds().size());
    }

    // ---- helpers ----

    /** Shows a tab of the library and returns its list. */
    private RecyclerView tab(int position, Class<?> adapter) {
        // Passing false turns off the smooth scroll, so the page is current at once; the step then
        // runs the work the switch posted.
        pager.setCurrentItem(position, false);
        AppHost.step(300);
        // The pager keeps neighbouring pages alive as well, so the list is picked by adapter class
        // rather than by being the only RecyclerView.
        return list(pager, adapter, 0);
    }

    /** The n-th shown list (depth first) whose adapter is of the given class. */
    private static RecyclerView list(View root, Class<?> adapter, int n) {
        List<RecyclerView> found = new ArrayList<>();
        collect(root, adapter, found);
        // Throws IndexOutOfBoundsException when fewer than n + 1 matching lists are shown.
        return found.get(n);
    }

    private static void collect(View view, Class<?> adapter, List<RecyclerView> found) {
        // A matching RecyclerView is added and not searched further. Any other ViewGroup,
        // including a RecyclerView with another adapter, is searched through its children.
        if (view instanceof RecyclerView && adapter.isInstance(((RecyclerView) view).getAdapter())) {
            found.add((RecyclerView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), adapter, found);
            }
        }
    }

    private static View row(RecyclerView list, int position) {
        // Only rows that are laid out have a holder; for any other row the lookup gives null and
        // this throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static RecyclerView dialogList() {
        // Searches the latest dialog's whole window, because the list sits inside its custom view.
        return list(dialog().getWindow().getDecorView(), PlayListAdapter.class, 0);
    }

    /** In the add-to-playlist dialog: "Create playlist", then a name and "Create playlist". */
    private static void createPlaylist(String name) {
        // The first positive button opens the name dialog, and the second, on that new dialog,
        // creates the playlist with the songs that opened the flow.
        button(DialogInterface.BUTTON_POSITIVE);
        name(name);
        button(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Sets the name field of whichever dialog is latest; the create dialog and the edit dialog
     * both use edtPlaylistName.
     */
    private static void name(String name) {
        ((EditText) dialog().findViewById(R.id.edtPlaylistName)).setText(name);
    }

    private static void button(int which) {
        dialog().getButton(which).performClick();
        // After the click's posted work has run, any dialog the click opened is the latest one.
        AppHost.step(200);
    }

    private List<String> songsOf(String playlist) {
        // Maps the stored ids to library songs and then to titles, so the order is the one
        // getSongById returns.
        return titles(Player.songs.getSongById(db.getPlaylistByName(playlist).getSongIds()));
    }

}

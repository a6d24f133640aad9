/*
 * Exercises the song and album menus of the album, artist and genre screens, and a playlist's own
 * screen. It checks what plays, what the queue holds and what each playlist stores. Each test
 * starts the main activity through AppHost and takes its database. It reaches a screen by tapping
 * a tab row and building the started activity, then acts through popup menus and dialogs, calling
 * AppHost.step before each read. Playlist contents are read back from the database by name and
 * mapped to titles through the library, so the checks see what was stored.
 */
package in.zalnetec.player.jobs;

import static in.zalnetec.player.jobs.JobsUi.*;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuItemImpl;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import in.zalnetec.player.AlbumDetailActivity;
import in.zalnetec.player.ArtistDetailActivity;
import in.zalnetec.player.MainActivity;
import in.zalnetec.player.R;
import in.zalnetec.player.database.Database;
import in.zalnetec.player.datamodel.Song;
import in.zalnetec.player.host.AppHost;
import in.zalnetec.player.notification.Player;
import in.zalnetec.player.playlist.PlaylistDetailActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 4 and 5 of issue 7 on the detail screens: the song menus of the album, artist and genre
 * screens (play, add one song or a whole album to a playlist), and a playlist opened from the
 * Playlists tab (play all, play a row, drag a row, remove a song), with recently played shown on
 * the tab after a song plays.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailAndPlaylistDetailJobsTest {

    /**
     * Positions in the main pager, and detail screens' pagers put albums at 0 and songs at 1.
     */
    private static final int ALBUMS = 0, ARTISTS = 1, GENRES = 2, SONGS = 3, PLAYLISTS = 4;

    private MainActivity main;
    private Database db;

    @Before
    public void setUp() throws Exception {
        main = AppHost.start(AppHost.mediaList(), null).get();
        // Taken from the main activity's static field, and songsOf reads playlists from this same
        // database.
        db = MainActivity.mDataBase;
    }

    // ---- job 4: album, artist and genre screens ----

    @Test
    public void albumScreenMenuPlaysASongAndAddsItToPlaylists() {
        tap(row(page(main, ALBUMS), 0), R.id.item_layout_container);
        AlbumDetailActivity album = open(main, AlbumDetailActivity.class);
        RecyclerView songs = (RecyclerView) album.findViewById(R.id.cardList);
        assertEquals("Morning Light", text(row(songs, 2), R.id.txtSongTile));

        tap(row(songs, 2), R.id.imgMoreOverflow);
        // The song menu lists these four items in this order, and menu and pick come from the
        // statically imported JobsUi.
        assertEquals(List.of("Play", "Play next", "Add to playlist", "Set as ringtone"), menu());
        pick(R.id.popup_play);
        assertEquals("Morning Light", playing());
        // Play from the menu queues the whole album in its order and starts the chosen song.
        assertEquals(List.of("Blue River", "Morning Light", "Open Road"), titles(Player.nowPlayingList));

        tap(row(songs, 2), R.id.imgMoreOverflow);
        pick(R.id.popup_add_to_playlist);
        // The first add creates Mine from the dialog, holding only the song whose menu was opened.
        createPlaylist("Mine");
        assertEquals(List.of("Morning Light"), songsOf("Mine"));
        tap(row(songs, 3), R.id.imgMoreOverflow);
        pick(R.id.popup_add_to_playlist);
        // Row 2 of the dialog list is expected to be Mine; tapping it appends row 3's song and
        // shows a toast.
        tap(row(dialogList(), 2), R.id.item_layout_container);
        assertEquals("Song added to playlist", ShadowToast.getTextOfLatestToast());
        // The playlist keeps the order songs were added in.
        assertEquals(List.of("Morning Light", "Open Road"), songsOf("Mine"));
    }

    @Test
    public void artistScreenMenusPlayAndAddAnAlbumOrASong() {
        tap(row(page(main, ARTISTS), 0), R.id.item_layout_container);
        ArtistDetailActivity artist = open(main, ArtistDetailActivity.class);
        RecyclerView albums = page(artist, 0);
        tap(row(albums, 1), R.id.imgMoreOverflow);
        // An album row on the artist screen offers only Play and Add to playlist.
        assertEquals(List.of("Play", "Add to playlist"), menu());
        pick(R.id.popup_play);
        assertEquals(List.of("Blue River", "Morning Light", "Open Road"), titles(Player.nowPlayingList));
        // Playing an album starts its first song.
        assertEquals("Blue River", playing());
        tap(row(albums, 1), R.id.imgMoreOverflow);
        pick(R.id.popup_add_to_playlist);
        createPlaylist("Anna");
        assertEquals(List.of("Blue River", "Morning Light", "Open Road"), songsOf("Anna"));

        RecyclerView songs = page(artist, 1);
        // The title is read before acting, so the check holds whatever name row 3 carries.
        String third = text(row(songs, 3), R.id.txtSongTile);
        tap(row(songs, 3), R.id.imgMoreOverflow);
        pick(R.id.popup_play);
        assertEquals(third, playing());
        // Playing one song from the artist's song page queues three songs.
        assertEquals(3, Player.nowPlayingList.size());
        tap(row(songs, 1), R.id.imgMoreOverflow);
        pick(R.id.popup_add_to_playlist);
        createPlaylist("One");
        assertEquals(List.of(text(row(songs, 1), R.id.txtSongTile)), songsOf("One"));
    }

    @Test
    public void genreScreenMenusPlayAndAddAnAlbumOrASong() {
        tap(row(page(main, GENRES), 1), R.id.item_layout_container);
        ArtistDetailActivity genre = open(main, ArtistDetailActivity.class);
        RecyclerView albums = page(genre, 0);
        String album = text(row(albums, 2), R.id.txtSongTile);
        tap(row(albums, 2), R.id.imgMoreOverflow);
        pick(R.id.popup_play);
        // Play and add are checked against the library's own album list, mapped to titles, rather
        // than fixed names.
        assertEquals(titles(Player.songs.getSongsByAlbum(album)), titles(Player.nowPlayingList));
        tap(row(albums, 2), R.id.imgMoreOverflow);
        pick(R.id.popup_add_to_playlist);
        createPlaylist("Rock");
        assertEquals(titles(Player.songs.getSongsByAlbum(album)), songsOf("Rock"));

        RecyclerView songs = page(genre, 1);
        String second = text(row(songs, 2), R.id.txtSongTile);
        tap(row(songs, 2), R.id.imgMoreOverflow);
        pick(R.id.popup_play);
        assertEquals(second, playing());
        tap(row(songs, 2), R.id.imgMoreOverflow);
        pick(R.id.popup_add_to_playlist);
        createPlaylist("Two");
        assertEquals(List.of(second), songsOf("Two"));

        // Created again by the system (a configuration change the screen does not handle), the
        // screen shows its pages as before.
        ActivityController<ArtistDetailActivity> rebuilt = Robolectric.buildActivity(ArtistDetailActivity.class, genre.getIntent()).setup();
        rebuilt.recreate();
        AppHost.step(300);
        assertEquals(album, text(row(page(rebuilt.get(), 0), 2), R.id.txtSongTile));
    }

    @Test
    public void afterPlayNextARowsTapAndEditTagsActOnThatRowsSong() {
        tap(row(page(main, ALBUMS), 0), R.id.item_layout_container);
        AlbumDetailActivity album = open(main, AlbumDetailActivity.class);
        RecyclerView songs = (RecyclerView) album.findViewById(R.id.cardList);
        // Playing row 1 first gives play next a queue to insert into.
        tap(row(songs, 1), R.id.item_layout_container);
        tap(row(songs, 3), R.id.imgMoreOverflow);
        pick(R.id.popup_play_next);
        // Trace: the queue was Blue River, Morning Light, Open Road with Blue River playing. Play
        // next on Open Road places it right after the current song.
        assertEquals(List.of("Blue River", "Open Road", "Morning Light"), titles(Player.nowPlayingList));
        tap(row(songs, 2), R.id.item_layout_container);
        // A later tap on row 2 still plays that row's song, though the queue order changed.
        assertEquals("Morning Light", playing());

        RecyclerView all = page(main, SONGS);
        tap(row(all, 0), R.id.item_layout_container);
        tap(row(all, 3), R.id.imgMoreOverflow);
        pick(R.id.popup_play_next);
        tap(row(all, 1), R.id.imgMoreOverflow);
        // Edit tags on row 1 of the songs tab, after play next reordered the queue, must rename
        // the song shown in that row.
        pick(R.id.popup_edit_tag);
        ((EditText) dialog().findViewById(R.id.editSongTitle)).setText("Late Bus");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.step(200);
        assertEquals(List.of("Blue River", "Late Bus", "Morning Light", "Open Road", "Stone Bridge"), titles(Player.songs.getSongs()));
    }

    // ---- job 5: a playlist's screen, and recently played on the tab ----

    @Test
    public void playlistScreenPlaysRemovesAndReorders() {
        List<Song> all = Player.songs.getSongs();
        for (int i = 0; i < 4; i++) {
            // Four songs go into Mix straight through the database, and the flag on MainActivity
            // is set from each call's result before the tab is shown.
            MainActivity.mIsPlaylistUpdated = db.setPlaylist("Mix", "", all.get(i).getId());
        }
        // Row 2 is the first row after the two built-in playlists.
        tap(row(page(main, PLAYLISTS), 2), R.id.item_layout_container);
        PlaylistDetailActivity screen = open(main, PlaylistDetailActivity.class);
        RecyclerView rows = (RecyclerView) screen.findViewById(R.id.recList);
        List<String> names = titles(all.subList(0, 4));
        assertEquals("4 songs", ((TextView) screen.findViewById(R.id.txtSongCount)).getText().toString());
        assertEquals(names, shown(rows));

        screen.findViewById(R.id.fab).performClick();
        AppHost.step(200);
        // The button plays the playlist from its first song.
        assertEquals(names.get(0), playing());
        tap(row(rows, 1), R.id.item_layout_container);
        assertEquals(names.get(1), playing());
        assertEquals(names, titles(Player.nowPlayingList));

        tap(row(rows, 0), R.id.imgMoreOver);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The row's popup is taken from the shadow and its listener is called directly with the
        // delete item.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_delete_song));
        AppHost.step(200);
        assertEquals(names.subList(1, 4), shown(rows));
        assertEquals(names.subList(1, 4), songsOf("Mix"));
        assertEquals("3 songs", ((TextView) screen.findViewById(R.id.txtSongCount)).getText().toString());
        // Removing a song from the playlist leaves the current queue as played.
        assertEquals(names, titles(Player.nowPlayingList));

        // The dragged row moves and the rows it passes move up; the playlist keeps the shown
        // order after a removal too, and the queue stays as it was played.
        drag(rows, 0, 2);
        // After the removal, rows read n1, n2, n3 (names indexes), and dragging row 0 to row 2
        // gives n2, n3, n1.
        List<String> moved = List.of(names.get(2), names.get(3), names.get(1));
        assertEquals(moved, shown(rows));
        assertEquals(moved, songsOf("Mix"));
        assertEquals(names, titles(Player.nowPlayingList));
    }

    @Test
    public void playedSongShowsInRecentlyPlayedOnThePlaylistsTab() {
        // Recently played is row 1 of the tab and starts with no songs.
        assertEquals("0 songs", text(row(page(main, PLAYLISTS), 1), R.id.txtSongDescription));
        tap(row(page(main, SONGS), 1), R.id.item_layout_container);
        RecyclerView playlists = page(main, PLAYLISTS);
        assertEquals("1 song", text(row(playlists, 1), R.id.txtSongDescription));
        tap(row(playlists, 1), R.id.item_layout_container);
        PlaylistDetailActivity recent = open(main, PlaylistDetailActivity.class);
        assertEquals(List.of(playing()), shown((RecyclerView) recent.findViewById(R.id.recList)));
        // The recently played screen keeps its more button invisible.
        assertEquals(View.INVISIBLE, recent.findViewById(R.id.imgMoreOver).getVisibility());
    }

    // ---- helpers ----

    /** Shows a page of the activity's pager and returns its list. */
    private static RecyclerView page(FragmentActivity activity, int position) {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(position, false);
        // The page is switched without smooth scrolling, then given time before its fragment is
        // looked up by the pager's tag.
        AppHost.step(300);
        return (RecyclerView) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView().findViewById(R.id.cardList);
    }

    private static <T extends Activity> T open(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        AppHost.step(300);
        return activity;
    }

    /** The row at the adapter position, scrolled into view. */
    private static View row(RecyclerView list, int position) {
        // Only positions with a bound view holder have a view, so an off-screen position is
        // scrolled to first. If it is still unbound after the step, the call below throws.
        if (list.findViewHolderForAdapterPosition(position) == null) {
            list.scrollToPosition(position);
            AppHost.step(50);
        }
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A finger put on the row's drag handle, moved to the other row and lifted there. */
    private static void drag(RecyclerView list, int from, int to) {
        View handle = row(list, from).findViewById(R.id.imgDragHolder);
        int[] at = new int[2], origin = new int[2];
        handle.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        // The handle's centre is converted to the list's coordinates by subtracting the list's
        // window location, because events are dispatched to the list.
        float x = at[0] - origin[0] + handle.getWidth() / 2f, y = at[1] - origin[1] + handle.getHeight() / 2f;
        View target = row(list, to);
        // getTop is already relative to the list, so the target's centre needs no conversion.
        float y2 = target.getTop() + target.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The move is sent in two steps, halfway and then onto the target, 50 ms apart, ending
        // with the lift on the target.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, (y + y2) / 2, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y2, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, y2, 0));
        AppHost.step(200);
    }

    private static RecyclerView dialogList() {
        return (RecyclerView) dialog().findViewById(R.id.recyclerViewPlaylist);
    }

    /** In the add-to-playlist dialog: "Create playlist", then a name and "Create playlist". */
    private static void createPlaylist(String name) {
        // The positive button first opens the create form; after the step the current dialog is
        // looked up again for its name field and button.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.step(200);
        ((EditText) dialog().findViewById(R.id.edtPlaylistName)).setText(name);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.step(200);
    }

    private static List<String> shown(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // Visits every adapter position, scrolling each into view, so rows beyond the screen are
        // read too.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(text(row(list, i), R.id.txtSongTile));
        }
        return titles;
    }

    private List<String> songsOf(String playlist) {
        // Maps the stored song ids through the library to titles, in stored order.
        return titles(Player.songs.getSongById(db.getPlaylistByName(playlist).getSongIds()));
    }

}

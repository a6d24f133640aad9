/*
 * Drives the library screen through Robolectric: each test shows a tab of the main activity's
 * pager, taps a row, builds the activity the tap started from its intent, and checks what that
 * screen lists or what the player then holds. Setup starts the main activity through AppHost and
 * makes paused async tasks run on the calling thread. The work those tasks hand back is then
 * delivered by the next idle of the main looper. The helpers build on one another: pageView shows
 * a page and returns its fragment's view, page finds that page's list, tapRow clicks a row and
 * reads its title, and open adds a check of the started intent.
 */
package in.zalnetec.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import in.zalnetec.player.host.AppHost;
import in.zalnetec.player.notification.Player;
import in.zalnetec.player.search.SearchActivity;
import in.zalnetec.player.search.SearchDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;

/**
 * The library screen's tabs and the screens they open. Once a song plays, the panels' position
 * updaters post themselves again at once, so a test does not idle the looper after starting a song.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryScreensTest {

    /**
     * Both fields are reset in start before each test, and main is the activity every test begins
     * from.
     */
    private Application app;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        main = AppHost.start(AppHost.mediaList(), null).get();
        // With this executor a task's background work runs inside execute itself, so nothing is
        // left on another thread when idle runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        idle();
    }

    /**
     * Runs the tasks due on the paused main looper, and each helper calls it after a change that
     * posts work, before reading views.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The given page of the activity's pager, after that page is shown. */
    private static View pageView(FragmentActivity activity, int position) {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(position);
        idle();
        // The tag follows the pattern FragmentPagerAdapter uses for page fragments:
        // "android:switcher:", the pager id, ":", then the position. The lookup finds the fragment
        // only after the idle above has let the pager create that page.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
    }

    private static RecyclerView page(FragmentActivity activity, int position) {
        return (RecyclerView) pageView(activity, position).findViewById(R.id.cardList);
    }

    /** Taps the row and gives its title. */
    private static String tapRow(RecyclerView list, int row) {
        // Rows are taken by child index, which equals the adapter position only while the list is
        // unscrolled. The click goes to the row's item_layout_container rather than to the row
        // view itself.
        list.getChildAt(row).findViewById(R.id.item_layout_container).performClick();
        return title(list, row);
    }

    /** Taps the row on the library tab and opens the screen that the tap starts. */
    private <T extends FragmentActivity> T open(Class<T> screen, int tab, int row) {
        tapRow(page(main, tab), row);
        // Takes the next started intent off the shadow, so each open call must follow exactly one
        // tap that starts an activity.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The screen is built from the tapped row's intent, so it reads the same extras the main
        // activity put there.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    @Test
    public void albumFromTheAlbumsTabPlaysItsSong() {
        AlbumDetailActivity album = open(AlbumDetailActivity.class, 0, 0);
        RecyclerView songs = (RecyclerView) album.findViewById(R.id.cardList);
        assertEquals(4, songs.getAdapter().getItemCount());
        // Java evaluates arguments left to right, so tapRow runs and starts the song before the
        // player's current song is read.
        assertEquals(tapRow(songs, 2), Player.musicService.currentSong.getTitle());
        assertEquals(Player.songs.getSongsByAlbum("First Light"), Player.nowPlayingList);
    }

    @Test
    public void artistFromTheArtistsTabPlaysItsSong() {
        // The artist screen has its own pager, with page 0 listing the artist's albums and page 1
        // the artist's songs.
        ArtistDetailActivity artist = open(ArtistDetailActivity.class, 1, 1);
        assertEquals(2, page(artist, 0).getAdapter().getItemCount());
        assertEquals(tapRow(page(artist, 1), 2), Player.musicService.currentSong.getTitle());
        assertEquals(Player.songs.getSongsByArtist("The Lanterns"), Player.nowPlayingList);
    }

    @Test
    public void genreFromTheGenresTabPlaysItsSong() {
        // Genres open the same ArtistDetailActivity, and row 1 of the genres tab is expected to be
        // Rock, shown in the action bar title.
        ArtistDetailActivity genre = open(ArtistDetailActivity.class, 2, 1);
        assertEquals("Rock", genre.getTxtActionBarTitle().getText().toString());
        assertEquals(3, page(genre, 0).getAdapter().getItemCount());
        RecyclerView songs = page(genre, 1);
        // Scrolling the song page 50 pixels must move the header, the second child of the pager's
        // parent, up by the same 50.
        songs.scrollBy(0, 50);
        View header = ((ViewGroup) genre.findViewById(R.id.pager).getParent()).getChildAt(1);
        assertEquals(-50f, header.getTranslationY(), 0f);
        tapRow(songs, 1);
        // Only membership in the Rock songs is checked, since which song sits at child 1 after the
        // scroll is not pinned down.
        assertTrue(Player.songs.getSongByGenres("Rock").contains(Player.musicService.currentSong));
    }

    @Test
    public void playlistsTabListsLastAddedRecentAndACreatedPlaylist() {
        RecyclerView playlists = page(main, 4);
        // Before any playlist is created the tab holds two rows.
        assertEquals(2, playlists.getAdapter().getItemCount());
        // The add button lives on the page's view, not in its list, hence pageView here.
        pageView(main, 4).findViewById(R.id.fab).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtPlaylistName)).setText("Road trip");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The idle lets the saved playlist reach the list; the page is then read again rather than
        // reusing the earlier list.
        idle();
        playlists = page(main, 4);
        assertEquals(List.of(app.getString(R.string.lbl_last_added_songs), app.getString(R.string.lbl_last_played_songs), "Road trip"),
                List.of(title(playlists, 0), title(playlists, 1), title(playlists, 2)));
    }

    /**
     * Reads by child index like tapRow, so it is only meaningful for rows laid out from the top.
     */
    private static String title(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.txtSongTile)).getText().toString();
    }

    @Test
    public void searchShowsMatchesAndTheirDetailList() {
        main.openSearch();
        EditText field = null;
        // Finds the text field by type among the search box's children, keeping the last EditText.
        // If there is none, field stays null and the test fails at setText.
        for (int i = 0; i < main.getSearchBox().getChildCount(); i++) {
            if (main.getSearchBox().getChildAt(i) instanceof EditText) field = (EditText) main.getSearchBox().getChildAt(i);
        }
        field.setText("r");
        // The IME search action on the field starts SearchActivity, whose intent is then taken
        // from the main activity's shadow.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        // The query "r" is expected to match two artists, two albums and four songs in the summary
        // lists.
        assertEquals(2, ((RecyclerView) search.findViewById(R.id.artistList)).getAdapter().getItemCount());
        assertEquals(2, ((RecyclerView) search.findViewById(R.id.albumsList)).getAdapter().getItemCount());
        assertEquals(4, ((RecyclerView) search.findViewById(R.id.songsList)).getAdapter().getItemCount());
        search.findViewById(R.id.btnLoadMoreSongs).performClick();
        SearchDetailActivity detail = Robolectric.buildActivity(SearchDetailActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
        idle();
        // The load-more screen lists five songs where the summary showed four.
        assertEquals(5, ((RecyclerView) detail.findViewById(R.id.searchDetailList)).getAdapter().getItemCount());
    }
}

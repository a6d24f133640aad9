/*
 * Runs the app's start, the Songs tab and a file opened from outside through MainActivity under
 * Robolectric. Most tests start with AppHost.start on the shared media list and then work the
 * Songs tab. songList lays the tab's RecyclerView out at a fixed size so its rows have holders;
 * tapRow and pick click a row or a popup item and step the clock; dialog and press act on the
 * latest dialog. Results are read back from Player's static library, queue and service, from
 * MainActivity.mDataBase, and from the shadows' records of started activities, toasts and
 * receivers. Two tests build the activity by hand, to reach the permission prompt and a service
 * created after the scan.
 */
package in.zalnetec.player.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import in.zalnetec.player.MainActivity;
import in.zalnetec.player.R;
import in.zalnetec.player.datamodel.Playlist;
import in.zalnetec.player.datamodel.Song;
import in.zalnetec.player.fragment.SongListFragment;
import in.zalnetec.player.host.AppHost;
import in.zalnetec.player.host.MediaStoreProvider;
import in.zalnetec.player.notification.Player;
import in.zalnetec.player.service.MusicService;
import in.zalnetec.player.service.MusicService.PlayerState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 7, jobs 1, 2 and 11: the start and its storage prompt, the Songs tab and its menu, a file opened from another app. */
@RunWith(RobolectricTestRunner.class)
public class StartAndSongsJobsTest {

    /**
     * The read and write storage permissions, granted or denied together.
     */
    private static final String[] STORAGE = {AppHost.PERMISSION_READ, AppHost.PERMISSION_WRITE};

    private MainActivity activity;

    /** As in a new process: no database helper, service, library or queue left from an earlier test. */
    private String panelTitle() {
        // Reads the first txtPnlSongTitle found in the activity's view tree; it does not choose
        // between panels.
        return ((TextView) activity.findViewById(R.id.txtPnlSongTitle)).getText().toString();
    }

    /** The Songs tab, shown. */
    private View songsTab() {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(3);
        // The step lets the switch to page 3 take effect before the fragments are searched.
        AppHost.step(200);
        // Returns the view of the SongListFragment, found by its type.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SongListFragment) return fragment.getView();
        }
        throw new AssertionError("no Songs tab");
    }

    /** The Songs tab's list, laid out. */
    private RecyclerView songList() {
        RecyclerView list = (RecyclerView) songsTab().findViewById(R.id.cardList);
        // The list is measured and laid out at a fixed 720×1280 so its rows get holders.
        // findViewHolderForAdapterPosition gives null for rows never laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list;
    }

    private void tapRow(RecyclerView list, int row, int viewId) {
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(viewId).performClick();
        AppHost.step(300);
    }

    /** Taps the item in the popup menu that is showing, as a tap on its row would. */
    private void pick(int itemId) {
        // The popup's ListView is searched for anywhere under the content view rather than taken
        // to be the content view.
        ListView menu = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == itemId) {
                // The item id is also passed as the row id. The click goes by position, and the
                // first item with a matching id wins.
                menu.performItemClick(null, i, itemId);
                AppHost.step(300);
                return;
            }
        }
        // Reached only when no menu item has the id.
        throw new AssertionError("item not in the menu");
    }

    private static ListView findList(View view) {
        // Searches depth first: the first ListView found wins, and null means there is none under
        // this view.
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) return list;
            }
        }
        return null;
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(int button) {
        dialog().getButton(button).performClick();
        AppHost.step(300);
    }

    private static Playlist playlist(String name) {
        // Matches the exact name among all stored playlists; a missing name fails the test.
        for (Playlist playlist : MainActivity.mDataBase.getAllPlaylist()) {
            if (playlist.getName().equals(name)) return playlist;
        }
        throw new AssertionError("no playlist " + name);
    }

    @Test
    public void startAsksForStorageThenScansIntoSevenTabs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MediaStoreProvider.install(app, AppHost.mediaList());
        activity = AppHost.launch(null).get();
        // Without storage permission, the launch asks for it with request code 1, the code the
        // result below is sent back with.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(STORAGE);
        // The grant above only changes the permission state; this call delivers the answer the
        // activity waits for.
        activity.onRequestPermissionsResult(1, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        AppHost.waitForTabs(activity);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // After the scan the pager holds seven pages and the library holds the five songs of the
        // media list.
        assertEquals(7, pager.getAdapter().getCount());
        assertEquals(5, Player.songs.getSongs().size());
    }

    @Test
    public void deniedStorageShowsADialogThatOpensSettingsOrCloses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Each button gets a fresh launch: positive opens the settings, negative only closes.
        for (int button : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            activity = AppHost.launch(null).get();
            // Drains the activities the launch already recorded, so the check below sees only what
            // the dialog button starts.
            while (shadowOf(activity).getNextStartedActivity() != null) {
                // the prompt itself
            }
            shadowOf(app).denyPermissions(STORAGE);
            activity.onRequestPermissionsResult(1, STORAGE,
                    new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
            AppHost.step(100);
            // Each button's label is checked before it is pressed.
            assertEquals(activity.getString(button == AlertDialog.BUTTON_POSITIVE ? R.string.lbl_open_setting_screen
                    : R.string.lbl_close_app), dialog().getButton(button).getText().toString());
            press(button);
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Positive must start the app details screen in settings. Negative must start nothing,
            // hence null on both sides.
            assertEquals(button == AlertDialog.BUTTON_POSITIVE ? Settings.ACTION_APPLICATION_DETAILS_SETTINGS : null,
                    next == null ? null : next.getAction());
            // Either button finishes the activity.
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void songsTabPlaysATappedSongAndShufflesAll() throws Exception {
        activity = AppHost.start(AppHost.mediaList(), null).get();
        RecyclerView list = songList();
        Song song = Player.songs.getSongs().get(2);
        tapRow(list, 2, R.id.item_layout_container);
        // The song playing equals the one the library holds at position 2, and it plays at once.
        assertEquals(song, Player.musicService.currentSong);
        assertEquals(PlayerState.Playing, Player.musicService.serviceState);
        assertEquals(song.getTitle(), panelTitle());

        // The tab's floating button queues the whole library, in any order, and plays from queue
        // position 0.
        songsTab().findViewById(R.id.fab).performClick();
        AppHost.step(300);
        assertEquals(0, Player.musicService.getCurrentSongPosition());
        assertEquals(new HashSet<>(Player.songs.getSongs()), new HashSet<>(Player.nowPlayingList));
        assertEquals(Player.nowPlayingList.get(0).getTitle(), panelTitle());
    }

    @Test
    public void songMenuPlaysPlaysNextAndAddsToANewOrAnExistingPlaylist() throws Exception {
        activity = AppHost.start(AppHost.mediaList(), null).get();
        RecyclerView list = songList();
        ArrayList<Song> songs = Player.songs.getSongs();
        tapRow(list, 1, R.id.imgMoreOverflow);
        // The menu order as the popup shows it; JobsUi.menu reads it from the popup's adapter.
        assertEquals(List.of("Play", "Play next", "Add to playlist", "Edit tags", "Set as ringtone", "Share"), JobsUi.menu());
        pick(R.id.popup_play);
        assertEquals(songs.get(1).getTitle(), panelTitle());

        tapRow(list, 4, R.id.imgMoreOverflow);
        // Play next puts song 4 at queue position 2, and the next button then plays it.
        pick(R.id.popup_play_next);
        assertEquals(songs.get(4), Player.nowPlayingList.get(2));
        activity.findViewById(R.id.imgMediaNext).performClick();
        AppHost.step(300);
        assertEquals(songs.get(4).getTitle(), panelTitle());

        tapRow(list, 0, R.id.imgMoreOverflow);
        pick(R.id.popup_add_to_playlist);
        // The first positive button opens the name dialog; after the name is set, the second
        // creates Drive holding song 0.
        press(AlertDialog.BUTTON_POSITIVE);
        ((EditText) dialog().findViewById(R.id.edtPlaylistName)).setText("Drive");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(songs.get(0).getId(), (long) playlist("Drive").getSongIds().get(0));

        tapRow(list, 3, R.id.imgMoreOverflow);
        pick(R.id.popup_add_to_playlist);
        RecyclerView playlists = (RecyclerView) dialog().findViewById(R.id.recyclerViewPlaylist);
        // A measure spec of 0 means UNSPECIFIED with size 0. The layout at 600×800 then gives the
        // dialog's rows holders.
        playlists.measure(0, 0);
        playlists.layout(0, 0, 600, 800);
        // Row 2 follows the two built-in rows, so it is Drive.
        playlists.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.item_layout_container).performClick();
        AppHost.step(300);
        assertTrue(playlist("Drive").getSongIds().contains(songs.get(3).getId()));
        assertEquals(activity.getString(R.string.lbl_song_added_to_playlist), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void songMenuSetsTheRingtoneEditsTagsAndShares() throws Exception {
        activity = AppHost.start(AppHost.mediaList(), null).get();
        RecyclerView list = songList();
        Song song = Player.songs.getSongs().get(3);
        AppOpsManager ops = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        // With WRITE_SETTINGS errored, the ringtone item sends the user to the system screen that
        // grants it.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        tapRow(list, 3, R.id.imgMoreOverflow);
        pick(R.id.popup_ringtone);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // Once the op is allowed, the same item sets the default ringtone to the song's media
        // store URI, built from its id.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        tapRow(list, 3, R.id.imgMoreOverflow);
        pick(R.id.popup_ringtone);
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.getId()),
                RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));

        tapRow(list, 3, R.id.imgMoreOverflow);
        pick(R.id.popup_edit_tag);
        ((EditText) dialog().findViewById(R.id.editSongTitle)).setText("Stone Arch");
        // The positive button saves the title, and row 3 of the list then shows it.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Stone Arch", ((TextView) list.findViewHolderForAdapterPosition(3).itemView
                .findViewById(R.id.txtSongTile)).getText().toString());

        tapRow(list, 3, R.id.imgMoreOverflow);
        pick(R.id.popup_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the ACTION_SEND, whose text carries the new title, so the edit reached
        // the song that is shared.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("\"Stone Arch\" by " + song.getArtist()));
    }

    @Test
    public void aFileOpenedFromAnotherAppPlays() throws Exception {
        // The path names the media list's Late Train file, and opening the app with it plays that
        // song without a tap.
        activity = AppHost.start(AppHost.mediaList(), "Music/Night Roads/02 Late Train.mp3").get();
        AppHost.step(300);
        assertEquals("Late Train", Player.musicService.currentSong.getTitle());
        assertEquals(PlayerState.Playing, Player.musicService.serviceState);
        assertEquals("Late Train", panelTitle());
    }

    @Test
    public void aFileOpenedFromAnotherAppPlaysWhenTheScanEndsBeforeTheServiceIsCreated() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MediaStoreProvider.install(app, AppHost.mediaList());
        shadowOf(app).grantPermissions(STORAGE);
        // Clears any service left by an earlier test, so the one built below is the first.
        Player.musicService = null;
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                "Music/Night Roads/02 Late Train.mp3")), app, MainActivity.class);
        // setup() with a VIEW intent runs the start with storage already granted, and waitForTabs
        // ends the scan before any service exists.
        activity = Robolectric.buildActivity(MainActivity.class, view).setup().get();
        AppHost.waitForTabs(activity);
        // The service is built only now, from the start the activity recorded, and the file must
        // still play once it starts.
        Robolectric.buildService(MusicService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        AppHost.step(300);
        assertEquals("Late Train", Player.musicService.currentSong.getTitle());
        assertEquals("Late Train", panelTitle());
    }

    @Test
    public void theLibraryScreenCreatedAgainKeepsTheQueueAndNoReceiverOfTheOldOne() throws Exception {
        ActivityController<MainActivity> controller = AppHost.start(AppHost.mediaList(), null);
        activity = controller.get();
        RecyclerView list = songList();
        // Plays song 0 and queues song 3 next, so the queue is 0, 3, 1, 2, 4 rather than library
        // order, which the recreate must keep.
        tapRow(list, 0, R.id.item_layout_container);
        tapRow(list, 3, R.id.imgMoreOverflow);
        pick(R.id.popup_play_next);
        List<String> queue = JobsUi.titles(Player.nowPlayingList);
        // As the system does on a configuration change the screen does not handle, e.g. a new language.
        controller.recreate();
        activity = controller.get();
        AppHost.waitForTabs(activity);
        assertEquals(queue, JobsUi.titles(Player.nowPlayingList));
        // Each broadcast action must have exactly one receiver after the recreate.
        for (String action : new String[]{"in.zalnetec.player.GESTURE", "in.zalnetec.player.HIDE_LIST"}) {
            assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(action)).size());
        }
    }

    @Test
    public void editingATagWhileAnotherQueuePlaysRenamesOnlyThatSong() throws Exception {
        // A file opened from outside is playing, so the song edited below is not the one playing.
        activity = AppHost.start(AppHost.mediaList(), "Music/Night Roads/02 Late Train.mp3").get();
        RecyclerView list = songList();
        Song song = Player.songs.getSongs().get(3);
        tapRow(list, 3, R.id.imgMoreOverflow);
        pick(R.id.popup_edit_tag);
        ((EditText) dialog().findViewById(R.id.editSongTitle)).setText("Stone Arch");
        press(AlertDialog.BUTTON_POSITIVE);
        // The rename lands on the library's Song object itself, and the current song keeps its
        // title.
        assertEquals("Stone Arch", song.getTitle());
        assertEquals("Late Train", Player.musicService.currentSong.getTitle());
    }

    @Test
    public void aNewPlaylistNeedsANameNotTakenInAnyCase() throws Exception {
        activity = AppHost.start(AppHost.mediaList(), null).get();
        RecyclerView list = songList();
        tapRow(list, 0, R.id.imgMoreOverflow);
        pick(R.id.popup_add_to_playlist);
        press(AlertDialog.BUTTON_POSITIVE);
        // The first press opens the name dialog; the second confirms with the field still empty,
        // which sets the required error.
        press(AlertDialog.BUTTON_POSITIVE);
        EditText name = (EditText) dialog().findViewById(R.id.edtPlaylistName);
        assertEquals(activity.getString(R.string.lbl_name_required), name.getError().toString());
        name.setText("Drive");
        press(AlertDialog.BUTTON_POSITIVE);

        tapRow(list, 1, R.id.imgMoreOverflow);
        pick(R.id.popup_add_to_playlist);
        press(AlertDialog.BUTTON_POSITIVE);
        ((EditText) dialog().findViewById(R.id.edtPlaylistName)).setText("dRIVE");
        // "dRIVE" differs from Drive only in case and is refused, so song 1 is not added and Drive
        // keeps one song.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.lbl_plst_exists), ShadowToast.getTextOfLatestToast());
        assertEquals(1, playlist("Drive").getSongIds().size());
    }
}

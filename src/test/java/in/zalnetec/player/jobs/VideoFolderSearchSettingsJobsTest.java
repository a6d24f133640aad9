/*
 * Robolectric tests that drive the Videos and Folders tabs, FolderActivity, voice search and the
 * settings screen through their views, as a user would. Each test starts MainActivity through
 * AppHost with a media list, taps tabs, rows, dialogs and popup menu items, and advances the clock
 * with AppHost.step so posted work runs. It then checks the static Player state (musicService,
 * nowPlayingList, songs) against what the screens show. The private helpers keep no state and find
 * views by resource id. tearDown resets the statics that outlive a test.
 */
package in.zalnetec.player.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import in.zalnetec.player.EqualizerActivity;
import in.zalnetec.player.FolderActivity;
import in.zalnetec.player.MainActivity;
import in.zalnetec.player.R;
import in.zalnetec.player.folder.AudioFilter;
import in.zalnetec.player.host.AppHost;
import in.zalnetec.player.navigationdrawer.settings.SettingsActivity;
import in.zalnetec.player.notification.Player;
import in.zalnetec.player.search.SearchActivity;
import in.zalnetec.player.service.MusicService.PlayerState;
import in.zalnetec.player.slidinguppanel.SlidingUpPanelLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Issue 7, jobs 6-9: the Videos and Folders tabs, search and settings, run as a user would. */
@RunWith(RobolectricTestRunner.class)
public class VideoFolderSearchSettingsJobsTest {

    /** A new process has no service left from the last start; the music.db the tests share keeps no playlist of theirs. */
    @After
    public void tearDown() {
        Player.musicService = null;
        // The null check keeps tearDown from throwing when no database was set during the test.
        if (MainActivity.mDataBase != null) MainActivity.mDataBase.deletePlaylist("Clips");
    }

    @Test
    public void videoPlaysOnTheSurfaceAndDragsSetBrightnessAndVolume() throws Exception {
        // AppHost.start returns an ActivityController, as leaveingTheFoldersTab shows; get() takes
        // its MainActivity. Tab 5 is the Videos tab, and its row 1 here is "Harbour Walk".
        MainActivity main = AppHost.start(AppHost.mediaList(), null).get();
        row(openTab(main, 5), 1).performClick();
        // Playback and the panel's expansion need drawn frames, so frames draws the window while
        // time passes.
        frames(main, 500);
        assertEquals("Harbour Walk", Player.musicService.currentSong.getTitle());
        assertEquals(PlayerState.Playing, Player.musicService.serviceState);
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, main.getSlidingUpPanelLayout().getPanelState());
        View surface = main.findViewById(R.id.tappableSurfaceView);
        assertTrue(surface.isShown());

        // These are the starting values for the worked drag numbers: brightness 100 and music
        // volume 5.
        Settings.System.putInt(main.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        View overlay = main.findViewById(R.id.linearBrightnessAndVolumeLayout);
        // Half the surface's height up: the left half adds half of 255 to the brightness, the
        // right half half of the volume range (15 steps).
        drag(surface, 0.25f, false);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // 100 plus half of 255 truncated to 127 gives 227, shown in the overlay and written to the
        // system setting.
        assertEquals("227", ((TextView) overlay.findViewById(R.id.txtControl)).getText().toString());
        assertEquals(227, Settings.System.getInt(main.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        // At 0.75 of the width the drag lands in the right half, so it changes the volume; this
        // time the finger lifts.
        drag(surface, 0.75f, true);
        // 5 plus half of 15, truncated from 7.5 to 7, gives 12; the lift hides the overlay.
        assertEquals(12, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void videoMenuEditsOnlyThatVideoSharesAndAddsToANewPlaylist() throws Exception {
        MainActivity main = AppHost.start(AppHost.mediaList(), null).get();
        RecyclerView list = openTab(main, 5);
        // The overflow of video row 1 is reused for all three menu actions below.
        View more = row(list, 1).findViewById(R.id.imgMoreOverflow);
        // The queue is still the songs list from the scan: the edit must not land on its row 1.
        String queued = Player.nowPlayingList.get(1).getTitle();
        pick(more, "Edit tags");
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.editSongTitle)).setText("Harbour Night");
        ((android.support.v7.app.AlertDialog) edit).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The tag edit is applied through posted work, so the row is read only after stepping.
        AppHost.step(100);
        assertEquals("Harbour Night", ((TextView) row(list, 1).findViewById(R.id.txtSongTile)).getText().toString());
        assertEquals(queued, Player.nowPlayingList.get(1).getTitle());

        pick(more, "Share");
        // The share goes out as a chooser whose EXTRA_INTENT holds the send intent with the text.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Now playing: \n\"Harbour Night\" by Anna Reed"));

        // The positive button of the first dialog leads to a second dialog that names a new
        // playlist.
        pick(more, "Add to playlist");
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppHost.step(100);
        Dialog create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.edtPlaylistName)).setText("Clips");
        ((android.support.v7.app.AlertDialog) create).getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppHost.step(100);
        // The new playlist must hold only the id of the tapped video, the one at index 1 of the
        // video list; tearDown deletes it afterwards.
        long id = Player.songs.getVideoSongs().get(1).getId();
        assertEquals(Arrays.asList(id), MainActivity.mDataBase.getPlaylistByName("Clips").getSongIds());
    }

    @Test
    public void foldersTabEntersPlaysAFileAndBacksUpWithThePathAsTitle() throws Exception {
        MainActivity main = AppHost.start(AppHost.mediaList(), null).get();
        // Tab 6 is the Folders tab; it opens at the external storage root, whose path is the bar
        // title.
        RecyclerView list = openTab(main, 6);
        String top = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
        assertEquals(top, main.getTxtActionBarTitle().getText().toString());
        assertEquals(Arrays.asList("Music", "Movies"), texts(list));
        // Row 0 is entered twice: first Music, then its first folder, First Light.
        row(list, 0).performClick();
        AppHost.step(300);
        row(list, 0).performClick();
        AppHost.step(300);
        assertEquals(top + "/Music/First Light", main.getTxtActionBarTitle().getText().toString());
        ArrayList<String> files = texts(list);
        int open = files.indexOf("03 Open Road.mp3");
        row(list, open).performClick();
        AppHost.step(300);
        assertEquals("Open Road", Player.musicService.currentSong.getTitle());
        // The queue follows the listing order, so the file's row index is also its queue index;
        // the three queued songs are that folder's files.
        assertEquals("Open Road", Player.nowPlayingList.get(open).getTitle());
        assertEquals(3, Player.nowPlayingList.size());

        // Listings run as AsyncTasks. Sending them to this list holds the parent's listing until
        // the test runs it, and null restores the default executor.
        List<Runnable> listing = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(listing::add);
        main.onBackPressed();
        ShadowPausedAsyncTask.overrideExecutor(null);
        listing.get(0).run();
        // The parent's listing reaches the rows only on the main thread, with the adapter told.
        assertEquals(list.getChildCount(), list.getAdapter().getItemCount());
        // The rows arrive through posted work, so this polls up to 50 times, 10 ms apart, for the
        // parent's second folder.
        for (int i = 0; i < 50 && !texts(list).contains("Night Roads"); i++) {
            Thread.sleep(10);
        }
        assertEquals(top + "/Music", main.getTxtActionBarTitle().getText().toString());
        assertEquals(Arrays.asList("First Light", "Night Roads"), texts(list));
        // The first back goes from Music to the root, and the second from the root closes the
        // activity.
        main.onBackPressed();
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void theFolderFilterLeavesOutFilesThatAreNoMedia() throws Exception {
        AppHost.start(AppHost.mediaList(), null);
        File folder = new File(android.os.Environment.getExternalStorageDirectory(), "Music/First Light");
        new File(folder, "cover.jpg").createNewFile();
        // cover.jpg is added to a folder with three audio files; the filter still accepts only
        // those three.
        assertEquals(3, folder.listFiles(new AudioFilter()).length);
    }

    @Test
    public void leavingTheFoldersTabWhileItIsListedCrashesNothing() throws Exception {
        ActivityController<MainActivity> controller = AppHost.start(AppHost.mediaList(), null);
        // Another tab is opened first, so switching to tab 6 starts a new listing that the
        // executor override can catch.
        openTab(controller.get(), 4);
        List<Runnable> listing = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(listing::add);
        openTab(controller.get(), 6);
        ShadowPausedAsyncTask.overrideExecutor(null);
        // The activity is destroyed while the listing still waits to run.
        controller.pause().stop().destroy();
        // The listing that was still to run when the screen went away runs to its end.
        assertEquals(1, listing.size());
        listing.get(0).run();
        // Running it and stepping after destroy must throw nothing; the test has no other check.
        AppHost.step(100);
    }

    @Test
    public void folderActivityListsTheAudioFoldersEntersThemPlaysAndBacksUp() throws Exception {
        AppHost.start(AppHost.mediaList(), null);
        // FolderActivity is built on its own after AppHost has started the app and its scan.
        FolderActivity folders = Robolectric.buildActivity(FolderActivity.class).setup().get();
        RecyclerView list = (RecyclerView) folders.findViewById(R.id.cardList);
        String top = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
        // Unlike the Folders tab, which shows Music and Movies, this screen lists only Music at
        // the root.
        assertEquals(Arrays.asList("Music"), texts(list));
        row(list, 0).performClick();
        AppHost.step(300);
        assertEquals(top + "/Music", folders.getTxtActionBarTitle().getText().toString());
        assertEquals(Arrays.asList("First Light", "Night Roads"), texts(list));
        row(list, 1).performClick();
        AppHost.step(300);
        row(list, texts(list).indexOf("02 Late Train.mp3")).performClick();
        AppHost.step(300);
        assertEquals("Late Train", Player.musicService.currentSong.getTitle());
        // Each back climbs one level, and the list is read right after it: the files of Night
        // Roads, then the folders of Music, then the root. The third back closes the screen.
        folders.onBackPressed();
        assertEquals(Arrays.asList("First Light", "Night Roads"), texts(list));
        folders.onBackPressed();
        assertEquals(top, folders.getTxtActionBarTitle().getText().toString());
        assertEquals(Arrays.asList("Music"), texts(list));
        folders.onBackPressed();
        assertTrue(folders.isFinishing());
    }

    @Test
    public void aMixedFolderQueuesTheTappedFilesTypeAndItsMenuActsOnItsOwnRow() throws Exception {
        // This media list has two folders named Disc 1 under different parents, and one of them
        // holds both mp3 and mp4 files.
        MainActivity main = AppHost.start("src/test/resources/media-mixed-folders.txt", null).get();
        RecyclerView list = openTab(main, 6);
        // The first Disc 1 is entered and one of its songs is played before the test goes to the
        // other.
        for (String folder : new String[]{"Music", "Night Tides", "Disc 1"}) enter(list, folder);
        row(list, texts(list).indexOf("01 Lantern Bay.mp3")).performClick();
        AppHost.step(300);
        main.onBackPressed();
        main.onBackPressed();
        // The Music listing after the two backs comes through posted work, so this polls up to 500
        // ms for Harbor Songs.
        for (int i = 0; i < 50 && !texts(list).contains("Harbor Songs"); i++) {
            Thread.sleep(10);
        }
        for (String folder : new String[]{"Harbor Songs", "Disc 1"}) enter(list, folder);
        // A folder of the same name elsewhere, then the other media type in the same folder: the
        // queue is each time the tapped file's folder's files of its type.
        row(list, texts(list).indexOf("02 Tidal Drift.mp3")).performClick();
        AppHost.step(300);
        assertEquals(set("Sunrise Waltz", "Tidal Drift"), new HashSet<>(JobsUi.titles(Player.nowPlayingList)));
        row(list, texts(list).indexOf("04 Harbor Dusk.mp4")).performClick();
        AppHost.step(300);
        assertEquals(set("Harbor Dawn", "Harbor Dusk"), new HashSet<>(JobsUi.titles(Player.nowPlayingList)));

        // Whichever row was bound last, each type's menu acts on its own row: Edit tags renames
        // the row's song, Play next queues it and Play queues the folder's files of its type.
        String[][] rows = {{"02 Tidal Drift.mp3", "Tidal Drift", "01 Sunrise Waltz.mp3", "Sunrise Waltz (live)"},
                {"04 Harbor Dusk.mp4", "Harbor Dusk", "03 Harbor Dawn.mp4", "Harbor Dawn (live)"}};
        for (String[] r : rows) {
            // Rows are still found by their file name after the rename, so folder rows show file
            // names and not tag titles.
            pick(row(list, texts(list).indexOf(r[2])).findViewById(R.id.imgMoreOverflow), "Edit tags");
            Dialog edit = ShadowDialog.getLatestDialog();
            ((EditText) edit.findViewById(R.id.editSongTitle)).setText(r[3]);
            ((android.support.v7.app.AlertDialog) edit).getButton(Dialog.BUTTON_POSITIVE).performClick();
            AppHost.step(100);
        }
        // The renamed titles must reach the library lists: songs for the mp3 and video songs for
        // the mp4.
        List<String> titles = JobsUi.titles(Player.songs.getSongs());
        titles.addAll(JobsUi.titles(Player.songs.getVideoSongs()));
        assertTrue(titles.toString(), titles.containsAll(Arrays.asList(rows[0][3], rows[1][3])));
        for (String[] r : rows) {
            pick(row(list, texts(list).indexOf(r[2])).findViewById(R.id.imgMoreOverflow), "Play next");
            // Play next must put the renamed song right after the current song's position in the
            // queue.
            assertEquals(r[3], Player.nowPlayingList.get(Player.musicService.getCurrentSongPosition() + 1).getTitle());
        }
        for (String[] r : rows) {
            // Play on r[0] makes it current and queues its folder's two files of its type, one of
            // them under its new title.
            pick(row(list, texts(list).indexOf(r[0])).findViewById(R.id.imgMoreOverflow), "Play");
            AppHost.step(300);
            assertEquals(r[1], Player.musicService.currentSong.getTitle());
            assertEquals(set(r[1], r[3]), new HashSet<>(JobsUi.titles(Player.nowPlayingList)));
        }
    }

    @Test
    public void aFileInAFolderWithASubFolderQueuesTheFolderFilesOnly() throws Exception {
        // Here the entered folder holds a subfolder, Extras, next to its files.
        MainActivity main = AppHost.start("src/test/resources/media-with-subfolder.txt", null).get();
        RecyclerView list = openTab(main, 6);
        row(list, 0).performClick();
        AppHost.step(300);
        row(list, 0).performClick();
        AppHost.step(300);
        ArrayList<String> files = texts(list);
        // Only the subfolder is dropped. remove returns true only if Extras was listed.
        assertTrue(files.remove("Extras"));
        ArrayList<String> titles = new ArrayList<>();
        // Tag titles come from the file names by cutting the 3-character track prefix and the
        // 4-character extension: "02 Tidal Drift.mp3" gives "Tidal Drift".
        for (String file : files) titles.add(file.substring(3, file.length() - 4));
        row(list, texts(list).indexOf("02 Tidal Drift.mp3")).performClick();
        frames(main, 300);
        assertEquals("Tidal Drift", Player.musicService.currentSong.getTitle());

        // Tapping the drag view expands the player panel, and imgSongList shows its queue list.
        main.findViewById(R.id.dragView).performClick();
        frames(main, 500);
        main.findViewById(R.id.imgSongList).performClick();
        frames(main, 300);
        RecyclerView queue = (RecyclerView) main.findViewById(R.id.playerFragment).findViewById(R.id.recyclerViewPnlPlaylist);
        // The panel's queue must hold exactly the folder's files, in listing order, without the
        // subfolder.
        assertEquals(titles, texts(queue));
        main.findViewById(R.id.imgMediaNext).performClick();
        frames(main, 300);
        // Next moves one place on and wraps modulo the 3 queued files.
        assertEquals(titles.get((titles.indexOf("Tidal Drift") + 1) % 3), Player.musicService.currentSong.getTitle());
        // Tapping a queue row plays that song.
        row(queue, titles.indexOf("Sunrise Waltz")).performClick();
        frames(main, 300);
        assertEquals("Sunrise Waltz", Player.musicService.currentSong.getTitle());
    }

    @Test
    public void micSearchesTheSpokenWordsAndAResultPlays() throws Exception {
        MainActivity main = AppHost.start(AppHost.mediaList(), null).get();
        main.findViewById(R.id.action_search).performClick();
        AppHost.step(500);
        assertTrue(main.getSearchBox().isShown());
        // The mic button starts the speech recognizer for a result; the test reads that request
        // instead of a real recognizer.
        main.findViewById(R.id.mic).performClick();
        Intent mic = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, mic.getAction());
        // A fake recognizer result with the single word "R" is handed back to the activity.
        Intent spoken = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("R")));
        shadowOf(main).receiveResult(mic, Activity.RESULT_OK, spoken);

        // The spoken words are searched as typed ones (LibraryScreensTest has the typed search).
        Intent results = shadowOf(main).getNextStartedActivity();
        assertEquals("R", results.getStringExtra("search_string"));
        // SearchActivity is built from the intent MainActivity started, so it gets the same search
        // string.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, results).setup().get();
        AppHost.step(300);
        RecyclerView songs = (RecyclerView) search.findViewById(R.id.songsList);
        // Four songs match "R"; tapping row 1 plays whatever title that row shows.
        assertEquals(4, texts(songs).size());
        row(songs, 1).performClick();
        AppHost.step(300);
        assertEquals(texts(songs).get(1), Player.musicService.currentSong.getTitle());
    }

    @Test
    public void settingsRecolourTheScreensAndOpenLicencesFaqEqualizerAndRescan() throws Exception {
        ActivityController<MainActivity> controller = AppHost.start(AppHost.mediaList(), null);
        MainActivity main = controller.get();
        SettingsActivity settings = openSettings(main);
        ListView prefs = (ListView) settings.findViewById(android.R.id.list);

        // Preference rows by position: 0 colours, 1 rescan, 2 sleep timer, 3 equalizer, 4
        // licences, 5 FAQ.
        prefs.performItemClick(null, 0, 0);
        // The colour dialog's custom view holds a container whose children are the swatches;
        // swatch 3 matches index 3 of both colour arrays.
        ViewGroup swatches = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.custom)).getChildAt(0);
        swatches.getChildAt(3).performClick();
        AppHost.step(300);
        int theme = settings.getResources().getIntArray(R.array.action_colors)[3];
        int status = settings.getResources().getIntArray(R.array.status_colors)[3];
        assertEquals(theme, colour(settings.findViewById(R.id.toolbarContainer)));
        assertEquals(status, settings.getWindow().getStatusBarColor());
        // MainActivity picks up the new colour only when it resumes, so it is paused and resumed
        // before its bars are checked.
        controller.pause().resume();
        assertEquals(theme, colour(main.findViewById(R.id.toolbarContainer)));
        assertEquals(theme, colour(main.findViewById(R.id.slidingTabs)));
        assertEquals(status, main.getWindow().getStatusBarColor());

        prefs.performItemClick(null, 4, 4);
        WebView licences = (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.custom)).getChildAt(0);
        assertEquals("file:///android_asset/Licenses.html", shadowOf(licences).getLastLoadedUrl());
        prefs.performItemClick(null, 5, 5);
        TextView faq = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(faq.getText().toString().contains("sleep timer"));
        prefs.performItemClick(null, 3, 3);
        assertEquals(EqualizerActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // The song list is emptied so the polling below can tell when the rescan has refilled it.
        Player.songs.songs.clear();
        prefs.performItemClick(null, 1, 1);
        // This polls up to 100 rounds of a 100 ms step and a 10 ms sleep until the scan adds
        // songs; the scan finds 5, and the settings screen closes itself.
        for (int i = 0; i < 100 && Player.songs.getSongs().isEmpty(); i++) {
            AppHost.step(100);
            Thread.sleep(10);
        }
        assertTrue(settings.isFinishing());
        assertEquals(5, Player.songs.getSongs().size());
    }

    @Test
    public void sleepTimerPausesAfterTheTimeAndOffCancelsIt() throws Exception {
        MainActivity main = AppHost.start(AppHost.mediaList(), null).get();
        RecyclerView songs = openTab(main, 3);
        // The settings screen is built before a song plays (the host can't idle while one plays).
        SettingsActivity settings = openSettings(main);
        ListView prefs = (ListView) settings.findViewById(android.R.id.list);
        row(songs, 0).performClick();
        AppHost.step(300);

        // Each new time replaces the pending one, and Off cancels the last.
        sleepTimer(prefs, R.id.radioCustomMin, "1");
        // Ten minutes replaces the one-minute timer, and the preference summary shows the new
        // choice.
        sleepTimer(prefs, R.id.radioTenMin, "");
        assertTrue(texts(prefs).contains("10 minutes"));
        sleepTimer(prefs, R.id.radioCustomMin, "1");
        sleepTimer(prefs, R.id.radioCloseSleepMode, "");
        assertTrue(texts(prefs).contains("Off"));
        // 61 s passes with no pause, so the one-minute timer that Off cancelled never fires.
        AppHost.step(61 * 1000);
        assertEquals(PlayerState.Playing, Player.musicService.serviceState);
        sleepTimer(prefs, R.id.radioCustomMin, "1");
        // At 59 s the new one-minute timer has not fired; by 60.5 s it has paused playback and the
        // summary is back to Off.
        AppHost.step(59 * 1000);
        assertEquals(PlayerState.Playing, Player.musicService.serviceState);
        AppHost.step(1500);
        assertEquals(PlayerState.Paused, Player.musicService.serviceState);
        assertTrue(texts(prefs).contains("Off"));
    }

    /**
     * Sets one sleep timer choice through the row 2 dialog. The minutes text is typed even for
     * fixed choices, where it is empty. This dialog is the framework AlertDialog, unlike the
     * support dialogs elsewhere.
     */
    private static void sleepTimer(ListView prefs, int choice, String minutes) {
        prefs.performItemClick(null, 2, 2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(choice).performClick();
        ((EditText) dialog.findViewById(R.id.custom_value_edit_text)).setText(minutes);
        ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppHost.step(300);
    }

    private static SettingsActivity openSettings(MainActivity main) {
        // The header's left button starts SettingsActivity; the test builds it from that started
        // intent and lets its setup work run.
        main.findViewById(R.id.headerLeftBtn).performClick();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        AppHost.step(300);
        return settings;
    }

    private static int colour(View view) {
        // A background that is not a ColorDrawable throws ClassCastException, which fails the
        // test.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /** A vertical drag up half the surface's height at the given share of its width. */
    private static void drag(View surface, float x, boolean lift) {
        // Every event has the same time. The drag runs from 90% to 40% of the height, which is
        // half the height upwards.
        long now = SystemClock.uptimeMillis();
        float at = surface.getWidth() * x;
        int h = surface.getHeight();
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at, h * 0.9f, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, at, h * 0.4f, 0));
        if (lift) {
            surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at, h * 0.4f, 0));
        }
        AppHost.step(50);
    }

    /** Lets time pass while the screen draws its frames, which a device does and the host doesn't. */
    private static void frames(Activity activity, long ms) {
        // Draws one frame of the whole window into a new bitmap every 50 ms of clock time; 500 ms
        // gives 10 frames.
        for (long t = 0; t < ms; t += 50) {
            View decor = activity.getWindow().getDecorView();
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
            AppHost.step(50);
        }
    }

    /** Opens the row's popup menu and taps the item with that title. */
    private static void pick(View overflow, String title) {
        overflow.performClick();
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup's content is either the menu ListView itself or a container whose first child
        // is that ListView.
        ListView items = content instanceof ListView ? (ListView) content : (ListView) ((ViewGroup) content).getChildAt(0);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((MenuItem) items.getAdapter().getItem(i)).getTitle().toString().equals(title)) {
                items.performItemClick(null, i, i);
                AppHost.step(100);
                return;
            }
        }
        // Reached only when no item has that exact title, so a renamed menu item fails here with
        // its name.
        throw new AssertionError("no menu item " + title);
    }

    private static void enter(RecyclerView list, String folder) {
        row(list, texts(list).indexOf(folder)).performClick();
        AppHost.step(300);
    }

    private static HashSet<String> set(String... titles) {
        return new HashSet<>(Arrays.asList(titles));
    }

    private static RecyclerView openTab(MainActivity main, int position) {
        ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.slidingTabs)).getChildAt(0);
        strip.getChildAt(position).performClick();
        AppHost.step(500);
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // This tag is the form FragmentPagerAdapter gives its fragments, so it finds the fragment
        // of the pager's current page.
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + pager.getCurrentItem());
        return (RecyclerView) tab.getView().findViewById(R.id.cardList);
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so only rows
        // on screen can be reached.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_layout_container);
    }

    /** The row titles a list shows (for preferences, their titles and summaries). */
    private static ArrayList<String> texts(ViewGroup list) {
        // Steps first so that posted binds reach the rows before they are read.
        AppHost.step(100);
        ArrayList<String> texts = new ArrayList<>();
        // Only attached children are read, so rows scrolled off screen are missing from the
        // result.
        for (int i = 0; i < list.getChildCount(); i++) {
            View title = list.getChildAt(i).findViewById(R.id.txtSongTile);
            if (title != null) {
                texts.add(((TextView) title).getText().toString());
            } else {
                // Preference rows have no song title view; both their title and summary go in,
                // which is how the sleep timer tests find "Off".
                for (int id : new int[]{android.R.id.title, android.R.id.summary}) {
                    TextView text = (TextView) list.getChildAt(i).findViewById(id);
                    if (text != null) texts.add(text.getText().toString());
                }
            }
        }
        return texts;
    }
}

/*
 * Drives playback through MainActivity's mini and full player panels, the equalizer screen and the
 * foreground notification, on a fixed 360×640 dp screen. startAndPlay launches the app with the
 * shared media list, opens the songs page and taps a row; each test then reads
 * Player.musicService's state after every tap. frames() draws the window while stepping the clock,
 * so sliding panels finish moving and their children can be found and clicked. The equalizer
 * screen and the restarted service are built by hand without idling the main looper, which the
 * playing song keeps busy.
 */
package in.zalnetec.player.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import in.zalnetec.player.EqualizerActivity;
import in.zalnetec.player.MainActivity;
import in.zalnetec.player.R;
import in.zalnetec.player.adapters.SongAdapter;
import in.zalnetec.player.host.AppHost;
import in.zalnetec.player.notification.Player;
import in.zalnetec.player.service.MusicService;
import in.zalnetec.player.service.MusicService.PlayerState;
import in.zalnetec.player.util.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * Jobs 3, 10 and 12 of issue 7 through the screens: the mini and full player, the equalizer and
 * the notification's actions. The songs tab lists Blue River, Late Train, Morning Light, Open Road,
 * Stone Bridge.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PlayerJobsTest {

    private MainActivity activity;
    private RecyclerView songs;

    /** Starts the app and taps the given row of the songs tab. */
    private void startAndPlay(int row) throws Exception {
        activity = AppHost.start(AppHost.mediaList(), null).get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // Page 3 is the songs page, and frames() lets the pager settle before its pages are
        // searched.
        pager.setCurrentItem(3);
        frames();
        songs = null;
        // Each pager page is checked for a cardList with a SongAdapter. If several match, the last
        // wins; if none does, songs stays null and tapRow throws.
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView list = (RecyclerView) pager.getChildAt(i).findViewById(R.id.cardList);
            if (list != null && list.getAdapter() instanceof SongAdapter) songs = list;
        }
        tapRow(songs, row);
    }

    private void tapRow(RecyclerView list, int row) {
        // The row must already be laid out, or its holder is null. The click goes to the row's
        // item container, as a finger on the row would.
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.item_layout_container).performClick();
        frames();
    }

    /** Draws frames while the time runs, as the device does; the panel slides in them. */
    private void frames() {
        View root = activity.getWindow().getDecorView();
        // The bitmap matches the decor view, which must be laid out first, because a zero width or
        // height makes createBitmap throw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // Thirty draws, each followed by a step of 16, make 480 in all, about one draw per frame
        // at sixty a second.
        for (int i = 0; i < 30; i++) {
            root.draw(canvas);
            AppHost.step(16);
        }
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        frames();
    }

    private CharSequence miniTitle() {
        // Both panels hold a txtPnlSongTitle, so the mini player's is looked up inside
        // rlBottomView and the full player's inside playerFragment.
        return ((TextView) activity.findViewById(R.id.rlBottomView).findViewById(R.id.txtPnlSongTitle)).getText();
    }

    private CharSequence playerTitle() {
        return ((TextView) activity.findViewById(R.id.playerFragment).findViewById(R.id.txtPnlSongTitle)).getText();
    }

    /** A tap on the full player's seek bar at the place of the given time. */
    private void seek(int ms) {
        SeekBar bar = (SeekBar) activity.findViewById(R.id.sbSlider);
        // Maps the time to a point on the track between the paddings. For example, with no
        // padding, a 300 px bar and a max of 240000, 61000 lands at x = 76.25.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * (float) ms / bar.getMax();
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point make a tap, so the bar jumps to x without a drag.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 5, 0));
        frames();
    }

    /** Opens a screen as setup() does, without idling the looper, which the playing song keeps busy. */
    private static EqualizerActivity openEqualizer(Intent intent) {
        EqualizerActivity screen = Robolectric.buildActivity(EqualizerActivity.class, intent)
                .create().start().postCreate(null).resume().get();
        // The window is added as an ordinary application window. mDecor is set because makeVisible
        // adds the view in that field to the window manager and shows it.
        screen.getWindow().getAttributes().type = WindowManager.LayoutParams.TYPE_BASE_APPLICATION;
        ReflectionHelpers.setField(screen, "mDecor", screen.getWindow().getDecorView());
        ReflectionHelpers.callInstanceMethod(Activity.class, screen, "makeVisible");
        AppHost.step(200);
        return screen;
    }

    private static int repeatMode() {
        // Folds the service's two flags into one number: 1 for repeat list, 2 for repeat current,
        // 0 for neither. Repeat list wins if both are set.
        return Player.musicService.isRepeatList() ? 1 : Player.musicService.isRepeatCurrent() ? 2 : 0;
    }

    @Test
    public void miniAndFullPlayerControls() throws Exception {
        startAndPlay(1);
        MusicService service = Player.musicService;
        assertEquals("Late Train", miniTitle());
        // The mini player's button toggles the state between paused and playing.
        tap(R.id.imgPnlPlayPause);
        assertEquals(PlayerState.Paused, service.serviceState);
        tap(R.id.imgPnlPlayPause);
        assertEquals(PlayerState.Playing, service.serviceState);

        tap(R.id.dragView);
        assertEquals("Late Train", playerTitle());
        tap(R.id.imgMediaPlay);
        assertEquals(PlayerState.Paused, service.serviceState);
        tap(R.id.imgMediaPlay);
        assertEquals(PlayerState.Playing, service.serviceState);
        // Next and previous move one place along the queue from the songs page: Late Train, then
        // Morning Light, then back.
        tap(R.id.imgMediaNext);
        assertEquals("Morning Light", playerTitle());
        tap(R.id.imgMediaPrevious);
        assertEquals("Late Train", playerTitle());

        // Past a minute, previous starts the song again.
        seek(61000);
        assertTrue(service.getPosition() >= 61000);
        tap(R.id.imgMediaPrevious);
        assertEquals("Late Train", playerTitle());
        // The bound is 3000 rather than 0 because frames() steps the clock after the tap while the
        // song keeps playing.
        assertTrue(service.getPosition() < 3000);

        // At the end the next song plays; with repeat one the same again.
        seek(service.getDuration() - 500);
        // Half a second before the end plus a step of 1000 runs past the end, so the service moves
        // on to the next song.
        AppHost.step(1000);
        assertEquals("Morning Light", playerTitle());
        assertEquals("Morning Light", miniTitle());
        // Taps the mode button until it reaches repeat one. Each tap must advance 0, 1, 2 in a
        // cycle, so from any start at most two taps are needed.
        while (repeatMode() != 2) {
            int before = repeatMode();
            tap(R.id.imgPlaylistMode);
            assertEquals((before + 1) % 3, repeatMode());
        }
        seek(service.getDuration() - 500);
        AppHost.step(1000);
        // With repeat one, the end starts the same song again and the service keeps playing.
        assertEquals("Morning Light", playerTitle());
        assertEquals(PlayerState.Playing, service.serviceState);
        // From 2, one more tap wraps to 0 and leaves repeat off.
        tap(R.id.imgPlaylistMode);
        assertEquals(0, repeatMode());

        // Shuffle is checked as a toggle of whatever state it started in.
        boolean shuffle = service.isShuffle();
        tap(R.id.imgShuffle);
        assertEquals(!shuffle, service.isShuffle());
    }

    @Test
    public void nowPlayingListAndShare() throws Exception {
        startAndPlay(0);
        tap(R.id.dragView);
        // Shows the queue inside the full player; it holds the five songs queued by the tap on the
        // songs page.
        tap(R.id.imgSongList);
        RecyclerView queue = (RecyclerView) activity.findViewById(R.id.playerFragment).findViewById(R.id.recyclerViewPnlPlaylist);
        assertEquals(View.VISIBLE, queue.getVisibility());
        assertEquals(5, queue.getAdapter().getItemCount());
        // Tapping a queue row plays that song, and row 3 is Open Road.
        tapRow(queue, 3);
        assertEquals("Open Road", Player.musicService.currentSong.getTitle());
        assertEquals("Open Road", playerTitle());
        // Play next in the queue leaves the songs tab's rows as they are shown.
        JobsUi.tap(queue.findViewHolderForAdapterPosition(0).itemView, R.id.imgMoreOverflow);
        JobsUi.pick(R.id.popup_play_next);
        JobsUi.tap(songs.findViewHolderForAdapterPosition(1).itemView, R.id.imgMoreOverflow);
        JobsUi.pick(R.id.popup_play_next);
        // The queue was Blue River, Late Train, Morning Light, Open Road, Stone Bridge, with Open
        // Road playing. Blue River moved behind Open Road, then Late Train moved in right behind
        // Open Road, ahead of Blue River, which gives this order.
        assertEquals(List.of("Morning Light", "Open Road", "Late Train", "Blue River", "Stone Bridge"),
                JobsUi.titles(Player.nowPlayingList));

        tap(R.id.imgPnlShare);
        // The share button starts a chooser whose EXTRA_INTENT carries the ACTION_SEND with the
        // text.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Now playing: \n\"Open Road\" by Anna Reed\nDownload this app from "
                + activity.getString(R.string.app_link), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void equalizerPresetsBandsAndBassBoostOutliveTheService() throws Exception {
        startAndPlay(0);
        tap(R.id.dragView);
        tap(R.id.imgPnlEqualizer);
        // The equalizer button's intent is only recorded, so it is kept here and used to open the
        // screen twice.
        Intent open = shadowOf(activity).getNextStartedActivity();
        EqualizerActivity screen = openEqualizer(open);
        Spinner presets = (Spinner) screen.findViewById(R.id.spinner);
        // The spinner holds three entries, and selecting entry 1 applies preset 1 to the service's
        // Equalizer.
        assertEquals(3, presets.getCount());
        presets.setSelection(1);
        AppHost.step(100);
        Equalizer equalizer = Player.musicService.getEqualizer();
        assertEquals(1, equalizer.getCurrentPreset());
        SeekBar band0 = (SeekBar) screen.findViewById(0);
        // A bar's progress is its band level plus 1500, so the preset's 600 on band 0 shows as
        // 2100.
        assertEquals(1500 + 600, band0.getProgress());

        // A drag of a band under a preset makes the levels custom.
        SeekBar band4 = (SeekBar) screen.findViewById(4);
        Bundle to = new Bundle();
        to.putFloat("android.view.accessibility.action.ARGUMENT_PROGRESS_VALUE", 2000);
        // The accessibility set-progress action moves the bar as a change from the user, so the
        // bar's listener runs.
        band4.performAccessibilityAction(android.R.id.accessibilityActionSetProgress, to);
        AppHost.step(100);
        // The spinner moves to position 2, band 4 gets 2000 − 1500 = 500, and band 0 keeps the
        // preset's 600.
        assertEquals(2, presets.getSelectedItemPosition());
        assertEquals(500, equalizer.getBandLevel((short) 4));
        assertEquals(600, equalizer.getBandLevel((short) 0));
        SeekBar bass = (SeekBar) ((ViewGroup) screen.findViewById(R.id.linearLayoutBass)).getChildAt(1);
        bass.setProgress(700);
        assertEquals(700, Player.musicService.getBassBoost().getRoundedStrength());

        // The service is destroyed and a new one is created, which must bring back the same band
        // levels and bass boost strength.
        Player.musicService.onDestroy();
        // Created as ServiceController.create() does, without idling the busy looper.
        ServiceController<MusicService> controller = Robolectric.buildService(MusicService.class);
        ReflectionHelpers.callInstanceMethod(controller, "attach");
        MusicService restarted = controller.get();
        restarted.onCreate();
        // The new instance reports the values set before the destroy, so they outlive the service
        // object.
        assertEquals(500, restarted.getEqualizer().getBandLevel((short) 4));
        assertEquals(600, restarted.getEqualizer().getBandLevel((short) 0));
        assertEquals(700, restarted.getBassBoost().getRoundedStrength());
        EqualizerActivity again = openEqualizer(open);
        assertEquals(2, ((Spinner) again.findViewById(R.id.spinner)).getSelectedItemPosition());
        // The reopened screen shows the restored state: spinner at 2 and band 4 at 1500 + 500.
        assertEquals(1500 + 500, ((SeekBar) again.findViewById(4)).getProgress());

        // Created again by the system (a configuration change the screen does not handle), the
        // screen leaves no receiver of its old self behind.
        ActivityController<EqualizerActivity> rebuilt = Robolectric.buildActivity(EqualizerActivity.class, open)
                .create().start().postCreate(null).resume();
        // The receiver count for the init-equalizer action is taken before the recreate, so an
        // equal count after it means the new screen added no more receivers than the old one
        // removed.
        int receivers = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(AppConstants.IN_ZALNETEC_PLAYER_INIT_EQUALIZER)).size();
        rebuilt.recreate();
        assertEquals(receivers, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(AppConstants.IN_ZALNETEC_PLAYER_INIT_EQUALIZER)).size());
    }

    @Test
    public void notificationActionsAsTheSystemDeliversThem() throws Exception {
        startAndPlay(1);
        MusicService service = Player.musicService;
        // Indexes into the notification's actions, one per round, paired with the expected title
        // and state. From Late Train, action 2 moves to Morning Light, action 1 pauses and then
        // resumes, and action 0 goes back to Late Train.
        int[] order = {2, 1, 1, 0};
        String[] titles = {"Morning Light", "Morning Light", "Morning Light", "Late Train"};
        PlayerState[] states = {PlayerState.Playing, PlayerState.Paused, PlayerState.Playing, PlayerState.Playing};
        for (int i = 0; i < order.length; i++) {
            // The notification is read again each round, so the actions sent are those of the
            // current notification.
            Notification notification = shadowOf(service).getLastForegroundNotification();
            // send() only records the service start. The next line hands that intent to
            // onStartCommand as the system would, with start ids 2, 3, 4 and 5.
            notification.actions[order[i]].actionIntent.send();
            service.onStartCommand(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(), 0, i + 2);
            frames();
            assertEquals(titles[i], miniTitle());
            assertEquals(states[i], service.serviceState);
        }
    }
}

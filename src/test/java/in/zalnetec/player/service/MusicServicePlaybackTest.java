/*
 * Drives MusicService under Robolectric over the MediaStoreProvider media list. setUp installs the
 * list, fills Player's library and clears recent songs; start() creates the service and records
 * the states it reports; play() sets the queue, plays and waits. Time on the main looper moves
 * only through idle(), so each step that prepares or ends a song must be followed by an idle long
 * enough for it. The tests then check moving through the queue, end-of-song rules, play next,
 * recent songs, saved equalizer settings, notification actions and a file opened from another app.
 */
package in.zalnetec.player.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;


import in.zalnetec.player.database.Database;
import in.zalnetec.player.datamodel.Song;
import in.zalnetec.player.host.MediaStoreProvider;
import in.zalnetec.player.notification.Player;
import in.zalnetec.player.service.MusicService.PlayerState;
import in.zalnetec.player.util.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MusicServicePlaybackTest {

    private Application app;
    private Database db;
    private ArrayList<Song> songs;
    /**
     * Every PlayerState the listener reports, in order. JUnit makes a new instance for each test,
     * so each test starts with an empty list.
     */
    private final ArrayList<PlayerState> told = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MediaStoreProvider.install(app, "stubs/media.txt");
        Player.songs = null;
        Player.initialize(app);
        db = new Database(app);
        db.getSqliteDatabase();
        // Cleared so that recentlyPlayedHoldsEachSongOnce sees only the songs it plays itself.
        db.deleteAllRecentSong();
        // The tests index songs by position and rely on five audio songs (0 to 4): in them, going
        // back past 0 reaches 4, and the end of 4 with repeat reaches 0.
        Player.songs.scanSongs(app, "external", db);
        songs = Player.songs.getSongs();
    }

    private MusicService start() {
        ServiceController<MusicService> controller = Robolectric.buildService(MusicService.class,
                new Intent(app, MusicService.class)).create().startCommand(0, 1);
        // The listener is set after create and startCommand, so only states reported from here on
        // are recorded in told.
        Player.musicService.setPlayerStateChangeListener((state, song) -> told.add(state));
        return controller.get();
    }

    /** As the lists do it: the list becomes the queue, the service copies it and plays. */
    private void play(MusicService service, ArrayList<Song> list, int position) {
        Player.nowPlayingList = list;
        service.currentSongPosition = position;
        service.setCopyOfNowPlayingList();
        service.playSong();
        // playSong only starts preparing. Idling PREPARE_MS lets the media player finish, which
        // the checks right after play() rely on.
        idle(MediaStoreProvider.PREPARE_MS);
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void endOfSong(MusicService service) {
        // Idles for the rest of the current song, plus 1 ms so that its end is reached, plus the
        // prepare time of whatever plays next. For example, a 200000 ms song at position 0 idles
        // 200000 + 1 + 100 = 200101 ms.
        idle(service.getDuration() - service.getPosition() + 1 + MediaStoreProvider.PREPARE_MS);
    }

    @Test
    public void playPauseResumeNextPrevious() {
        MusicService service = start();
        play(service, songs, 1);
        assertEquals(PlayerState.Playing, service.serviceState);
        assertEquals(songs.get(1), service.currentSong);
        assertEquals(songs.get(1).getDuration(), service.getDuration());
        service.pausePlayer();
        assertEquals(PlayerState.Paused, service.serviceState);
        service.unpausePlayer();
        assertTrue(service.getPlayer().isPlaying());
        // next(true) and previous(true) only move the position, and the song changes when playSong
        // runs. told gains no state from them, which is why five entries are expected: play,
        // pause, unpause and one for each later playSong.
        service.next(true);
        service.playSong();
        idle(MediaStoreProvider.PREPARE_MS);
        assertEquals(songs.get(2), service.currentSong);
        service.previous(true);
        // From position 2, three steps back go to 1, then 0, then wrap to 4.
        service.previous(true);
        service.previous(true);
        service.playSong();
        idle(MediaStoreProvider.PREPARE_MS);
        assertEquals(songs.get(4), service.currentSong);
        assertEquals(Arrays.asList(PlayerState.Playing, PlayerState.Paused, PlayerState.Playing,
                PlayerState.Playing, PlayerState.Playing), told);
    }

    @Test
    public void endOfSongFollowsRepeatAndShuffle() {
        MusicService service = start();
        play(service, songs, 3);
        endOfSong(service);
        assertEquals(songs.get(4), service.currentSong);
        // Without repeat, song 3 ends into song 4, and the end of song 4, the last one, stops
        // playback.
        endOfSong(service);
        assertEquals(PlayerState.Stopped, service.serviceState);

        service.setRepeatList(true);
        play(service, songs, 4);
        endOfSong(service);
        // With repeatList, the end of the last song wraps to position 0.
        assertEquals(songs.get(0), service.currentSong);

        service.setRepeatList(false);
        service.setRepeatCurrent(true);
        // repeatList was just turned off, so it is repeatCurrent alone that replays song 0 and
        // keeps it playing.
        endOfSong(service);
        assertEquals(songs.get(0), service.currentSong);
        assertEquals(PlayerState.Playing, service.serviceState);

        service.setRepeatCurrent(false);
        service.setShuffle(true);
        // With shuffle on, each of five song ends must move to a position other than the current
        // one, and playback must continue.
        for (int i = 0; i < 5; i++) {
            int before = service.getCurrentSongPosition();
            endOfSong(service);
            assertNotEquals(before, service.getCurrentSongPosition());
            assertEquals(PlayerState.Playing, service.serviceState);
        }
    }

    @Test
    public void playNextPutsTheSongAfterTheCurrentOneOnce() {
        MusicService service = start();
        // A copy is used because the test adds to the queue and songs must stay as scanned.
        play(service, new ArrayList<>(songs), 1);
        Song chosen = songs.get(0);
        // As the "play next" menu item does it.
        Player.nowPlayingList.add(service.getCurrentSongPosition() + 1, chosen);
        // Trace: the queue [0,1,2,3,4] with 0 inserted after position 1 becomes [0,1,0,2,3,4]. The
        // asserts below expect five songs with the current song 1 at position 0, so song 0 follows
        // it and plays at its end.
        Player.removeDuplicateEntriesFromNowPlayingList();
        service.setCopyOfNowPlayingList();
        assertEquals(5, Player.nowPlayingList.size());
        assertEquals(songs.get(1), service.currentSong);
        assertEquals(0, service.getCurrentSongPosition());
        endOfSong(service);
        assertEquals(chosen, service.currentSong);
    }

    @Test
    public void recentlyPlayedHoldsEachSongOnce() {
        MusicService service = start();
        play(service, songs, 0);
        service.next(true);
        service.playSong();
        idle(MediaStoreProvider.PREPARE_MS);
        service.previous(true);
        service.playSong();
        idle(MediaStoreProvider.PREPARE_MS);
        // Songs 0, 1 and then 0 again give exactly two ids, in the order asserted, with no second
        // entry for song 0.
        assertEquals(Arrays.asList(songs.get(0).getId(), songs.get(1).getId()),
                db.getRecentlyPlayedSongsPlaylist().getSongIds());
    }

    @Test
    public void savedEqualizerSettingsAreAppliedAtStart() {
        // commit writes before start(), so the service finds the values when it is created. The
        // asserts below read key "0" as band 0's level and "bassboost" as the strength.
        app.getSharedPreferences("custom", 0).edit().putInt("0", 300).putInt("bassboost", 500).commit();
        MusicService service = start();
        assertEquals(300, service.getEqualizer().getBandLevel((short) 0));
        assertEquals(500, service.getBassBoost().getRoundedStrength());
        assertTrue(service.getEqualizer().getEnabled());
        // The first broadcast the app sent must be the init-equalizer action.
        assertEquals(AppConstants.IN_ZALNETEC_PLAYER_INIT_EQUALIZER,
                shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void notificationActionsAreCarriedOut() {
        MusicService service = start();
        play(service, songs, 0);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(songs.get(0).getTitle(), shadowOf(notification).getContentTitle());
        // previous, play/pause, next: the service gets each action's intent from the system.
        service.onStartCommand(shadowOf(notification.actions[2].actionIntent).getSavedIntent(), 0, 2);
        idle(MediaStoreProvider.PREPARE_MS);
        assertEquals(songs.get(1), service.currentSong);
        // The notification is read again to use the latest one the service put in the foreground
        // after the song changed.
        notification = shadowOf(service).getLastForegroundNotification();
        service.onStartCommand(shadowOf(notification.actions[1].actionIntent).getSavedIntent(), 0, 3);
        assertEquals(PlayerState.Paused, service.serviceState);
        // previous from song 1 returns to song 0, and after idling the prepare time the state is
        // Playing again, not the earlier Paused.
        service.onStartCommand(shadowOf(notification.actions[0].actionIntent).getSavedIntent(), 0, 4);
        idle(MediaStoreProvider.PREPARE_MS);
        assertEquals(songs.get(0), service.currentSong);
        assertEquals(PlayerState.Playing, service.serviceState);
    }

    @Test
    public void aFileOpenedFromAnotherAppPlaysAlone() {
        MusicService service = start();
        Song video = Player.songs.getVideoSongs().get(0);
        // Playing by file path replaces the queue with that single song, as the second assert
        // shows.
        service.playSong(video.getFilePath());
        idle(MediaStoreProvider.PREPARE_MS);
        assertEquals(video, service.currentSong);
        assertEquals(Arrays.asList(video), Player.nowPlayingList);
        // Playing this path leaves the service Stopped rather than still playing the video.
        service.playSong("/external/audio/media/42");
        idle(MediaStoreProvider.PREPARE_MS);
        assertEquals(PlayerState.Stopped, service.serviceState);
    }
}

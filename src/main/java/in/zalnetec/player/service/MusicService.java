package in.zalnetec.player.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.SurfaceHolder;

import in.zalnetec.player.MainActivity;
import in.zalnetec.player.MusicPlayerApplication;
import in.zalnetec.player.database.Database;
import in.zalnetec.player.datamodel.Song;
import in.zalnetec.player.listener.OnPlayerStateChangeListener;
import in.zalnetec.player.notification.Player;
import in.zalnetec.player.util.AppConstants;
import in.zalnetec.player.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

/**
 * Plays its own copy of the now playing list with one MediaPlayer, moves on at the end of each
 * song by the shuffle and repeat flags, and carries out the notification's actions.
 */
public class MusicService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    public enum PlayerState {Playing, Paused, Preparing, Stopped}

    public PlayerState serviceState = PlayerState.Stopped;
    public Song currentSong;
    /** Index into Player.nowPlayingList and the service's copy of it. */
    public int currentSongPosition;

    private ArrayList<Song> songs = new ArrayList<>();
    private SurfacePlayer player;
    private Equalizer equalizer;
    private BassBoost bassBoost;
    private OnPlayerStateChangeListener listener;
    private boolean shuffle, repeatCurrent, repeatList;
    private final Random random = new Random();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Database database;

    /** Keeps the display it was given, so the next video after reset() shows on it too. */
    private static class SurfacePlayer extends MediaPlayer {
        SurfaceHolder holder;

        @Override
        public void setDisplay(SurfaceHolder sh) {
            holder = sh;
            super.setDisplay(sh);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        player = new SurfacePlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        database = new Database(this);
        database.getSqliteDatabase();
        initEqualizer();
        Player.musicService = this;
    }

    /** Creates the effects on the player's session with the settings EqualizerActivity saved. */
    private void initEqualizer() {
        try {
            equalizer = new Equalizer(0, player.getAudioSessionId());
            bassBoost = new BassBoost(0, player.getAudioSessionId());
            SharedPreferences custom = getSharedPreferences("custom", Context.MODE_PRIVATE);
            int preset = MusicPlayerApplication.getEqualizerPresetPref();
            if (preset >= 0 && preset < equalizer.getNumberOfPresets()) {
                equalizer.usePreset((short) preset);
            } else {
                for (short i = 0; i < equalizer.getNumberOfBands(); i++) {
                    if (custom.contains(String.valueOf(i))) {
                        equalizer.setBandLevel(i, (short) custom.getInt(String.valueOf(i), 0));
                    }
                }
            }
            bassBoost.setStrength((short) custom.getInt("bassboost", 0));
            equalizer.setEnabled(true);
            bassBoost.setEnabled(true);
        } catch (Exception e) {
            // No audio effects on this device.
        }
        sendBroadcast(new Intent(AppConstants.IN_ZALNETEC_PLAYER_INIT_EQUALIZER).setPackage(getPackageName()));
    }

    /** Carries out a notification action: extra "action" = previous, togglePause or skip. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getStringExtra(AppConstants.ACTION);
        if (AppConstants.PREVIOUS.equals(action)) {
            previous(true);
            playSong();
        } else if (AppConstants.SKIP.equals(action)) {
            next(true);
            playSong();
        } else if (AppConstants.TOGGLE_PAUSE.equals(action)) {
            if (serviceState == PlayerState.Playing) {
                pausePlayer();
            } else if (serviceState == PlayerState.Paused) {
                unpausePlayer();
            }
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        Player.musicService = null;
        stopForeground(true);
        if (equalizer != null) equalizer.release();
        if (bassBoost != null) bassBoost.release();
        player.release();
        super.onDestroy();
    }

    public void setPlayerStateChangeListener(OnPlayerStateChangeListener listener) {
        this.listener = listener;
    }

    /** Takes a copy of Player.nowPlayingList to play from; the position stays as the UI set it. */
    public void setCopyOfNowPlayingList() {
        songs = Player.nowPlayingList == null ? new ArrayList<Song>() : new ArrayList<>(Player.nowPlayingList);
    }

    /** Plays the song at currentSongPosition of the copy from its start. */
    public void playSong() {
        if (currentSongPosition < 0 || currentSongPosition >= songs.size()) {
            currentSongPosition = 0;
        }
        if (songs.isEmpty() || songs.get(currentSongPosition) == null) {
            stop();
            return;
        }
        currentSong = songs.get(currentSongPosition);
        player.reset();
        serviceState = PlayerState.Preparing;
        try {
            player.setDataSource(currentSong.getFilePath());
            if (player.holder != null) {
                player.setDisplay(player.holder);
            }
            player.prepareAsync();
        } catch (Exception e) {
            stop();
        }
    }

    /** Plays one file: from the queue if it is there, else as a queue of its own. */
    public void playSong(String path) {
        for (int i = 0; i < songs.size(); i++) {
            if (songs.get(i) != null && path.equals(songs.get(i).getFilePath())) {
                currentSongPosition = i;
                playSong();
                return;
            }
        }
        Song song = null;
        ArrayList<Song> library = Player.songs.getSongs();
        library.addAll(Player.songs.getVideoSongs());
        for (Song item : library) {
            if (path.equals(item.getFilePath())) song = item;
        }
        if (song == null) {
            boolean video = Player.songs.videoFileTypes.contains("." + AppUtils.getFileExtension(path));
            song = new Song(0, new File(path).getName(), "", "", 0, path,
                    video ? AppConstants.VIDEO : AppConstants.AUDIO, null);
        }
        Player.nowPlayingList = new ArrayList<>();
        Player.nowPlayingList.add(song);
        setCopyOfNowPlayingList();
        currentSongPosition = 0;
        playSong();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        // A new entry in recently played has the Playlists tab reload when it is next shown.
        MainActivity.mIsPlaylistUpdated |= database.insertIntoRecentSongsPlaylist(currentSong.getId());
        setState(PlayerState.Playing);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        next(false);
        if (serviceState != PlayerState.Stopped) {
            playSong();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        stop();
        return true;
    }

    private void stop() {
        player.reset();
        setState(PlayerState.Stopped);
    }

    private void setState(PlayerState state) {
        serviceState = state;
        Player.updateNotification(this);
        final Song song = currentSong;
        Runnable tell = new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPlayerStateChange(state, song);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            tell.run();
        } else {
            handler.post(tell);
        }
    }

    public void pausePlayer() {
        if (serviceState == PlayerState.Playing) {
            player.pause();
            setState(PlayerState.Paused);
        }
    }

    public void unpausePlayer() {
        if (serviceState == PlayerState.Paused) {
            player.start();
            setState(PlayerState.Playing);
        }
    }

    /**
     * Moves currentSongPosition to the next song; playSong() plays it. A user's skip wraps at the
     * end; at the end of a song repeat-one stays, and the end of the queue without repeat stops.
     */
    public void next(boolean byUser) {
        if (!byUser && repeatCurrent) {
            return;
        }
        if (shuffle && songs.size() > 1) {
            currentSongPosition = randomOther();
            return;
        }
        int position = currentSongPosition + 1;
        while (position < songs.size() && songs.get(position) == null) {
            position++;
        }
        if (position < songs.size()) {
            currentSongPosition = position;
        } else if (byUser || repeatList) {
            currentSongPosition = 0;
        } else {
            stop();
        }
    }

    public void previous(boolean byUser) {
        if (shuffle && songs.size() > 1) {
            currentSongPosition = randomOther();
            return;
        }
        int position = currentSongPosition - 1;
        while (position >= 0 && songs.get(position) == null) {
            position--;
        }
        currentSongPosition = position >= 0 ? position : songs.size() - 1;
    }

    private int randomOther() {
        int position = random.nextInt(songs.size() - 1);
        return position >= currentSongPosition ? position + 1 : position;
    }

    public void seekTo(int ms) {
        if (serviceState == PlayerState.Playing || serviceState == PlayerState.Paused) {
            player.seekTo(ms);
        }
    }

    public int getDuration() {
        return serviceState == PlayerState.Playing || serviceState == PlayerState.Paused ? player.getDuration() : 0;
    }

    public int getPosition() {
        return serviceState == PlayerState.Playing || serviceState == PlayerState.Paused ? player.getCurrentPosition() : 0;
    }

    public int getCurrentSongPosition() {
        return currentSongPosition;
    }

    public boolean isShuffle() {
        return shuffle;
    }

    public void setShuffle(boolean shuffle) {
        this.shuffle = shuffle;
    }

    public boolean isRepeatCurrent() {
        return repeatCurrent;
    }

    public void setRepeatCurrent(boolean repeatCurrent) {
        this.repeatCurrent = repeatCurrent;
    }

    public boolean isRepeatList() {
        return repeatList;
    }

    public void setRepeatList(boolean repeatList) {
        this.repeatList = repeatList;
    }

    public MediaPlayer getPlayer() {
        return player;
    }

    public Equalizer getEqualizer() {
        return equalizer;
    }

    public BassBoost getBassBoost() {
        return bassBoost;
    }
}

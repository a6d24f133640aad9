/*
 * Keeps playback state in static fields shared by every caller: the library made once by
 * initialize, the now playing list, and the service reference.
 * removeDuplicateEntriesFromNowPlayingList edits that list and the service's current position
 * together. updateNotification builds the notification from the service's song and state, and its
 * buttons send the chosen action back to MusicService in the AppConstants.ACTION extra.
 */
package in.zalnetec.player.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import in.zalnetec.player.MainActivity;
import in.zalnetec.player.datamodel.MusicLibrary;
import in.zalnetec.player.datamodel.Song;
import in.zalnetec.player.service.MusicService;
import in.zalnetec.player.util.AppConstants;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The app's playback state shared by all screens: the library, the now playing list and the
 * running service, and the playback notification with its previous, play/pause and next actions.
 */
public class Player {

    public static MusicLibrary songs;
    public static ArrayList<Song> nowPlayingList = new ArrayList<>();
    /** Set while the service exists. */
    public static MusicService musicService;

    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "playback";

    public static void initialize(Context context) {
        if (songs == null) {
            songs = new MusicLibrary();
        }
    }

    public static void startMusicService(Context context) {
        context.startService(new Intent(context, MusicService.class));
    }

    /**
     * Drops repeated songs from the now playing list in place. The current song and the one just
     * put after it stay; their other copies go, and the current position follows its song.
     */
    public static void removeDuplicateEntriesFromNowPlayingList() {
        // Needs musicService to be set, because its position is both read and lowered here.
        int current = musicService.currentSongPosition;
        Set<Long> kept = new HashSet<>();
        // Collects the ids at the current position and the one after it, starting from 0 when the
        // position is negative.
        for (int i = Math.max(current, 0); i <= current + 1 && i < nowPlayingList.size(); i++) {
            if (nowPlayingList.get(i) != null) kept.add(nowPlayingList.get(i).getId());
        }
        ArrayList<Song> list = new ArrayList<>();
        for (int i = 0; i < nowPlayingList.size(); i++) {
            Song song = nowPlayingList.get(i);
            // A song stays if it sits at either of those positions, is null, or is the first copy
            // of its id. For example, [A,B,A,C,B] with current 2 becomes [B,A,C], and dropping the
            // first A lowers the position to 1, which still points at A. The check uses the saved
            // position because the field changes during the loop.
            if (i == current || i == current + 1 || song == null || kept.add(song.getId())) {
                list.add(song);
            } else if (i < current) {
                musicService.currentSongPosition--;
            }
        }
        nowPlayingList.clear();
        nowPlayingList.addAll(list);
    }

    /** Shows the current song with its actions while playing or paused, and removes it when stopped. */
    public static void updateNotification(MusicService service) {
        Song song = service.currentSong;
        // stopForeground(true) also removes the notification, so none is left when playback stops
        // or there is no song.
        if (song == null || service.serviceState == MusicService.PlayerState.Stopped) {
            service.stopForeground(true);
            return;
        }
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            // From API 26 a notification needs a channel; creating one again with the same id does
            // not add a second.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Playback", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(service, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(service);
        }
        boolean playing = service.serviceState == MusicService.PlayerState.Playing;
        // FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent; FLAG_IMMUTABLE
        // exists only from API 23.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
        // The actions get request codes 1, 2 and 3 because intents that differ only in extras
        // count as the same PendingIntent. With a single code, FLAG_UPDATE_CURRENT would give
        // every button the last action.
        builder.setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(song.getTitle())
                .setContentText(song.getArtist())
                .setContentIntent(PendingIntent.getActivity(service, 0, new Intent(service, MainActivity.class), flags))
                .addAction(android.R.drawable.ic_media_previous, "Previous", action(service, AppConstants.PREVIOUS, 1, flags))
                .addAction(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play,
                        playing ? "Pause" : "Play", action(service, AppConstants.TOGGLE_PAUSE, 2, flags))
                .addAction(android.R.drawable.ic_media_next, "Next", action(service, AppConstants.SKIP, 3, flags));
        if (Build.VERSION.SDK_INT >= 21) {
            // Indices 0, 1 and 2 are the previous, play/pause and next actions, in the order they
            // were added.
            builder.setStyle(new Notification.MediaStyle().setShowActionsInCompactView(0, 1, 2));
        }
        if (playing) {
            service.startForeground(NOTIFICATION_ID, builder.build());
        } else {
            // When paused, the service leaves the foreground but keeps its notification, and
            // notify with the same id replaces it so the Play button shows.
            service.stopForeground(false);
            manager.notify(NOTIFICATION_ID, builder.build());
        }
    }

    private static PendingIntent action(Context context, String action, int requestCode, int flags) {
        Intent intent = new Intent(context, MusicService.class).putExtra(AppConstants.ACTION, action);
        return PendingIntent.getService(context, requestCode, intent, flags);
    }
}

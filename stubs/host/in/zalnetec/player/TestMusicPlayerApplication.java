package in.zalnetec.player;

import com.bumptech.glide.request.target.ViewTarget;

import java.lang.reflect.Field;
import java.util.ArrayList;

import in.zalnetec.player.database.Database;
import in.zalnetec.player.notification.Player;

/**
 * Stand-in for the fresh process a device starts the app in, for the Robolectric host (which picks
 * up "Test" + the application class by name). Robolectric creates the application again for each
 * test in the same JVM, where Glide still holds the view tag id set by the previous start, and the
 * app's static state (the player, its library and queue, the database helper, the preferences
 * object) the previous test left; they are cleared here, as a new process would have them, before
 * the app starts.
 */
public class TestMusicPlayerApplication extends MusicPlayerApplication {

    @Override
    public void onCreate() {
        try {
            for (String name : new String[]{"tagId", "isTagUsedAtLeastOnce"}) {
                Field field = ViewTarget.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, name.equals("tagId") ? null : false);
            }
            for (Field field : new Field[]{Database.class.getDeclaredField("DBHelper"),
                    MusicPlayerApplication.class.getDeclaredField("userPreff")}) {
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Player.musicService = null;
        Player.songs = null;
        Player.nowPlayingList = new ArrayList<>();
        super.onCreate();
    }
}

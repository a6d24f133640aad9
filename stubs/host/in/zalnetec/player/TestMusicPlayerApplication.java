package in.zalnetec.player;

import com.bumptech.glide.request.target.ViewTarget;

import java.lang.reflect.Field;

/**
 * Stand-in for the fresh process a device starts the app in, for the Robolectric host (which picks
 * up "Test" + the application class by name). Robolectric creates the application again for each
 * test in the same JVM, where Glide still holds the view tag id set by the previous start; it is
 * cleared here, as a new process would have it, before the app sets it.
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
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}

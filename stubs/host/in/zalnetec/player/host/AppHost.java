package in.zalnetec.player.host;

import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import in.zalnetec.player.MainActivity;
import in.zalnetec.player.R;
import in.zalnetec.player.service.MusicService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The Robolectric host's part of a start, doing what the device and the user would: fills the
 * MediaStore stand-in from a media list, answers the storage prompt, turns animations off as a
 * device's setting can, launches MainActivity (with an optional file opened from another app),
 * creates the MusicService it starts and waits until the scan has built the tabs.
 */
public final class AppHost {

    public static final String PERMISSION_READ = "android.permission.READ_EXTERNAL_STORAGE";
    public static final String PERMISSION_WRITE = "android.permission.WRITE_EXTERNAL_STORAGE";

    private AppHost() {
    }

    /** The media list named by -Dmedia.list, else the default one in stubs/. */
    public static String mediaList() {
        return System.getProperty("media.list", "stubs/media.txt");
    }

    /**
     * Starts the app over the given media list; viewPath, if not null, is a file under external
     * storage that another app opens with ACTION_VIEW.
     */
    public static ActivityController<MainActivity> start(String mediaList, String viewPath) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MediaStoreProvider.install(app, mediaList);
        shadowOf(app).grantPermissions(PERMISSION_READ, PERMISSION_WRITE);
        ActivityController<MainActivity> controller = launch(viewPath);
        waitForTabs(controller.get());
        return controller;
    }

    /** Launches MainActivity and creates the service it starts, leaving the permission as it is. */
    public static ActivityController<MainActivity> launch(String viewPath) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, MainActivity.class);
        if (viewPath != null) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), viewPath)));
        }
        // Animations off, as a device's developer option has them: the paused looper runs frames
        // without the clock moving, so a running animation (the artist header's) never ends.
        ValueAnimator.setDurationScale(0f);
        // The scan started in onCreate is held until the service that onStart starts exists, as on
        // a device, where a scan takes longer than the service's creation.
        List<Runnable> scans = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(scans::add);
        ActivityController<MainActivity> controller;
        try {
            controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        } finally {
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
        Intent service = shadowOf(app).getNextStartedService();
        if (service != null) {
            Robolectric.buildService(MusicService.class, service).create().startCommand(0, 1);
        }
        for (Runnable scan : scans) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(scan);
        }
        return controller;
    }

    /** Runs the main looper until the scan's AsyncTask has set up the tab pager. */
    public static void waitForTabs(MainActivity activity) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            step(10);
            ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
            if (pager != null && pager.getAdapter() != null) {
                step(100);
                return;
            }
            Thread.sleep(10);
        }
        throw new IllegalStateException("the scan did not build the tabs");
    }

    /** Lets the main looper run for the given time, as the device's clock would. */
    public static void step(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}

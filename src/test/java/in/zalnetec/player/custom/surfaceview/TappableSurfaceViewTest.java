/*
 * Checks the gesture broadcasts TappableSurfaceView sends when a finger drags vertically over it:
 * the left half adjusts brightness, the right half volume. Brightness and music volume are set to
 * known values first. The 200 by 400 view is laid out by hand so that a drag from y=300 to y=100
 * covers half its height. Each drag is expected to send two broadcasts, one showing the control
 * with its new level and one hiding it. They are read back in send order from the application's
 * shadow.
 */
package in.zalnetec.player.custom.surfaceview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TappableSurfaceViewTest {

    @Test
    public void verticalDragSendsGestureBroadcast() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Brightness starts at 100 of 255, so a half-height drag should report 100 + 127.5 =
        // 227.5.
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // Volume starts at index 5, and the expected value is built from the reported stream
        // maximum rather than a fixed number.
        int maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        TappableSurfaceView surface = new TappableSurfaceView(activity, null);
        surface.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        surface.layout(0, 0, 200, 400);

        // Half the height up: brightness (left half) gains half of 255; volume (right half), kept
        // as stream index x 10, gains half of its range.
        drag(surface, 50);
        drag(surface, 150);

        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        assertEquals(4, sent.size());
        Intent brightness = sent.get(0);
        assertEquals("in.zalnetec.player.GESTURE", brightness.getAction());
        assertTrue(brightness.getBooleanExtra("show_gesture_control", false));
        assertTrue(brightness.getBooleanExtra("show_gesture_brightness_control", false));
        // The first broadcast of the brightness drag carries both show flags and the new level as
        // the y position.
        assertEquals(100 + 255 / 2f, brightness.getFloatExtra("show_gesture_pos_y", 0), 0.01);
        assertFalse(sent.get(1).getBooleanExtra("show_gesture_control", true));
        Intent volume = sent.get(2);
        assertFalse(volume.getBooleanExtra("show_gesture_brightness_control", true));
        // Volume is kept as index × 10: the start is 5 × 10 = 50, plus half of maxVolume × 10. For
        // example, a maximum of 15 gives 50 + 75 = 125.
        assertEquals(50 + maxVolume * 5f, volume.getFloatExtra("show_gesture_pos_y", 0), 0.01);
        assertFalse(sent.get(3).getBooleanExtra("show_gesture_control", true));
    }

    private static void drag(View view, float x) {
        long now = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // Down at 300, move to 100, lift at 100: a 200-pixel rise, half the 400 height, and the
        // lift adds no distance.
        float[] ys = {300, 100, 100};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent event = MotionEvent.obtain(now, now, actions[i], x, ys[i], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }
}

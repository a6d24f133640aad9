/*
 * onTouchEvent tells a tap from a vertical drag by comparing finger travel with the system touch
 * slop. A drag is fixed to the side of the screen it started on. startDrag reads the start value
 * and maximum for that side, and every move sends a gesture broadcast with the new value, clamped
 * to 0..max. Lifting the finger after a drag sends a hide broadcast instead of a tap. Every event
 * also reaches the SurfaceView's own handling, except moves during a drag and the up or cancel
 * that ends one.
 */
package in.zalnetec.player.custom.surfaceview;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.ViewConfiguration;

import in.zalnetec.player.util.AppConstants;
import in.zalnetec.player.util.AppUtils;

import java.util.ArrayList;

/**
 * The video surface. A tap reaches the tap listeners and the click listener; a vertical drag sets
 * the brightness (left half) or the volume (right half) through the gesture broadcast.
 */
public class TappableSurfaceView extends SurfaceView {

    /**
     * Holds each listener once; addTapListener skips one already present.
     */
    private final ArrayList<TapListener> mTapListeners = new ArrayList<TapListener>();
    /**
     * Finger travel below this many pixels does not count as a drag.
     */
    private final int mTouchSlop;
    private float mDownX, mDownY;
    private boolean mDragging, mBrightness;
    /**
     * Drag values in broadcast units: brightness level for the left half, volume step x 10 for the
     * right.
     */
    private float mStartValue, mMaxValue;

    public TappableSurfaceView(Context context) {
        this(context, null);
    }

    public TappableSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addTapListener(TapListener listener) {
        if (!mTapListeners.contains(listener)) {
            mTapListeners.add(listener);
        }
    }

    public void removeTapListener(TapListener listener) {
        mTapListeners.remove(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = mDownY - event.getY();
                // A drag starts only when vertical travel passes the slop and is larger than
                // horizontal travel, so a sideways swipe never becomes one.
                if (!mDragging && Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(event.getX() - mDownX)) {
                    startDrag();
                    // A cancel copy goes to the base view so the press it is tracking ends without
                    // a click.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mDragging) {
                    // Upward travel raises the value, with the full view height spanning 0..max.
                    // For example, brightness from 128 with a 200 px upward drag on a 1000 px view
                    // gives 128 + 200 x 255 / 1000 = 179.
                    float value = mStartValue + dy * mMaxValue / Math.max(getHeight(), 1);
                    sendGesture(true, Math.max(0, Math.min(mMaxValue, value)), event.getX());
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    // Hides the gesture display; no tap is reported for a drag.
                    sendGesture(false, 0, event.getX());
                    return true;
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // A copy is iterated so a listener can remove itself inside onTap.
                    for (TapListener listener : new ArrayList<TapListener>(mTapListeners)) {
                        listener.onTap(event);
                    }
                }
                break;
        }
        // Reaches the base view for every event not returned above, which lets the click listener
        // fire on a plain tap.
        super.onTouchEvent(event);
        return true;
    }

    /**
     * Starts a brightness drag (0..255) on the left half, or a volume drag (stream index x 10) on
     * the right half, from the present value.
     */
    private void startDrag() {
        mDragging = true;
        // Decided by where the finger went down, not where it is now.
        mBrightness = mDownX < getWidth() / 2f;
        if (mBrightness) {
            mMaxValue = 255;
            // 128 is used when the system has no brightness setting stored.
            mStartValue = Settings.System.getInt(getContext().getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS, 128);
        } else {
            AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            // A stream with 15 volume steps gives a range 0..150.
            mMaxValue = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 10f;
            mStartValue = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 10f;
        }
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void sendGesture(boolean show, float posY, float posX) {
        Intent intent = new Intent(AppConstants.IN_ZALNETEC_PLAYER_GESTURE);
        intent.putExtra(AppConstants.SHOW_GESTURE_CONTROL, show);
        if (show) {
            intent.putExtra(AppConstants.SHOW_GESTURE_BRIGHTNESS_CONTROL, mBrightness);
            intent.putExtra(AppConstants.SHOW_GESTURE_POS_X, posX);
            intent.putExtra(AppConstants.SHOW_GESTURE_POS_Y, posY);
        }
        AppUtils.sendImplicitBroadcast(getContext(), intent);
    }

    public interface TapListener {

        void onTap(MotionEvent event);
    }
}

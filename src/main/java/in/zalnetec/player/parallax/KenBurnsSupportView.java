/*
 * Stacks two full-size ImageViews and alternates between them. setBitmaps loads the first two
 * bitmaps, shows view 0 and schedules a runnable that every 10 seconds cross-fades to the other
 * view and then reposts itself. Each newly shown view gets a fresh random zoom and pan from
 * animate.
 */
package in.zalnetec.player.parallax;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.Random;

/**
 * The header picture: it shows its images one after the other, each with a slow pan and zoom.
 */
public class KenBurnsSupportView extends FrameLayout {

    private static final int SWAP_MS = 10000;
    private static final int FADE_MS = 500;
    private static final float MAX_SCALE = 1.3f;

    private final ImageView[] mImageViews = new ImageView[2];
    private final Random mRandom = new Random();
    private Bitmap[] mBitmaps = new Bitmap[0];
    /**
     * Holds 0 or 1, the index in mImageViews of the view currently faded in.
     */
    private int mActiveIndex;

    private final Runnable mSwapImageRunnable = new Runnable() {

        @Override
        public void run() {
            swapImage();
            postDelayed(this, SWAP_MS);
        }
    };

    public KenBurnsSupportView(Context context) {
        this(context, null);
    }

    public KenBurnsSupportView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < mImageViews.length; i++) {
            mImageViews[i] = new ImageView(context);
            mImageViews[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(mImageViews[i], new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void setBitmaps(Bitmap... bitmaps) {
        mBitmaps = bitmaps;
        mActiveIndex = 0;
        // Cancels a pending swap, so a second call does not start a second repost loop.
        removeCallbacks(mSwapImageRunnable);
        for (int i = 0; i < mImageViews.length; i++) {
            // Needs at least one bitmap, because i % 0 throws ArithmeticException. A single bitmap
            // goes into both views, and bitmaps after the second are not shown.
            mImageViews[i].setImageBitmap(bitmaps[i % bitmaps.length]);
            mImageViews[i].setAlpha(i == 0 ? 1f : 0f);
        }
        animate(mImageViews[0]);
        postDelayed(mSwapImageRunnable, SWAP_MS);
    }

    private void swapImage() {
        ImageView inactive = mImageViews[mActiveIndex];
        mActiveIndex = 1 - mActiveIndex;
        ImageView active = mImageViews[mActiveIndex];
        // Raising the incoming view keeps it above the outgoing one during the 500 ms fade.
        active.bringToFront();
        ObjectAnimator.ofFloat(active, "alpha", 1f).setDuration(FADE_MS).start();
        ObjectAnimator.ofFloat(inactive, "alpha", 0f).setDuration(FADE_MS).start();
        animate(active);
    }

    /**
     * Zooms in or out between 1 and MAX_SCALE, panning to a random spot that the zoom keeps covered.
     */
    private void animate(ImageView view) {
        boolean zoomIn = mRandom.nextBoolean();
        float fromScale = zoomIn ? 1f : MAX_SCALE;
        float toScale = zoomIn ? MAX_SCALE : 1f;
        // The target scale sets the pan room. At 1.3 on a 1000 px wide view, the image overhangs
        // each side by 150 px, so the translation stays within ±150. Zooming out to 1 leaves no
        // room and so no pan, and before layout the zero size also gives no pan.
        float marginX = getWidth() * (toScale - 1) / 2;
        float marginY = getHeight() * (toScale - 1) / 2;
        view.setScaleX(fromScale);
        view.setScaleY(fromScale);
        view.setTranslationX(0);
        view.setTranslationY(0);
        // Lasts 10.5 s, past the next swap, so the view keeps moving while it fades out.
        view.animate().scaleX(toScale).scaleY(toScale)
                .translationX((mRandom.nextFloat() * 2 - 1) * marginX)
                .translationY((mRandom.nextFloat() * 2 - 1) * marginY)
                .setDuration(SWAP_MS + FADE_MS);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the repeating swap once the view leaves the window.
        removeCallbacks(mSwapImageRunnable);
        super.onDetachedFromWindow();
    }
}

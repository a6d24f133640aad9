/*
 * Draws the symbol shape with one white anti-aliased paint into the middle of the view, in a
 * square half the length of the view's shorter side. setPlayMode and setPauseMode flip one flag
 * and invalidate, and onDraw reads the flag to draw a triangle or two bars.
 */
package in.zalnetec.player.custom.playpause;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The play/pause button of the player: it draws the play symbol in play mode and the pause symbol
 * in pause mode.
 */
public class PlayPauseView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    /**
     * Starts in play mode, so a new view shows the triangle.
     */
    private boolean mPlayMode = true;

    public PlayPauseView(Context context) {
        this(context, null);
    }

    public PlayPauseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.WHITE);
        setClickable(true);
    }

    /**
     * Shows the play symbol.
     */
    public void setPlayMode() {
        mPlayMode = true;
        invalidate();
    }

    /**
     * Shows the pause symbol.
     */
    public void setPauseMode() {
        mPlayMode = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For a 200 x 100 view, size is 50, left 75 and top 25, so the symbol fills the square
        // 75..125 by 25..75.
        float size = Math.min(getWidth(), getHeight()) / 2f;
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        if (mPlayMode) {
            // The path is reused across draws, so it is reset before the triangle is traced again.
            mPath.reset();
            mPath.moveTo(left, top);
            mPath.lineTo(left + size, top + size / 2f);
            mPath.lineTo(left, top + size);
            mPath.close();
            canvas.drawPath(mPath, mPaint);
        } else {
            // Each bar is a third of the square wide, leaving the middle third as the gap.
            float bar = size / 3f;
            canvas.drawRect(left, top, left + bar, top + size, mPaint);
            canvas.drawRect(left + size - bar, top, left + size, top + size, mPaint);
        }
    }
}

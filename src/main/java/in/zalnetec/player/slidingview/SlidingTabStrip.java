/*
 * Lays out the tab views in a row and paints a white bar along its bottom edge, under the child at
 * the selected index. SlidingTabLayout sets that index, and each change redraws.
 */
package in.zalnetec.player.slidingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The row of tab titles inside SlidingTabLayout, one TextView per page; it draws a bar under the
 * selected tab.
 */
public class SlidingTabStrip extends LinearLayout {

    private final Paint mIndicatorPaint = new Paint();
    private final int mIndicatorHeight;
    private int mSelectedPosition;

    public SlidingTabStrip(Context context) {
        this(context, null);
    }

    public SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewGroups skip onDraw by default; without this the bar would never be painted.
        setWillNotDraw(false);
        // 3 dp truncated to whole pixels, for example 6 at density 2 or 4 at density 1.5.
        mIndicatorHeight = (int) (3 * getResources().getDisplayMetrics().density);
        mIndicatorPaint.setColor(Color.WHITE);
    }

    void setSelectedPosition(int position) {
        mSelectedPosition = position;
        // Triggers a redraw, because the index is only read in onDraw.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bar is drawn after the background, so it lies on top.
        super.onDraw(canvas);
        // getChildAt gives null for an index with no child, so an empty strip draws no bar.
        View selected = getChildAt(mSelectedPosition);
        if (selected != null) {
            canvas.drawRect(selected.getLeft(), getHeight() - mIndicatorHeight, selected.getRight(),
                    getHeight(), mIndicatorPaint);
        }
    }
}

/*
 * Serves a RecyclerView in three roles, so it has to be added to the list as item decoration, as
 * item touch listener, and through getScrollListener as scroll listener. A drag is active while
 * mSelectedPosition holds a position. onInterceptTouchEvent opens it on a down over a visible
 * handle, snapshotting the row into mFloatingItem. onTouchEvent moves mFloatingBounds and
 * auto-scrolls. Up or cancel clears the state, and an up also reports the drop. onDrawOver paints
 * the snapshot at mFloatingBounds whenever it exists.
 */
package in.zalnetec.player.custom;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

/**
 * Lets the rows of a RecyclerView be reordered: a row is picked up by its handle view, drawn
 * floating under the finger, and on drop the listener gets the adapter positions it moved from
 * and to. The list scrolls while the finger is near its top or bottom edge.
 */
public class DragSortRecycler extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener {

    /**
     * Id of the child view that must be touched to start a drag.
     */
    private int mViewHandleId = -1;
    private float mFloatingAlpha = 0.5f;
    private int mFloatingBgColor;
    private float mAutoScrollSpeed = 0.5f;
    private float mAutoScrollWindow = 0.1f;
    private OnItemMovedListener mMovedListener;
    private OnDragStateChangedListener mDragStateChangedListener;

    /**
     * NO_POSITION whenever no drag is active.
     */
    private int mSelectedPosition = RecyclerView.NO_POSITION;
    private Bitmap mFloatingItem;
    private final Rect mFloatingBounds = new Rect();
    /**
     * Distance from the row's top to the finger at pick-up, so the floating copy stays under the
     * same spot of the finger.
     */
    private int mFingerOffset;
    private final Paint mBgPaint = new Paint();
    private final Paint mItemPaint = new Paint();

    /**
     * Redraws the floating copy while the list scrolls under a drag, including scrolls started by
     * autoScroll.
     */
    private final RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (mSelectedPosition != RecyclerView.NO_POSITION) {
                recyclerView.invalidateItemDecorations();
            }
        }
    };

    public interface OnItemMovedListener {

        void onItemMoved(int from, int to);
    }

    public interface OnDragStateChangedListener {

        void onDragStart();

        void onDragStop();
    }

    public void setViewHandleId(int id) {
        mViewHandleId = id;
    }

    public void setFloatingAlpha(float alpha) {
        mFloatingAlpha = alpha;
    }

    public void setFloatingBgColor(int color) {
        mFloatingBgColor = color;
    }

    /**
     * @param speed the share of the edge window scrolled on each move while the finger is in it
     */
    public void setAutoScrollSpeed(float speed) {
        mAutoScrollSpeed = speed;
    }

    /**
     * @param window the share of the list's height at its top and bottom where it scrolls
     */
    public void setAutoScrollWindow(float window) {
        mAutoScrollWindow = window;
    }

    public void setOnItemMovedListener(OnItemMovedListener listener) {
        mMovedListener = listener;
    }

    public void setOnDragStateChangedListener(OnDragStateChangedListener listener) {
        mDragStateChangedListener = listener;
    }

    public RecyclerView.OnScrollListener getScrollListener() {
        return mScrollListener;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (mSelectedPosition != RecyclerView.NO_POSITION) {
            // RecyclerView hands the first event after the down only here, then the rest to onTouchEvent.
            onTouchEvent(rv, e);
            return true;
        }
        if (e.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        View row = rv.findChildViewUnder(e.getX(), e.getY());
        if (row == null) {
            return false;
        }
        View handle = row.findViewById(mViewHandleId);
        if (handle == null || handle.getVisibility() != View.VISIBLE) {
            return false;
        }
        // Handle bounds start in the handle's own coordinates and are moved into the list's, where
        // the touch coordinates are.
        Rect handleBounds = new Rect(0, 0, handle.getWidth(), handle.getHeight());
        rv.offsetDescendantRectToMyCoords(handle, handleBounds);
        if (!handleBounds.contains((int) e.getX(), (int) e.getY())) {
            return false;
        }
        mSelectedPosition = rv.getChildAdapterPosition(row);
        // A row without an adapter position, as during a pending layout, cannot be dragged.
        if (mSelectedPosition == RecyclerView.NO_POSITION) {
            return false;
        }
        mFloatingBounds.set(row.getLeft(), row.getTop(), row.getRight(), row.getBottom());
        mFingerOffset = (int) e.getY() - row.getTop();
        // Bitmap.createBitmap rejects a zero width or height, so a row not yet measured still gets
        // a 1 x 1 bitmap.
        mFloatingItem = Bitmap.createBitmap(Math.max(row.getWidth(), 1), Math.max(row.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(mFloatingItem));
        // Keeps a scrolling parent from taking the gesture mid-drag.
        if (rv.getParent() != null) {
            rv.getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (mDragStateChangedListener != null) {
            mDragStateChangedListener.onDragStart();
        }
        rv.invalidateItemDecorations();
        return true;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        if (mSelectedPosition == RecyclerView.NO_POSITION) {
            return;
        }
        int y = (int) e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Only the vertical position follows the finger: with mFingerOffset 20 and y 300
                // the copy's top becomes 280.
                mFloatingBounds.offsetTo(mFloatingBounds.left, y - mFingerOffset);
                autoScroll(rv, y);
                rv.invalidateItemDecorations();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int from = mSelectedPosition;
                // A cancel drops the row where it started, so no move is reported.
                int to = e.getActionMasked() == MotionEvent.ACTION_UP ? getDropPosition(rv) : from;
                // The drag state is cleared before the listeners run, so they see no active drag.
                mSelectedPosition = RecyclerView.NO_POSITION;
                mFloatingItem = null;
                if (to != RecyclerView.NO_POSITION && to != from && mMovedListener != null) {
                    mMovedListener.onItemMoved(from, to);
                }
                if (mDragStateChangedListener != null) {
                    mDragStateChangedListener.onDragStop();
                }
                rv.invalidateItemDecorations();
                break;
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    /**
     * With a 1000 px list, window 0.1 and speed 0.5, the window is 100 px and the step 50 px. A
     * finger at y 40 scrolls up by 50, at y 950 down by 50, and between 100 and 900 nothing
     * scrolls.
     */
    private void autoScroll(RecyclerView rv, int y) {
        int window = (int) (rv.getHeight() * mAutoScrollWindow);
        int step = (int) (window * mAutoScrollSpeed);
        if (y < window) {
            rv.scrollBy(0, -step);
        } else if (y > rv.getHeight() - window) {
            rv.scrollBy(0, step);
        }
    }

    /**
     * The adapter position of the row under the middle of the floating item; above the first row or
     * below the last one it is that row's.
     */
    private int getDropPosition(RecyclerView rv) {
        if (rv.getChildCount() == 0) {
            return RecyclerView.NO_POSITION;
        }
        int middle = mFloatingBounds.centerY();
        View row = rv.findChildViewUnder(mFloatingBounds.centerX(), middle);
        // The middle lies above or below every attached row; comparing with the first row's top
        // decides which end it took.
        if (row == null) {
            View first = rv.getChildAt(0);
            row = middle < first.getTop() ? first : rv.getChildAt(rv.getChildCount() - 1);
        }
        return rv.getChildAdapterPosition(row);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mFloatingItem == null) {
            return;
        }
        // Alpha 0.5 gives 127 of 255, applied to both the background box and the bitmap.
        int alpha = (int) (255 * mFloatingAlpha);
        mBgPaint.setColor(mFloatingBgColor);
        mBgPaint.setAlpha(alpha);
        mItemPaint.setAlpha(alpha);
        c.drawRect(mFloatingBounds, mBgPaint);
        c.drawBitmap(mFloatingItem, mFloatingBounds.left, mFloatingBounds.top, mItemPaint);
    }
}

/*
 * Lays out a text bubble beside a narrow handle. A scroll listener on the attached RecyclerView
 * moves the handle to match the list's scroll offset. A touch on or near the handle sets
 * mDragging; each later move then places the handle under the finger, scrolls the list to the
 * matching item and updates the bubble text. While mDragging is set the listener leaves the handle
 * alone, so the list's own scrolling does not fight the finger.
 */
package in.zalnetec.player.indexablerecyclerview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A fast-scroll handle at the side of a list: it follows the list's scrolling, scrolls the list
 * when dragged, and shows a bubble with the adapter's BubbleTextGetter text while dragged.
 */
public class FastScroller extends LinearLayout {

    private final TextView mBubble;
    private final View mHandle;
    private RecyclerView mRecyclerView;
    private boolean mDragging;

    private final RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (!mDragging) {
                // Example: a 3000 px scroll range with 1000 px visible gives range 2000, so an
                // offset of 1000 centres the handle at half the view height. A list that fits
                // gives range 0, which pins the handle to the top.
                int range = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
                setPosition(range <= 0 ? 0 : getHeight() * recyclerView.computeVerticalScrollOffset() / (float) range);
            }
        }
    };

    public FastScroller(Context context) {
        this(context, null);
    }

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setClipChildren(false);
        mBubble = new TextView(context);
        mBubble.setTextColor(Color.WHITE);
        mBubble.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        mBubble.setGravity(Gravity.CENTER);
        mBubble.setMinWidth(dp(56));
        mBubble.setPadding(dp(8), dp(8), dp(8), dp(8));
        // The 28 dp radius, half the 56 dp minimum width, gives the bubble rounded ends.
        mBubble.setBackgroundDrawable(shape(Color.DKGRAY, dp(28)));
        mBubble.setVisibility(INVISIBLE);
        addView(mBubble, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mHandle = new View(context);
        mHandle.setBackgroundDrawable(shape(Color.GRAY, dp(4)));
        LayoutParams handleParams = new LayoutParams(dp(8), dp(48));
        handleParams.leftMargin = dp(4);
        addView(mHandle, handleParams);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        // Detaches from the previous list first so the handle does not follow two lists; the new
        // list must not be null.
        if (mRecyclerView != null) {
            mRecyclerView.removeOnScrollListener(mScrollListener);
        }
        mRecyclerView = recyclerView;
        recyclerView.addOnScrollListener(mScrollListener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch further left than one handle width from the handle, such as one on the
                // bubble, is refused, and the rest of that gesture is not delivered here.
                if (event.getX() < mHandle.getLeft() - mHandle.getWidth()) {
                    return false;
                }
                mDragging = true;
                mBubble.setVisibility(VISIBLE);
                // fall through
            case MotionEvent.ACTION_MOVE:
                // Without a drag started by ACTION_DOWN, moves fall back to the default handling.
                if (mDragging) {
                    setPosition(event.getY());
                    scrollList(event.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                mBubble.setVisibility(INVISIBLE);
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void scrollList(float y) {
        if (mRecyclerView == null || mRecyclerView.getAdapter() == null) {
            return;
        }
        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        int count = adapter.getItemCount();
        if (count == 0) {
            return;
        }
        // Maps the finger to an item. With 200 items and y at 300 of a 600 px height, proportion
        // 0.5 gives item 100. A y at or below the bottom gives 1.0, which is 200 and is capped to
        // the last item, 199.
        float proportion = Math.max(0, Math.min(1, y / getHeight()));
        int position = Math.min(count - 1, (int) (proportion * count));
        // A LinearLayoutManager puts the item at the top of the list; the fallback only scrolls it
        // into view.
        if (mRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        } else {
            mRecyclerView.scrollToPosition(position);
        }
        if (adapter instanceof BubbleTextGetter) {
            mBubble.setText(((BubbleTextGetter) adapter).getTextToShowInBubble(position));
        }
    }

    private void setPosition(float y) {
        int height = getHeight();
        // Centres the handle on y, clamped to stay fully inside the view. The bubble's bottom is
        // then lined up with the handle's bottom and clamped the same way.
        float handleY = Math.max(0, Math.min(height - mHandle.getHeight(), y - mHandle.getHeight() / 2f));
        mHandle.setY(handleY);
        mBubble.setY(Math.max(0, Math.min(height - mBubble.getHeight(), handleY + mHandle.getHeight() - mBubble.getHeight())));
    }

    private int dp(int value) {
        // Converts dp to pixels with the display density, dropping any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private static GradientDrawable shape(int color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }
}

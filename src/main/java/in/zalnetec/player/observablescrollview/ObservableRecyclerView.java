/*
 * Extends the library's RecyclerView with an overload that takes the app's callback interface. The
 * overload wraps that interface in a library callback that forwards each call to it.
 */
package in.zalnetec.player.observablescrollview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The observable list of com.github.ksoichiro's android-observablescrollview, handing its scroll
 * callbacks on to the app's callback type.
 */
public class ObservableRecyclerView extends com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView {

    public ObservableRecyclerView(Context context) {
        super(context);
    }

    public ObservableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollViewCallbacks(final ObservableScrollViewCallbacks callbacks) {
        // Passing null clears the library callback. The argument has the library's type, so this
        // call reaches the library's setter rather than this overload.
        setScrollViewCallbacks(callbacks == null ? null
                : new com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks() {

            @Override
            public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
                callbacks.onScrollChanged(scrollY, firstScroll, dragging);
            }

            @Override
            public void onDownMotionEvent() {
                callbacks.onDownMotionEvent();
            }

            @Override
            public void onUpOrCancelMotionEvent(com.github.ksoichiro.android.observablescrollview.ScrollState scrollState) {
                // The state is converted by constant name, so the app's enum must hold every name
                // the library sends, or valueOf throws IllegalArgumentException.
                callbacks.onUpOrCancelMotionEvent(ScrollState.valueOf(scrollState.name()));
            }
        });
    }
}

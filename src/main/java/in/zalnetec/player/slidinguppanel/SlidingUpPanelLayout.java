package in.zalnetec.player.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The sliding panel of com.sothree.slidinguppanel, which can also be locked while a brightness or
 * volume gesture runs: a locked panel is not dragged, whatever setTouchEnabled says.
 */
public class SlidingUpPanelLayout extends com.sothree.slidinguppanel.SlidingUpPanelLayout {

    private boolean mTouchEnabled = true;
    private boolean mLocked;

    public SlidingUpPanelLayout(Context context) {
        super(context);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
        super.setTouchEnabled(enabled && !mLocked);
    }

    public void setPanelLocked(boolean locked) {
        mLocked = locked;
        super.setTouchEnabled(mTouchEnabled && !locked);
    }
}

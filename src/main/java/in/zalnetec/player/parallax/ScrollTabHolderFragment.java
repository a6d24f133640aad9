package in.zalnetec.player.parallax;

import android.support.v4.app.Fragment;

import in.zalnetec.player.observablescrollview.ObservableRecyclerView;

/**
 * A tab fragment of the parallax header pager, reporting its scrolling to the holder set here.
 */
public abstract class ScrollTabHolderFragment extends Fragment implements ScrollTabHolder {

    protected ScrollTabHolder mScrollTabHolder;

    public void setScrollTabHolder(ScrollTabHolder scrollTabHolder) {
        mScrollTabHolder = scrollTabHolder;
    }

    @Override
    public void onScroll(ObservableRecyclerView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {
    }
}

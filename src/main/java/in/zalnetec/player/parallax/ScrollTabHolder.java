package in.zalnetec.player.parallax;

import in.zalnetec.player.observablescrollview.ObservableRecyclerView;

/**
 * A tab of the parallax header pager, and the activity holding them: each tab reports its
 * scrolling, and is scrolled to match the header.
 */
public interface ScrollTabHolder {

    void adjustScroll(int scrollHeight);

    void onScroll(ObservableRecyclerView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition);
}

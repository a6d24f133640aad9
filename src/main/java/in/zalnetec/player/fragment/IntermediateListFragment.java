/*
 * Shows one tab of an artist or genre detail screen as a vertical list whose rows come from
 * IntermediateAdapter, built from an artist name and a tab type. The argument constructor stores
 * position, artist name and tab type in the arguments Bundle. onCreate reads them back and builds
 * the adapter, and onCreateView attaches it to the ObservableRecyclerView. Every scroll is passed
 * on, tagged with this tab's position, to the scroll holder inherited from
 * ScrollTabHolderFragment. The holder calls adjustScroll to line this list up under the shared
 * header, and on Lollipop and later that offset depends on which of the two detail activities
 * hosts the tab.
 */
package in.zalnetec.player.fragment;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.zalnetec.player.AbstractActivity;
import in.zalnetec.player.ArtistDetailActivity;
import in.zalnetec.player.GenresDetailActivity;
import in.zalnetec.player.R;
import in.zalnetec.player.adapters.IntermediateAdapter;
import in.zalnetec.player.enums.DetailMenuItems;
import in.zalnetec.player.observablescrollview.ObservableRecyclerView;
import in.zalnetec.player.observablescrollview.ObservableScrollViewCallbacks;
import in.zalnetec.player.observablescrollview.ScrollState;
import in.zalnetec.player.parallax.ScrollTabHolderFragment;

/**
 * Fragment for a RecyclerView tab in an artist or genre detail screen
 */
public class IntermediateListFragment extends ScrollTabHolderFragment implements ObservableScrollViewCallbacks {

    private static final String ARG_POSITION = "position";
    /**
     * Counts refreshed on every onScrolled call and handed to the scroll holder.
     */
    int firstVisibleItem, visibleItemCount, totalItemCount;
    private ObservableRecyclerView recList;
    /**
     * loading starts true and previousTotal at 0; together they note whether the item count has
     * grown since the list last came within visibleThreshold rows of its end.
     */
    private boolean loading = true;
    private int previousTotal = 0;
    private int visibleThreshold = 5;
    private int position;
    private AbstractActivity mainActivity;
    private IntermediateAdapter adapter;
    private ActionBar actionbar;
    private String artistName;
    private DetailMenuItems tabType;

    public IntermediateListFragment() {
    }

    @SuppressLint("ValidFragment")
    public IntermediateListFragment(int position, AbstractActivity mainActivity, DetailMenuItems tabType, String artistName) {
        super();
        this.position = position;
        this.mainActivity = mainActivity;
        // The host activity must already have its support action bar set up when this constructor
        // runs.
        actionbar = mainActivity.getSupportActionBar();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        b.putString("artistName", artistName);
        b.putSerializable("tabType", tabType);
        setArguments(b);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the Bundle written by the argument constructor.
        position = getArguments().getInt(ARG_POSITION);
        artistName = getArguments().getString("artistName");
        tabType = (DetailMenuItems) getArguments().getSerializable("tabType");
        // One adapter per fragment instance, reused whenever the view is rebuilt.
        adapter = new IntermediateAdapter(this, tabType, artistName);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.fragment_intermediate_view, null);
        recList = (ObservableRecyclerView) convertView.findViewById(R.id.cardList);
        // Declares that content changes never resize the RecyclerView itself.
        recList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(mainActivity);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recList.setLayoutManager(llm);
        // The fragment registers itself for the observable callbacks, which it leaves empty.
        recList.setScrollViewCallbacks(this);
        recList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItem = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();

                // The count has grown, say from 0 to 15 after the first layout, so loading clears
                // and 15 becomes the baseline.
                if (loading && totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                }
                // With 30 items, 10 on screen and the first visible at 16: 30 - 10 = 20 is at most
                // 16 + 5 = 21, so loading is set once more.
                if (!loading && (totalItemCount - visibleItemCount)
                        <= (firstVisibleItem + visibleThreshold)) {

                    loading = true;
                    // End has been reached
                }

                // The position tells the holder which tab moved, so it can shift the shared
                // header.
                if (mScrollTabHolder != null)
                    mScrollTabHolder.onScroll((ObservableRecyclerView) recyclerView, firstVisibleItem, visibleItemCount, totalItemCount, position);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        recList.setAdapter(adapter);
        return convertView;
    }


    @Override
    public void adjustScroll(int scrollHeight) {
        RecyclerView.LayoutManager layoutManager = recList.getLayoutManager();
        // Comes back as -1 when no row is fully on screen, which fails the check below.
        int firstVisiblePosition = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();

        // A zero height while row 1 or a later row is already fully visible means the list sits
        // past the header, so it is left alone.
        if (scrollHeight == 0 && firstVisiblePosition >= 1) {
            return;
        }


        // Before Lollipop, row 1 is placed scrollHeight pixels from the top. Later versions add
        // the host's action bar height, for example 56 + 200 = 256 px.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(1, scrollHeight);

        } else {
            // Only these two activity types supply getActionBarHeight, so any other host gets no
            // scroll on Lollipop and later.
            if (mainActivity instanceof ArtistDetailActivity) {
                ArtistDetailActivity artistDetailActivity = (ArtistDetailActivity) mainActivity;
                ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(1, artistDetailActivity.getActionBarHeight() + scrollHeight);
            }
            if (mainActivity instanceof GenresDetailActivity) {
                GenresDetailActivity genresDetailActivity = (GenresDetailActivity) mainActivity;
                ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(1, genresDetailActivity.getActionBarHeight() + scrollHeight);
            }

        }
    }


    /**
     * These callbacks do nothing; scrolling is handled by the OnScrollListener above.
     */
    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {


    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }

    /**
     * Null before onCreateView and after onDestroy.
     */
    public ObservableRecyclerView getRecList() {
        return recList;
    }

    public void setRecList(ObservableRecyclerView recList) {
        this.recList = recList;
    }

    @Override
    public void onDestroy() {
        if (recList != null) {
            // Detaching the adapter frees its row views before the references below are dropped.
            recList.setAdapter(null);
        }
        recList = null;
        mainActivity = null;
        adapter = null;
        actionbar = null;
        artistName = null;
        tabType = null;
        super.onDestroy();
    }
}

/*
 * Shows one tab of the artist detail screen as a vertical list whose rows come from
 * GenresDetailsAdapter, built from a genre string, a tab type and the shared header picture. The
 * argument constructor stores position, genre and tab type in the arguments Bundle; onCreate reads
 * them back and builds the adapter, and onCreateView attaches it to the ObservableRecyclerView.
 * Each scroll is passed on, tagged with this tab's position, to the scroll holder inherited from
 * ScrollTabHolderFragment. In return, the holder calls adjustScroll so this list lines up under
 * the parallax header when tabs switch.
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

import in.zalnetec.player.ArtistDetailActivity;
import in.zalnetec.player.R;
import in.zalnetec.player.adapters.GenresDetailsAdapter;
import in.zalnetec.player.enums.DetailMenuItems;
import in.zalnetec.player.observablescrollview.ObservableRecyclerView;
import in.zalnetec.player.observablescrollview.ObservableScrollViewCallbacks;
import in.zalnetec.player.observablescrollview.ScrollState;
import in.zalnetec.player.parallax.KenBurnsSupportView;
import in.zalnetec.player.parallax.ScrollTabHolderFragment;

/**
 * Fragment for a RecyclerView tab in ArtistDetailActivity
 */
public class GenresDetailListFragment extends ScrollTabHolderFragment implements ObservableScrollViewCallbacks {

    private static final String ARG_POSITION = "position";
    /**
     * Header image handed to the adapter; it is set only by the argument constructor and is not
     * saved in the arguments Bundle.
     */
    KenBurnsSupportView mHeaderPicture;
    /**
     * Counts refreshed on every onScrolled call and passed to the scroll holder.
     */
    int firstVisibleItem, visibleItemCount, totalItemCount;
    private ObservableRecyclerView recList;
    /**
     * loading starts true and previousTotal at 0; together they record whether the item count has
     * grown since the list last came within visibleThreshold rows of its end.
     */
    private boolean loading = true;
    private int previousTotal = 0;
    private int visibleThreshold = 5;
    private int position;
    private ArtistDetailActivity profileActivity;
    private GenresDetailsAdapter adapter;
    private ActionBar actionbar;
    private String genres;
    private DetailMenuItems tabType;

    public GenresDetailListFragment() {
    }

    @SuppressLint("ValidFragment")
    public GenresDetailListFragment(int position, ArtistDetailActivity profileActivity, DetailMenuItems tabType, String genres,KenBurnsSupportView mHeaderPicture) {
        super();
        this.position = position;
        this.profileActivity = profileActivity;
        actionbar = profileActivity.getSupportActionBar();
        this.mHeaderPicture = mHeaderPicture;
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        b.putString("genres", genres);
        b.putSerializable("tabType", tabType);
        setArguments(b);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads back the values the argument constructor put in the Bundle, so it relies on that
        // constructor having run.
        position = getArguments().getInt(ARG_POSITION);
        genres = getArguments().getString("genres");
        tabType = (DetailMenuItems) getArguments().getSerializable("tabType");
        // The adapter is built once per fragment instance and reattached each time onCreateView
        // builds a new view.
        adapter = new GenresDetailsAdapter(this, tabType, genres, mHeaderPicture);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.fragment_intermediate_view, null);
        recList = (ObservableRecyclerView) convertView.findViewById(R.id.cardList);
        // Tells the RecyclerView that adapter content changes do not change its own size.
        recList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(profileActivity);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recList.setLayoutManager(llm);
        recList.setScrollViewCallbacks(this);

        recList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItem = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();

                // The count grew, for example from 0 to 20 on first layout, so loading clears and
                // 20 becomes the new baseline.
                if (loading && totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                }
                // With 40 items, 8 on screen and the first visible at 28: 40 - 8 = 32 is at most
                // 28 + 5 = 33, so the end counts as near and loading is set again.
                if (!loading && (totalItemCount - visibleItemCount)
                        <= (firstVisibleItem + visibleThreshold)) {

                    loading = true;
                    // End has been reached
                }

                // The position tells the holder which tab scrolled, so it can move the shared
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
        // Yields -1 when no row is fully on screen, which fails the check below.
        int firstVisiblePosition = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();

        // A zero height while row 1 or a later row is already fully visible means the list is
        // scrolled past the header, so it stays where it is.
        if (scrollHeight == 0 && firstVisiblePosition >= 1) {
            return;
        }


        // Row 1 is placed scrollHeight pixels from the top, plus the action bar height on Lollipop
        // and later; for example, a 56 px bar and scrollHeight 200 put it at 256 px.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(1, scrollHeight);

        } else {

            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(1, profileActivity.getActionBarHeight() + scrollHeight);

        }
    }


    /**
     * The ObservableScrollViewCallbacks methods do nothing here; scroll handling goes through the
     * OnScrollListener in onCreateView.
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
        mHeaderPicture = null;
        if (recList != null) {
            // Detaching the adapter lets the list release its row views before the references
            // below are cleared.
            recList.setAdapter(null);
        }
        recList = null;
        profileActivity = null;
        adapter = null;
        actionbar = null;
        genres = null;
        tabType = null;
        super.onDestroy();
    }
}

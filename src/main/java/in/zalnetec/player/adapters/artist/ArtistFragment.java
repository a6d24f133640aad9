/*
 * Hosts the artist grid. The layout is inflated once per fragment instance, and a banner ad is
 * requested each time the view is created. onActivityCreated then builds a two-column grid backed
 * by an ArtistAdapter and connects the fast scroller only when there are items. The two-argument
 * constructor stores the host activity, its action bar and a position. The grid's layout manager
 * uses that stored activity as its context. onDestroy detaches the adapter and drops the
 * references.
 */
package in.zalnetec.player.adapters.artist;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import in.zalnetec.player.AbstractActivity;
import in.zalnetec.player.R;
import in.zalnetec.player.indexablerecyclerview.FastScroller;
import in.zalnetec.player.observablescrollview.ObservableRecyclerView;

import java.util.List;

/**
 * @This is {@link ArtistFragment} Class.
 * Main Fragment for displaying artist items in card view.
 */
public class ArtistFragment extends Fragment {

    private static final String LOG_TAG = ArtistFragment.class.getSimpleName();

    /**
     * Kept across onCreateView calls, so a recreated view reuses the first inflation.
     */
    private View convertView;
    private ObservableRecyclerView recList;
    private ArtistAdapter adapter;
    /**
     * Passed to ArtistAdapter as its artistInfoList. It is filled only by createList.
     */
    private List<ArtistInfo> result;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private int position;
    private AbstractActivity mainActivity;
    private ActionBar actionbar;

    public ArtistFragment() {
    }

    public ArtistFragment(int position, AbstractActivity mainActivity) {
        this.position = position;
        this.mainActivity = mainActivity;
        actionbar = mainActivity.getSupportActionBar();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        if (convertView == null)
            convertView = inflater.inflate(R.layout.fragment_artist_view, container, false);
        AdView mAdView = (AdView) convertView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        return convertView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This local variable shadows the field. getView returns the view that onCreateView
        // produced.
        View convertView = getView();
        recList = (ObservableRecyclerView) convertView.findViewById(R.id.cardList);
        recList.setHasFixedSize(true);
        GridLayoutManager llm = new GridLayoutManager(mainActivity, 2);
        recList.setLayoutManager(llm);
        // The adapter takes its rows from Player.songs, so the item count checked below reflects
        // the library, not result.
        adapter = new ArtistAdapter(result, ArtistFragment.this);
        recList.setAdapter(adapter);

        FastScroller fastScroller = (FastScroller) convertView.findViewById(R.id.fastscroller);

        // Hides the fast scroller when the grid is empty.
        if (adapter.getItemCount() != 0) {
            fastScroller.setRecyclerView(recList);
        } else {
            fastScroller.setVisibility(View.GONE);
        }
        getActivity().registerForContextMenu(recList);
    }


    /**
     * Appends size placeholder items with the sample text and grey note icon to result and returns
     * it. Size 1 and larger sizes produce the same per-item content, while 0 or a negative size
     * appends nothing.
     */
    private List<ArtistInfo> createList(int size) {
        if (size == 1) {
            ArtistInfo ci = new ArtistInfo();
            ci.strSongTile = ArtistInfo.SONG_TITLE_PREFIX;
            ci.strSongDescription = ArtistInfo.SONG_DESCRIPTION_PREFIX;
            ci.imgProfilePic = ArtistInfo.IMAGE_PROFILE_PIC;
            result.add(ci);

        } else {
            for (int i = 1; i <= size; i++) {
                ArtistInfo ci = new ArtistInfo();
                ci.strSongTile = ArtistInfo.SONG_TITLE_PREFIX;
                ci.strSongDescription = ArtistInfo.SONG_DESCRIPTION_PREFIX;
                ci.imgProfilePic = ArtistInfo.IMAGE_PROFILE_PIC;
                result.add(ci);
            }
        }
        return result;
    }


    /**
     * Setting the adapter to null unhooks the ArtistAdapter from the list before the references
     * are cleared.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        convertView = null;
        mainActivity = null;
        if(recList != null) {
            recList.setOnClickListener(null);
            recList.setAdapter(null);
        }
        recList = null;
        adapter = null;
    }

}

/*
 * Shows the album list in a vertical ObservableRecyclerView with a fast scroller and a banner ad.
 * getInstance builds it with an OnViewChangeListener and puts the playlist flag in the arguments.
 * onCreateView reads the flag, inflates the shared fragment_artist_view layout once and loads an
 * ad. onActivityCreated builds an AlbumAdapter from the fragment, the listener and the flag, and
 * hides the fast scroller when there are no albums. onDestroy unbinds the adapter, calls its
 * destroyAdapter and clears references.
 */
package in.zalnetec.player.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import in.zalnetec.player.AbstractActivity;
import in.zalnetec.player.R;
import in.zalnetec.player.adapters.AlbumAdapter;
import in.zalnetec.player.indexablerecyclerview.FastScroller;
import in.zalnetec.player.listener.OnViewChangeListener;
import in.zalnetec.player.observablescrollview.ObservableRecyclerView;

public class AlbumListFragment extends Fragment {

    /**
     * Re-read from the arguments each time the view is created.
     */
    private boolean isInPlaylist = false;
    private static final String LOG_TAG = AlbumListFragment.class.getSimpleName();
    private int position;
    private ObservableRecyclerView recList;
    private AbstractActivity mainActivity;
    private ActionBar actionbar;
    private AlbumAdapter adapter;
    private OnViewChangeListener viewChangeListener;
    private View convertView;

    public AlbumListFragment() {
    }

    /**
     * This constructor sets the activity and action bar. The listener constructor below leaves
     * both null.
     */
    @SuppressLint("ValidFragment")
    public AlbumListFragment(int position, AbstractActivity mainActivity) {
        this.position = position;
        this.mainActivity = mainActivity;
        this.actionbar = mainActivity.getSupportActionBar();
    }

    @SuppressLint("ValidFragment")
    public AlbumListFragment(OnViewChangeListener viewChangeListener) {
        this.viewChangeListener = viewChangeListener;
    }

    public static AlbumListFragment getInstance(OnViewChangeListener viewChangeListener, boolean isInPlaylist) {
        AlbumListFragment aListFragment = new AlbumListFragment(viewChangeListener);
        Bundle b = new Bundle();
        b.putBoolean("ISINPLAYLIST", isInPlaylist);
        aListFragment.setArguments(b);
        return aListFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The flag must be read here, before onActivityCreated builds the adapter with it.
        isInPlaylist = getArguments().getBoolean("ISINPLAYLIST");

        // The cached view is reused when the fragment comes back, rather than inflated again.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.fragment_artist_view, container, false);
        }
        // A fresh ad request goes out each time the view is handed out, including when the cached
        // view is reused.
        AdView adView = (AdView) convertView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        return convertView;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This local shadows the convertView field and is the view onCreateView returned.
        View convertView = getView();
        recList = (ObservableRecyclerView) convertView.findViewById(R.id.cardList);
        recList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(mainActivity);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recList.setLayoutManager(llm);

        // The adapter gets the listener, so an album it selects reaches the hosting AlbumFragment.
        adapter = new AlbumAdapter(this, viewChangeListener, isInPlaylist);
        recList.setAdapter(adapter);

        FastScroller fastScroller = (FastScroller) convertView.findViewById(R.id.fastscroller);

        // The fast scroller is wired only when there are rows. With zero albums it is hidden
        // instead.
        if(adapter.getItemCount() != 0) {
            fastScroller.setRecyclerView(recList);
        } else {
            fastScroller.setVisibility(View.GONE);
        }
    }
    @Override
    public void onDestroy() {
        // The list lets go of the adapter before destroyAdapter is called on it.
        if(recList != null) recList.setAdapter(null);
        recList = null;
        mainActivity = null;
        if(adapter != null)adapter.destroyAdapter();
        adapter = null;
        actionbar = null;
        viewChangeListener = null;
        convertView = null;
        super.onDestroy();
    }

}

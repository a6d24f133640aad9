/*
 * Shows the genre list in a vertical ObservableRecyclerView with a fast scroller and a banner ad.
 * onCreateView inflates the shared fragment_artist_view layout once and loads an ad.
 * onActivityCreated builds a GenreAdapter from this fragment and hides the fast scroller when
 * there are no genres. onDestroy unbinds the adapter and drops the activity, adapter and action
 * bar.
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
import in.zalnetec.player.adapters.GenreAdapter;
import in.zalnetec.player.indexablerecyclerview.FastScroller;
import in.zalnetec.player.observablescrollview.ObservableRecyclerView;

public class GenreFragment extends Fragment {

    private static final String LOG_TAG = GenreFragment.class.getSimpleName();
    private int position;
    private ObservableRecyclerView recList;
    private AbstractActivity mainActivity;
    private ActionBar actionbar;
    private GenreAdapter adapter;
    private View convertView;

    public GenreFragment() {
    }


    /**
     * Stores the position, the activity and its action bar. Through the empty constructor all
     * three stay unset, and the layout manager is then built with a null activity.
     */
    @SuppressLint("ValidFragment")
    public GenreFragment(int position, AbstractActivity mainActivity) {
        this.position = position;
        this.mainActivity = mainActivity;
        this.actionbar = mainActivity.getSupportActionBar();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cached view is reused when the fragment comes back, rather than inflated again.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.fragment_artist_view, container, false);
        }
        // A fresh ad request goes out each time the view is handed out.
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

        // The adapter is built from the fragment alone, and its item count decides the fast
        // scroller below.
        adapter = new GenreAdapter(this);
        recList.setAdapter(adapter);

        FastScroller fastScroller = (FastScroller) convertView.findViewById(R.id.fastscroller);
        // The fast scroller is wired only when there are genres. Zero rows hide it.
        if(adapter.getItemCount() != 0) {
            fastScroller.setRecyclerView(recList);
        } else {
            fastScroller.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        mainActivity = null;
        // The list lets go of the adapter before the reference is dropped.
        if(recList != null) recList.setAdapter(null);
        adapter = null;
        actionbar = null;
        super.onDestroy();
    }
}

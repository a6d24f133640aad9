/*
 * Shows the full song list in a vertical recycler with a banner ad, a fast scroller and a floating
 * shuffle button. onCreateView inflates the layout once and starts the ad load. onActivityCreated
 * then wires the SongAdapter, scroll callbacks, shuffle button and scroller, so it must run before
 * onResume, which tints the button. Scrolling up hides the button and scrolling down shows it. A
 * shuffle tap replaces Player's now-playing list and starts playback from its first entry, and
 * onDestroy detaches the adapter and listeners and drops the held references.
 */
package in.zalnetec.player.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import in.zalnetec.player.AbstractActivity;
import in.zalnetec.player.MusicPlayerApplication;
import in.zalnetec.player.R;
import in.zalnetec.player.adapters.SongAdapter;
import in.zalnetec.player.adapters.artist.ArtistInfo;
import in.zalnetec.player.custom.floatingactionbutton.FloatingActionButton;
import in.zalnetec.player.datamodel.Song;
import in.zalnetec.player.indexablerecyclerview.FastScroller;
import in.zalnetec.player.notification.Player;
import in.zalnetec.player.observablescrollview.ObservableRecyclerView;
import in.zalnetec.player.observablescrollview.ObservableScrollViewCallbacks;
import in.zalnetec.player.observablescrollview.ScrollState;
import in.zalnetec.player.util.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class SongListFragment extends Fragment implements ObservableScrollViewCallbacks {

    private static final String LOG_TAG = SongListFragment.class.getSimpleName();
    /**
     * Root view kept after the first inflate; onCreateView hands back this same instance on later
     * calls until onDestroy clears it.
     */
    private View convertView;
    private ObservableRecyclerView recList;
    private SongAdapter adapter;
    private FrameLayout frameLayoutFABContainer;
    private FloatingActionButton fab;
    private MusicPlayerApplication playerApplication;
    private List<ArtistInfo> result;
    private int position;
    private AbstractActivity mainActivity;
    private ActionBar actionbar;
    private FastScroller fastScroller;

    public SongListFragment() {
    }

    /**
     * Keeps the activity, later used as the layout manager's context, and reads its support action
     * bar before the fragment is attached.
     */
    public SongListFragment(int position, AbstractActivity mainActivity) {
        this.position = position;
        this.mainActivity = mainActivity;
        actionbar = mainActivity.getSupportActionBar();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating only when convertView is null reuses the earlier tree when the view is
        // rebuilt, while an ad request is still issued on every call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.fragment_artist_view, container, false);
        }
        AdView adView = (AdView) convertView.findViewById(R.id.adView);
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        // Start loading the ad in the background.
        adView.loadAd(adRequest);
        return convertView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View convertView = getView();
        playerApplication = (MusicPlayerApplication) getActivity().getApplicationContext();
        recList = (ObservableRecyclerView) convertView.findViewById(R.id.cardList);
        recList.setHasFixedSize(true);
        final LinearLayoutManager llm = new LinearLayoutManager(mainActivity);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recList.setLayoutManager(llm);
        recList.setScrollViewCallbacks(this);

        adapter = new SongAdapter(getActivity(), this);
        recList.setAdapter(adapter);

        frameLayoutFABContainer = (FrameLayout) convertView.findViewById(R.id.frameLayoutFABContainer);
        fab = (FloatingActionButton) convertView.findViewById(R.id.fab);
        // Visibility follows the song count: zero songs gives GONE, any other count gives VISIBLE.
        if (Player.songs.getSongs().size() == 0) {
            fab.setVisibility(View.GONE);
        } else fab.setVisibility(View.VISIBLE);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<Song> songsList = Player.songs.getSongs();
                // The seed comes from the clock, so each tap gives a new order;
                // Collections.shuffle reorders songsList in place before it becomes
                // Player.nowPlayingList.
                long seed = System.nanoTime();
                Collections.shuffle(songsList, new Random(seed));
                Player.nowPlayingList = songsList;
                // Position 0 is set before setCopyOfNowPlayingList and playSong, so playback
                // starts at the first shuffled song.
                Player.musicService.currentSongPosition = 0;
                Player.musicService.setCopyOfNowPlayingList();
                Player.musicService.playSong();
            }
        });
        fab.show();
        fab.attachToRecyclerView(recList);
        fastScroller = (FastScroller) convertView.findViewById(R.id.fastscroller);
        // The fast scroller is bound only when the adapter has rows; with a count of 0 it is
        // hidden instead.
        if (adapter.getItemCount() != 0) {
            fastScroller.setRecyclerView(recList);
        } else fastScroller.setVisibility(View.GONE);
    }

    public SongAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onResume() {
        // Runs on every resume, before super.onResume, so a theme color chosen elsewhere shows
        // when this screen returns; fab must already be set by onActivityCreated.
        applyFABThemeColor();
        super.onResume();
    }

    private void applyFABThemeColor() {
        fab.setImageDrawable(AppUtils.getTintedDrawable(getActivity().getResources(),
                R.drawable.ic_shuffle_white_24dp, R.color.white));
        // A theme color of -1 falls back to the default_theme_color resource; any other value
        // colors both normal and pressed states, and both branches use a white ripple.
        if (playerApplication.getThemeColor() != -1) {
            fab.setColorNormal(playerApplication.getThemeColor());
            fab.setColorPressed(playerApplication.getThemeColor());
            fab.setColorRipple(getResources().getColor(R.color.white));
        } else {
            fab.setColorNormal(getResources().getColor(R.color.default_theme_color));
            fab.setColorPressed(getResources().getColor(R.color.default_theme_color));
            fab.setColorRipple(getResources().getColor(R.color.white));
        }
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        // UP hides the button with animation and DOWN shows it; any other state leaves it
        // unchanged.
        if (scrollState == ScrollState.UP) {
            fab.hide(true);
        } else if (scrollState == ScrollState.DOWN) {
            fab.show(true);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the activity, adapter, views and listeners lets them be collected even if this
        // fragment object stays referenced.
        mainActivity = null;
        if (recList != null) {
            recList.setOnClickListener(null);
            recList.setAdapter(null);
        }
        recList = null;
        adapter = null;
        convertView = null;
        if (fab != null) {
            fab.setOnClickListener(null);
            fab.setImageDrawable(null);
        }
        fab = null;
        playerApplication = null;
        fastScroller = null;
    }
}

/*
 * Shows the video list in the same layout as the song screen: a banner ad, a vertical recycler fed
 * by VideoAdapter, a fast scroller and a floating shuffle button that plays the video songs in
 * random order. In onActivityCreated it also registers with the application as a settings
 * listener, so a theme-change action recolors the button while the fragment is attached. It
 * unregisters again in onDestroy. onActivityCreated must run before onResume and settingsChanged,
 * because both use the button it sets up. Scrolling up hides the button and scrolling down shows
 * it.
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
import in.zalnetec.player.adapters.VideoAdapter;
import in.zalnetec.player.custom.floatingactionbutton.FloatingActionButton;
import in.zalnetec.player.datamodel.Song;
import in.zalnetec.player.indexablerecyclerview.FastScroller;
import in.zalnetec.player.listener.InvalidSettingsRegistrationException;
import in.zalnetec.player.listener.OnSettingsChangedListener;
import in.zalnetec.player.notification.Player;
import in.zalnetec.player.observablescrollview.ObservableRecyclerView;
import in.zalnetec.player.observablescrollview.ObservableScrollViewCallbacks;
import in.zalnetec.player.observablescrollview.ScrollState;
import in.zalnetec.player.util.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class VideoListFragment extends Fragment implements OnSettingsChangedListener, ObservableScrollViewCallbacks {

    private static final String LOG_TAG = VideoListFragment.class.getSimpleName();
    /**
     * Kept across view recreation; onCreateView inflates only when this is null, and onDestroy
     * clears it.
     */
    private View convertView;
    private ObservableRecyclerView recList;
    private VideoAdapter adapter;
    private FrameLayout frameLayoutFABContainer;
    private FloatingActionButton fab;
    private MusicPlayerApplication playerApplication;

    private int position;
    private AbstractActivity mainActivity;
    private ActionBar actionbar;

    public VideoListFragment() {
    }

    /**
     * Keeps the activity, later used as the layout manager's context, and reads its support action
     * bar before the fragment is attached.
     */
    public VideoListFragment(int position, AbstractActivity mainActivity) {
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

        // Reuses the earlier view tree if one exists; an ad load is requested on each call either
        // way.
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
        playerApplication = (MusicPlayerApplication) getActivity().getApplicationContext();
        View convertView = getView();
        recList = (ObservableRecyclerView) convertView.findViewById(R.id.cardList);
        recList.setHasFixedSize(true);
        final LinearLayoutManager llm = new LinearLayoutManager(mainActivity);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recList.setLayoutManager(llm);

        frameLayoutFABContainer = (FrameLayout) convertView.findViewById(R.id.frameLayoutFABContainer);
        adapter = new VideoAdapter(getActivity(), this);
        recList.setAdapter(adapter);

        recList.setScrollViewCallbacks(this);

        // Puts this fragment on the application's settings listener list so theme changes reach
        // settingsChanged; onDestroy removes it again.
        playerApplication.setSettingsChangedListener(this);
        fab = (FloatingActionButton) convertView.findViewById(R.id.fab);
        // Visibility follows the video count only: zero video songs hides the shuffle button, any
        // other count shows it.
        if (Player.songs.getVideoSongs().size() == 0) {
            fab.setVisibility(View.GONE);
        } else fab.setVisibility(View.VISIBLE);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<Song> songsList = Player.songs.getVideoSongs();
                // A clock-based seed gives a new order on each tap; the list from getVideoSongs is
                // shuffled in place and then becomes Player.nowPlayingList, replacing whatever was
                // queued.
                long seed = System.nanoTime();
                Collections.shuffle(songsList, new Random(seed));
                Player.nowPlayingList = songsList;
                // Setting position 0 before copying the list and calling playSong starts playback
                // at the first shuffled video.
                Player.musicService.currentSongPosition = 0;
                Player.musicService.setCopyOfNowPlayingList();
                Player.musicService.playSong();
            }
        });
        fab.show();
        fab.attachToRecyclerView(recList);
        // This scroller is held only as a local; it is bound to the recycler when the adapter has
        // items and hidden when the count is 0.
        FastScroller fastScroller = (FastScroller) convertView.findViewById(R.id.fastscroller);
        if (adapter.getItemCount() != 0) {
            fastScroller.setRecyclerView(recList);
        } else fastScroller.setVisibility(View.GONE);

    }

    @Override
    public void onResume() {
        // Reapplies the current theme color on each resume, before super.onResume.
        applyFABThemeColor();
        super.onResume();
    }


    public VideoAdapter getAdapter() {
        return adapter;
    }

    private void applyFABThemeColor() {
        fab.setImageDrawable(AppUtils.getTintedDrawable(getActivity().getResources(),
                R.drawable.ic_shuffle_white_24dp, R.color.white));
        // -1 selects the default_theme_color resource; any other value colors the normal and
        // pressed states directly, and both branches use a white ripple.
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
    public void settingsChanged(String action) {
        // Only the THEME_CHANGED action string is handled; any other action matches no case and
        // does nothing.
        switch (action) {
            case "in.zalnetec.player.THEME_CHANGED":
                // isAdded guards applyFABThemeColor, which calls getActivity().getResources() and
                // so needs an attached activity.
                if (isAdded()) {
                    applyFABThemeColor();
                }
                break;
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
        // UP hides the button with animation, DOWN shows it, and other states leave it as it is.
        if (scrollState == ScrollState.UP) {
            fab.hide(true);
        } else if (scrollState == ScrollState.DOWN) {
            fab.show(true);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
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
        // The application holds its settings listeners, so this screen leaves the list.
        if (playerApplication != null) {
            // An InvalidSettingsRegistrationException from removal is caught and ignored, so
            // playerApplication is still cleared below.
            try {
                playerApplication.removeSettingsChangedListener(this);
            } catch (InvalidSettingsRegistrationException e) {
            }
        }
        playerApplication = null;
    }
}

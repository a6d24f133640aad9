/*
 * Shows the saved playlists in a vertical list, with two built-in playlists, last added and
 * recently played, placed ahead of the user's own. The view is inflated once and kept.
 * onActivityCreated then takes the shared database from AbstractActivity, wires the list, builds
 * the adapter through initPlayList and registers with the application for settings changes. A
 * floating button opens a dialog that creates a playlist. A successful save sets the static
 * MainActivity.mIsPlaylistUpdated flag, and updatePlayist, run from onResume, rebuilds the list
 * only while that flag is set. Theme changes recolour the button, and onDestroy unregisters from
 * the application and drops every held reference.
 */
package in.zalnetec.player.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import in.zalnetec.player.AbstractActivity;
import in.zalnetec.player.MainActivity;
import in.zalnetec.player.MusicPlayerApplication;
import in.zalnetec.player.R;
import in.zalnetec.player.adapters.PlayListAdapter;
import in.zalnetec.player.custom.floatingactionbutton.FloatingActionButton;
import in.zalnetec.player.database.Database;
import in.zalnetec.player.datamodel.Playlist;
import in.zalnetec.player.indexablerecyclerview.FastScroller;
import in.zalnetec.player.listener.InvalidSettingsRegistrationException;
import in.zalnetec.player.listener.OnSettingsChangedListener;
import in.zalnetec.player.listener.OnViewChangeListener;
import in.zalnetec.player.observablescrollview.ObservableRecyclerView;
import in.zalnetec.player.observablescrollview.ObservableScrollViewCallbacks;
import in.zalnetec.player.observablescrollview.ScrollState;
import in.zalnetec.player.util.AppUtils;

import java.util.ArrayList;
import java.util.Locale;

public class PlayListListFragment extends Fragment implements AdapterView.OnItemClickListener,
        View.OnTouchListener, ObservableScrollViewCallbacks, OnSettingsChangedListener {

    private static final String LOG_TAG = PlayListListFragment.class.getSimpleName();
    private Database db;
    /**
     * Starts empty and is replaced by each database reload in initPlayList.
     */
    private ArrayList<Playlist> playlist = new ArrayList<>();
    private int position;
    private ObservableRecyclerView recList;

    private PlayListAdapter adapter;
    private MusicPlayerApplication playerApplication;
    /**
     * Set only through the listener constructor or getInstance, and passed on to each new adapter.
     */
    private OnViewChangeListener viewChangeListener;

    private FrameLayout frameLayoutCreatePlaylist;
    private FloatingActionButton fab;
    private AbstractActivity mainActivity;
    private ActionBar actionbar;
    /**
     * The view inflated on first use, kept so later onCreateView calls return the same view.
     */
    private View convertView;

    public PlayListListFragment() {

    }

    /**
     * Sets position, activity and action bar but no listener; the listener constructor sets only
     * the listener, so each instance has one group or the other.
     */
    public PlayListListFragment(int position, AbstractActivity mainActivity) {
        this.position = position;
        this.mainActivity = mainActivity;
        actionbar = mainActivity.getSupportActionBar();
    }

    public PlayListListFragment(OnViewChangeListener viewChangeListener) {
        this.viewChangeListener = viewChangeListener;
    }

    public static PlayListListFragment getInstance(OnViewChangeListener viewChangeListener) {
        return new PlayListListFragment(viewChangeListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating only when no view is cached keeps the list and its adapter across view
        // recreation until onDestroy clears the cache.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.fragment_playlist, container, false);
        }
        return convertView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The database comes from a static field on AbstractActivity; while it is null,
        // initPlayList builds nothing.
        if (isAdded()) {
            db = AbstractActivity.mDataBase;
        }
        View convertView = getView();
        playerApplication = (MusicPlayerApplication) getActivity().getApplicationContext();
        frameLayoutCreatePlaylist = (FrameLayout) convertView.findViewById(R.id.frameLayoutCreatePlaylist);
        recList = (ObservableRecyclerView) convertView.findViewById(R.id.cardList);
        recList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(mainActivity);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recList.setLayoutManager(llm);
        recList.setScrollViewCallbacks(this);
        // The list must be set up first, because initPlayList sets its adapter.
        initPlayList();

        // The application keeps this fragment as a settings listener until onDestroy removes it.
        playerApplication.setSettingsChangedListener(this);

        fab = (FloatingActionButton) convertView.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCreatePlaylistDialog(false);
            }
        });

        fab.show();
        // Ties the button to the list's scrolling; onUpOrCancelMotionEvent also hides and shows
        // it.
        fab.attachToRecyclerView(recList);

        FastScroller fastScroller = (FastScroller) convertView.findViewById(R.id.fastscroller);
        // The fast scroller is attached only when the adapter has rows; otherwise it is hidden.
        if (adapter.getItemCount() != 0)
            fastScroller.setRecyclerView(recList);
        else
            fastScroller.setVisibility(View.GONE);

    }

    @Override
    public void onResume() {
        // Reloading and recolouring run before super.onResume, so a change made while the screen
        // was away shows on return.
        updatePlayist();
        applyFABThemeColor();
        super.onResume();
    }

    public void updatePlayist() {
        // The flag is cleared before the reload, so one update causes one rebuild however many
        // times onResume runs.
        if (MainActivity.mIsPlaylistUpdated) {
            MainActivity.mIsPlaylistUpdated = false;
            initPlayList();
        }

    }

    private void initPlayList() {
        if (db != null) {
            // Each reload makes a new list and a new adapter rather than changing the old one.
            playlist = db.getAllPlaylist();
            lastAddedAndRecentPlayed();
            adapter = new PlayListAdapter(playlist, this, viewChangeListener);
            recList.setAdapter(adapter);
        }

    }

    public void lastAddedAndRecentPlayed() {
        Playlist lastAddedSongsPlaylist = db.getLastAddedSongsPlaylist();
        // The two inserts give fixed positions: last added at 0, recently played at 1, and user
        // playlists from 2 on.
        playlist.add(0, lastAddedSongsPlaylist);
        Playlist recentPlayed = db.getRecentlyPlayedSongsPlaylist();
        playlist.add(1, recentPlayed);
    }


    @Override
    public boolean onTouch(View arg0, MotionEvent arg1) {

        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

    }

    /**
     * Create playlist
     *
     * @method openCreatePlaylistDialog()
     */
    private void openCreatePlaylistDialog(boolean isError) {
        // isError is true only when an empty name sent the user back, so the new dialog opens with
        // the name field flagged.
        View promptView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_new_playlist, null);

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        // Back and outside taps do not close the dialog; only its two buttons do.
        alert.setCancelable(false);
        alert.setTitle(getResources().getString(R.string.lbl_new_playlist));
        alert.setView(promptView);

        final EditText edtPlaylistName = (EditText) promptView.findViewById(R.id.edtPlaylistName);
        if (isError)
            edtPlaylistName.setError(getResources().getString(R.string.lbl_name_required));
        final EditText edtPlaylistDescription = (EditText) promptView.findViewById(R.id.edtPlaylistDescription);
        edtPlaylistName.requestFocus();
        alert.setPositiveButton(getResources().getString(R.string.lbl_create_playlist).toUpperCase(Locale.getDefault()), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String newPlaylistName = edtPlaylistName.getText().toString();
                String newPlaylistDesc = edtPlaylistDescription.getText().toString();
                // An empty name opens a fresh dialog with the error shown, since this one closes
                // after the button press.
                if (!newPlaylistName.isEmpty()) {
                    boolean isPlaylistExists = false;
                    // The name is compared without regard to case against every loaded entry, the
                    // two built-in playlists included; for example, a typed name that differs from
                    // an existing one only in letter case counts as a duplicate.
                    for (Playlist plst : playlist) {
                        if (plst.getName().equalsIgnoreCase(newPlaylistName)) {
                            isPlaylistExists = true;
                            break;
                        }
                    }
                    if (!isPlaylistExists) {
                        // A name of only spaces passes the empty check but stops here, so nothing
                        // is saved and no message is shown.
                        if (newPlaylistName != null && newPlaylistName.trim().length() > 0) {
                            dialog.dismiss();
                            // The database makes its own name check with -1L before saving, apart
                            // from the in-memory check above.
                            if (db != null && !db.isInPlaylist(newPlaylistName, -1L)) {
                                // The save result becomes the update flag, and calling onResume
                                // then makes updatePlayist reload only when the save reported
                                // success.
                                MainActivity.mIsPlaylistUpdated = db.setPlaylist(newPlaylistName, newPlaylistDesc, -1L);
                                onResume();
                            }
                        }
                    } else {
                        Toast.makeText(getActivity(), "" + getActivity().getResources().getString(R.string.lbl_plst_exists), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    openCreatePlaylistDialog(true);
                }
            }
        });
        alert.setNegativeButton(getResources().getString(R.string.lbl_cancel).toUpperCase(Locale.getDefault()), new DialogInterface.OnClickListener() {

            // Left empty; pressing the button just closes the dialog.
            public void onClick(DialogInterface dialog, int whichButton) {

            }

        });

        alert.show();
    }


    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

    }

    @Override
    public void onDownMotionEvent() {

    }
    
    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        // A gesture ending in UP hides the button with animation, and DOWN brings it back; any
        // other state leaves it as it is.
        if (scrollState == ScrollState.UP) {
            fab.hide(true);
        } else if (scrollState == ScrollState.DOWN) {
            fab.show(true);
        }
    }

    @Override
    public void settingsChanged(String action) {
        // Only the theme-change action is handled, and only while the fragment is attached,
        // because recolouring needs the activity's resources.
        if (action.equals("in.zalnetec.player.THEME_CHANGED") && isAdded()) {
            applyFABThemeColor();
        }
    }

    private void applyFABThemeColor() {
        // The icon is tinted white in both branches below.
        fab.setImageDrawable(AppUtils.getTintedDrawable(getActivity().getResources(), R.drawable.ic_playlist_add_white_24dp, R.color.white));

        // A theme color of -1 means none is set, so the default theme color resource is used; the
        // ripple is white either way.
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
    public void onDestroy() {
        super.onDestroy();
        // Detaching the adapter lets the list release its rows before the fields are cleared.
        if (recList != null) {
            recList.setAdapter(null);
        }
        recList = null;
        mainActivity = null;
        adapter = null;
        viewChangeListener = null;
        db = null;
        // The list is emptied before the field is dropped, so any holder of the same list object
        // also sees it empty.
        if (playlist != null)
            playlist.clear();
        playlist = null;
        // The application holds its settings listeners, so this screen leaves the list.
        if (playerApplication != null) {
            try {
                // A failure to remove, signalled by InvalidSettingsRegistrationException, is
                // swallowed so the rest of the teardown still runs.
                playerApplication.removeSettingsChangedListener(this);
            } catch (InvalidSettingsRegistrationException e) {
            }
        }
        playerApplication = null;
        convertView = null;
        if (fab != null) {
            // The button's click listener and drawable are cleared before the field is dropped.
            fab.setOnClickListener(null);
            fab.setImageDrawable(null);
        }
        fab = null;

    }
}

/*
 * Base screen that wraps each subclass layout in a shared shell: a toolbar with a search box, a
 * bottom sliding panel holding the mini player and the full player fragment, and handlers for
 * gestures, theme changes and storage permission results. Subclasses call the three-argument
 * onCreate with their layout and title; it inflates that layout into the main container and wires
 * the views in a fixed order. Playback state comes from the static Player.musicService: onResume
 * registers this screen as its state listener, and onPlayerStateChange then shows, collapses or
 * hides the panel, updates artwork and labels, and starts a 100 ms loop that moves the bottom
 * slider. Panel callbacks switch the play/pause button between a play control and a playlist
 * toggle, and a gesture broadcast drives brightness and volume through the player fragment.
 */
package in.zalnetec.player;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils.TruncateAt;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import in.zalnetec.player.database.Database;
import in.zalnetec.player.datamodel.AlbumInfo;
import in.zalnetec.player.datamodel.Song;
import in.zalnetec.player.fragment.PlayerFragment;
import in.zalnetec.player.listener.InvalidSettingsRegistrationException;
import in.zalnetec.player.listener.OnPlayerStateChangeListener;
import in.zalnetec.player.listener.OnSettingsChangedListener;
import in.zalnetec.player.navigationdrawer.NavigationDrawerCallbacks;
import in.zalnetec.player.notification.Player;
import in.zalnetec.player.search.SearchActivity;
import in.zalnetec.player.searchbar.SearchBox;
import in.zalnetec.player.searchbar.SearchBox.SearchListener;
import in.zalnetec.player.service.MusicService.PlayerState;
import in.zalnetec.player.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelSlideListener;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;
import in.zalnetec.player.util.AppUtils;
import in.zalnetec.player.util.ImageCallBack;
import in.zalnetec.player.util.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * A Abstract Activity which has all the basic UI componets used across the application
 */
public class AbstractActivity extends AppCompatActivity implements NavigationDrawerCallbacks, PanelSlideListener, View.OnClickListener, OnPlayerStateChangeListener, OnSettingsChangedListener {

    /**
     * Static, so every screen built on this class shares one reference, and each onCreate replaces
     * it with a new Database opened on that screen's context.
     */
    public static Database mDataBase;
    /**
     * Request code that onRequestPermissionsResult matches to decide whether to show the storage
     * permission dialog or trigger a song rescan.
     */
    public static final int REQUEST_STORAGE = 1;
    private final String TAG = AbstractActivity.class.getSimpleName();
    /**
     * Last seek position set by the previous/next buttons
     */
    private int mProgressLength = 0;
    /**
     * Holds the mini player bar and the expanded player; its state (HIDDEN, COLLAPSED, EXPANDED,
     * ANCHORED) decides how clicks and back presses are handled.
     */
    private SlidingUpPanelLayout mSlidingUpPanelLayout;
    private Button mRightButton, mBackButton;
    private FragmentManager mFragmentManager;
    private PlayerFragment mPlayerFragment;
    /**---Bottom Sliding Panel----*/
    private LinearLayout mDragView, mToolbarContainer, mMainContainer;
    private RecyclerView mRecyclerViewPnlPlaylist;
    private ImageView mImgPnlProfilePic, mImgPnlPlayPause;
    private SeekBar mSliderBottom;
    private TextView mTxtPnlSongTitle, mTxtPnlSongDesc;
    private MenuItem mActionSearch;
    /**
     * Created on the main thread in initVariables, so the slider runnable it posts always runs on
     * the UI thread and can touch the SeekBar.
     */
    private Handler mSliderUpdateHandler;
    private MusicPlayerApplication mPlayerApplication;
    private RelativeLayout mRlBottomView;
    private Toolbar mToolbar;
    private SearchBox mSearchBox;
    private TextView mTxtActionBarTitle;
    /**
     * While true, the update loop leaves the slider progress alone so a position the user is
     * dragging is not overwritten.
     */
    private boolean isSeekBarTracking = false;
    private RelativeLayout mRlLayoutToolBar;
    /**
     * Static, so the guard spans all instances: once one screen shows the permission dialog, no
     * other screen shows a second one until a dialog button resets it.
     */
    private static volatile Boolean mIsDialogShowing = false;


    /**
     * Intializes the common components of the app
     *
     * @param savedInstanceState
     * @param layout
     * @param title
     */
    protected void onCreate(Bundle savedInstanceState, int layout, String title) {
        // Window features must be requested before any content is set, so this stays ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        AppUtils.setTypeFace(this);
        super.onCreate(savedInstanceState);
        // Every subclass shares the same outer layout; the subclass layout passed in is inflated
        // later into its main container by initVariables.
        setContentView(R.layout.activity_main);
        mPlayerApplication = (MusicPlayerApplication) getApplicationContext();
        mFragmentManager = getSupportFragmentManager();
        // Opening the database here, before the views are wired, means it is ready before any
        // listener can fire.
        mDataBase = new Database(this);
        mDataBase.getSqliteDatabase();
        // initActionBar must run before initVariables, because initVariables attaches the menu
        // click listener to mToolbar, which initActionBar assigns.
        initActionBar(title);
        initVariables(layout);
        // setListeners depends on the drag view, play/pause image and panel that initVariables
        // looks up, so it has to come after it.
        setListeners();
        mPlayerApplication.setSettingsChangedListener(this);
        // Only intents carrying this gesture action reach mGestureReceiver; any extras they carry
        // are read in its onReceive.
        IntentFilter gestureFilter = new IntentFilter("in.zalnetec.player.GESTURE");
        /*
         * Register for receiving broadcasts inside the application
         */
        if (Build.VERSION.SDK_INT >= 33) {
            // From API 33 the receiver can be registered as not exported, so broadcasts from other
            // apps are not delivered to it.
            getApplicationContext().registerReceiver(mGestureReceiver, gestureFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Registered on the application context, so onDestroy must unregister from that same
            // context or the receiver outlives this screen.
            getApplicationContext().registerReceiver(mGestureReceiver, gestureFilter);
        }
    }

    /**
     * Reapplies the theme colors and syncs the bottom panel with the current player state.
     */
    @Override
    @SuppressLint("InlinedApi")
    protected void onResume() {
        super.onResume();
        // Status bar color is reapplied on each resume so a theme change made on another screen
        // shows up here too.
        changeStatusBarColor();
        // A theme color of -1 means none has been chosen, so the default theme color resource is
        // used; the main container stays white either way.
        if (mPlayerApplication.getThemeColor() != -1) {
            mPlayerFragment.getLinearPlayerHeaderView().setBackgroundColor(mPlayerApplication.getThemeColor());
            mPlayerFragment.getLinearPlayer().setBackgroundColor(mPlayerApplication.getThemeColor());
            mRlBottomView.setBackgroundColor(mPlayerApplication.getThemeColor());
            mToolbarContainer.setBackgroundColor(mPlayerApplication.getThemeColor());
            mMainContainer.setBackgroundColor(getResources().getColor(R.color.white));
        } else {
            mPlayerFragment.getLinearPlayerHeaderView().setBackgroundColor(getResources().getColor(R.color.default_theme_color));
            mPlayerFragment.getLinearPlayer().setBackgroundColor(getResources().getColor(R.color.default_theme_color));
            mRlBottomView.setBackgroundColor(getResources().getColor(R.color.default_theme_color));
            mToolbarContainer.setBackgroundColor(getResources().getColor(R.color.default_theme_color));
            mMainContainer.setBackgroundColor(getResources().getColor(R.color.white));
        }
        // The music service may not exist yet; when it does, this screen takes over as its state
        // listener each time it returns to the foreground.
        if (Player.musicService != null) {
            Player.musicService.setPlayerStateChangeListener(this);
            // Replaying the current state brings the bottom panel in line with whatever happened
            // to playback while the screen was in the background.
            if (Player.musicService.currentSong != null)
                onPlayerStateChange(Player.musicService.serviceState, Player.musicService.currentSong);
        }
    }

    /**
     * The application holds the gesture receiver and the settings listener, and the main looper
     * the slider loop, so all three go with this screen.
     */
    @Override
    protected void onDestroy() {
        // Matches the registration on the application context in onCreate.
        getApplicationContext().unregisterReceiver(mGestureReceiver);
        // Removal can throw InvalidSettingsRegistrationException; it is ignored so destruction
        // still goes on to stop the slider loop and call super.
        try {
            mPlayerApplication.removeSettingsChangedListener(this);
        } catch (InvalidSettingsRegistrationException e) {
        }
        // Without this the update runnable keeps reposting itself every 100 ms and keeps
        // referencing this screen's views after it is destroyed.
        mSliderUpdateHandler.removeCallbacks(mUpdatePositionRunnable);
        super.onDestroy();
    }

    /**
     * Initialize the actionbar and their components used in the app
     *
     * @param actionBarTitle
     */
    @SuppressLint("NewApi")
    private void initActionBar(String actionBarTitle) {
        // The custom toolbar layout holds both header buttons and the Toolbar; both buttons start
        // GONE and subclasses reveal them through the getters.
        mRlLayoutToolBar = (RelativeLayout) findViewById(R.id.toolbar_actionbar);
        mRightButton = (Button) mRlLayoutToolBar.findViewById(R.id.headerRightBtn);
        mBackButton = (Button) mRlLayoutToolBar.findViewById(R.id.headerLeftBtn);
        mRightButton.setVisibility(View.GONE);
        mBackButton.setVisibility(View.GONE);
        /* Initializes a Toolbar. */
        mToolbar = (Toolbar) mRlLayoutToolBar.findViewById(R.id.mToolbar);
        // Clears the toolbar's own background so the color set on mToolbarContainer shows through.
        setToolBarBackgroundNull();
        setSupportActionBar(mToolbar);
        /* Remove default title text */
        getSupportActionBar().setTitle("");
        // The title goes into a custom TextView, ellipsized at the end, instead of the action
        // bar's built-in title, which is blanked just above.
        mTxtActionBarTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        mTxtActionBarTitle.setText(actionBarTitle);
        mTxtActionBarTitle.setEllipsize(TruncateAt.END);
        mTxtActionBarTitle.setVisibility(View.VISIBLE);
    }

    /**
     * set background without any color except transparent
     */
    private void setToolBarBackgroundNull() {
        // setBackground exists only from API 16, so older devices fall back to the deprecated
        // setBackgroundDrawable; both clear the background.
        if (Build.VERSION.SDK_INT < 16) {
            mToolbar.setBackgroundDrawable(null);
        } else {
            mToolbar.setBackground(null);
        }
    }

    /**
     * Initialize the common variabled used across the app.
     *
     * @param layout
     */
    private void initVariables(int layout) {
        mToolbarContainer = (LinearLayout) findViewById(R.id.toolbarContainer);
        // Only the search item is handled; every item click returns true, so none is passed on to
        // onOptionsItemSelected.
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_search) {
                    openSearch();
                }
                return true;
            }
        });
        mMainContainer = (LinearLayout) findViewById(R.id.mainContainer);
        // The subclass layout is inflated straight into mMainContainer because a parent is passed,
        // so it sits below the toolbar inside the shared shell.
        getLayoutInflater().inflate(layout, mMainContainer);
        mDragView = (LinearLayout) findViewById(R.id.dragView);
        mRlBottomView = (RelativeLayout) findViewById(R.id.rlBottomView);
        mSliderBottom = (SeekBar) findViewById(R.id.sliderBottom);
        mTxtPnlSongTitle = (TextView) findViewById(R.id.txtPnlSongTitle);
        mTxtPnlSongDesc = (TextView) findViewById(R.id.txtPnlSongDesc);
        // Selecting both text views lets a long title or album name scroll as a marquee, if the
        // layout sets marquee ellipsizing.
        mTxtPnlSongTitle.setSelected(true);
        mTxtPnlSongDesc.setSelected(true);
        mSearchBox = (SearchBox) findViewById(R.id.searchbox);
        // Resource 0 removes any background from the search box.
        mSearchBox.setBackgroundResource(0);
        mSlidingUpPanelLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        mImgPnlProfilePic = (ImageView) findViewById(R.id.imgPnlProfilePic);
        ImageView mImgPnlPlaceHolder = (ImageView) findViewById(R.id.imgPlaceHolderPanel);
        mImgPnlPlaceHolder.setImageDrawable(getResources().getDrawable(R.drawable.ic_music_note_grey));
        mImgPnlPlayPause = (ImageView) findViewById(R.id.imgPnlPlayPause);
        mRecyclerViewPnlPlaylist = (RecyclerView) findViewById(R.id.recyclerViewPnlPlaylist);
        // setHasFixedSize tells the RecyclerView its size does not depend on adapter contents,
        // which saves layout passes on item changes.
        mRecyclerViewPnlPlaylist.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerViewPnlPlaylist.setLayoutManager(llm);
        // The player fragment is declared in the shared layout, so it is found by id; setActivity
        // gives it a handle back to this screen.
        mPlayerFragment = (PlayerFragment) mFragmentManager.findFragmentById(R.id.playerFragment);
        mPlayerFragment.setActivity(this);
        mSliderUpdateHandler = new Handler();
    }

    /**
     * Set Listeners
     */
    public void setListeners() {
        // Clicks on the drag view and the play/pause image both go to onClick, which tells them
        // apart by view id.
        mDragView.setOnClickListener(this);
        mImgPnlPlayPause.setOnClickListener(this);
        mSlidingUpPanelLayout.setPanelSlideListener(this);
        // The panel ends up HIDDEN; it appears only once onPlayerStateChange sees a playing or
        // paused song and collapses it.
        mSlidingUpPanelLayout.setPanelState(PanelState.COLLAPSED);
        mSlidingUpPanelLayout.setPanelState(PanelState.HIDDEN);
    }

    /**
     * Inflates the main menu and shows or hides the search action.
     *
     * @param menu
     * @param isShowSearchIcon
     * @return
     */
    public boolean onCreateOptionsMenu(Menu menu, boolean isShowSearchIcon) {
        // An overload, not the framework callback; subclasses call it from their own
        // onCreateOptionsMenu to choose whether search is offered.
        getMenuInflater().inflate(R.menu.main, menu);
        mActionSearch = menu.findItem(R.id.action_search);
        // From Lollipop the search icon is replaced with a copy decoded and scaled to exactly 250
        // by 250 pixels by resizeImage.
        if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {
            mActionSearch.setIcon(resizeImage(R.drawable.ic_search_white_24dp, 250, 250));
        }
        // Hiding search makes the right header button INVISIBLE so it keeps its space, while
        // showing search makes it GONE.
        if (!isShowSearchIcon) {
            mActionSearch.setVisible(false);
            mRightButton.setVisibility(View.INVISIBLE);
        } else {
            mActionSearch.setVisible(true);
            mRightButton.setVisibility(View.GONE);
        }
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {

    }

    /**
     * Method to close the Search
     */
    protected void closeSearch() {
        // Called back from the search listener's onSearchClosed, so closing animates the box away.
        mSearchBox.hideCircularly(this);
    }

    /**
     * Open search
     */
    public void openSearch() {
        // A new listener replaces any earlier one each time search opens, so it always points at
        // this screen.
        mSearchBox.revealFromMenuItem(R.id.action_search, this);
        mSearchBox.setSearchListener(new SearchListener() {

            @Override
            public void onSearchOpened() {
            }

            @Override
            public void onSearchClosed() {
                closeSearch();
            }

            @Override
            public void onSearchTermChanged(String result) {
                Log.i(TAG, "result changed= " + result);
            }

            @Override
            public void onSearch(String searchTerm, int option) {
                Log.i(TAG, searchTerm + " Searched");
                // The results are stored on the application before SearchActivity starts, so they
                // are ready when it reads them; the term also goes along as the search_string
                // extra.
                searchLibrary(searchTerm);
                Intent intent = new Intent(AbstractActivity.this, SearchActivity.class);
                intent.putExtra("search_string", searchTerm);
                startActivity(intent);
            }

            @Override
            public void onSearchCleared() {
            }
        });
    }

    /**
     * Keeps the songs, albums and artists whose title or name contains the term, ignoring case,
     * for SearchActivity and SearchDetailActivity.
     */
    private void searchLibrary(String searchTerm) {
        // Both sides are lowercased with the default locale, so matching ignores case; for example
        // "Rock" matches an album named "Hard Rock Hits". An empty term matches every non-null
        // name.
        String term = searchTerm.toLowerCase(Locale.getDefault());
        ArrayList<Song> songs = new ArrayList<>();
        // Reads the whole library held by Player.songs; each of the three lists is filtered on its
        // own field, so an entry with a null field is never matched.
        for (Song song : Player.songs.getSongs()) {
            if (contains(song.getTitle(), term)) songs.add(song);
        }
        ArrayList<AlbumInfo> albums = new ArrayList<>();
        for (AlbumInfo album : Player.songs.getAlbums()) {
            if (contains(album.albumName, term)) albums.add(album);
        }
        ArrayList<AlbumInfo> artists = new ArrayList<>();
        for (AlbumInfo artist : Player.songs.getArtists()) {
            if (contains(artist.artistName, term)) artists.add(artist);
        }
        mPlayerApplication.setSongsSearched(songs);
        mPlayerApplication.setAlbumsSearched(albums);
        mPlayerApplication.setArtistsSearched(artists);
    }

    /**
     * A null name counts as no match instead of failing; the term is expected to be lowercased
     * already.
     */
    private static boolean contains(String name, String term) {
        return name != null && name.toLowerCase(Locale.getDefault()).contains(term);
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {

    }

    @Override
    public void onPanelCollapsed(View panel) {
        Log.i(TAG, "onPanelCollapsed");
        // Disable FullScreen Mode
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        mSliderBottom.setVisibility(View.VISIBLE);
        mImgPnlProfilePic.setVisibility(View.VISIBLE);
        // The mini button icon follows the current state; in any other state, such as Preparing,
        // the icon is left as it was.
        if (Player.musicService != null && Player.musicService.serviceState == PlayerState.Paused) {
            mImgPnlPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.media_play_white));
        } else if (Player.musicService != null && Player.musicService.serviceState == PlayerState.Playing) {
            mImgPnlPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.media_pause_white));
        }
        // The fragment's header belongs to the expanded view, so it is hidden while the mini bar
        // is shown.
        mPlayerFragment.setPlayerHeader(View.GONE);
        mRlBottomView.setVisibility(View.VISIBLE);
        // The hide-list broadcast goes out only while something is loaded, that is Paused, Playing
        // or Preparing.
        if (Player.musicService != null && ((Player.musicService.serviceState == PlayerState.Paused) || (Player.musicService.serviceState == PlayerState.Playing)
                || (Player.musicService.serviceState == PlayerState.Preparing))) {
            broadCastHideNowPlayingList();
        }
    }

    @Override
    public void onPanelExpanded(View panel) {
        Log.i(TAG, "onPanelExpanded");
        // The expanded player has its own controls, so the mini slider and artwork are hidden and
        // the play/pause image becomes the playlist toggle that onClick handles while EXPANDED.
        mSliderBottom.setVisibility(View.GONE);
        mImgPnlProfilePic.setVisibility(View.GONE);
        mImgPnlPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.playlist_note_white));
        // The fragment is refreshed with the live state only when a service exists; otherwise the
        // mini bar stays visible and the header is not shown.
        if (Player.musicService != null) {
            mRlBottomView.setVisibility(View.GONE);
            mPlayerFragment.onPlayerStateChange(Player.musicService.serviceState, Player.musicService.currentSong);
            mPlayerFragment.setPlayerHeader(View.VISIBLE);
        }
    }

    @Override
    public void onPanelAnchored(View panel) {
        Log.i(TAG, "onPanelAnchored");
    }

    @Override
    public void onPanelHidden(View panel) {
        Log.i(TAG, "onPanelHidden");
    }

    @Override
    public void onClick(View v) {
        // One handler serves several views, told apart by id; ids with no case do nothing.
        switch (v.getId()) {
            case R.id.dragView:
                // Any state other than COLLAPSED (EXPANDED, ANCHORED or HIDDEN) sends a click on
                // the drag view to COLLAPSED.
                if (mSlidingUpPanelLayout.getPanelState() == PanelState.COLLAPSED) {
                    mSlidingUpPanelLayout.setPanelState(PanelState.EXPANDED);
                } else {
                    mSlidingUpPanelLayout.setPanelState(PanelState.COLLAPSED);
                }
                break;
            case R.id.imgPnlPlayPause:
                // The same button plays and pauses while COLLAPSED but toggles the playlist while
                // EXPANDED, matching the icon set in the panel callbacks.
                if (mSlidingUpPanelLayout.getPanelState() == PanelState.COLLAPSED) {
                    if (Player.musicService != null) {
                        // Only Playing and Paused are toggled; in other states, such as Preparing,
                        // a tap does nothing. Pausing makes the fragment blink and resuming stops
                        // it.
                        if (Player.musicService.serviceState == PlayerState.Playing) {
                            Player.musicService.pausePlayer();
                            mImgPnlPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.media_play_white));
                            mPlayerFragment.blink();
                        } else if (Player.musicService.serviceState == PlayerState.Paused) {
                            mImgPnlPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.media_pause_white));
                            Player.musicService.unpausePlayer();
                            mPlayerFragment.removeBlinkEffect();
                        }
                    }
                } else if (mSlidingUpPanelLayout.getPanelState() == PanelState.EXPANDED) {
                    if (mRecyclerViewPnlPlaylist.getVisibility() == View.GONE) {
                        mRecyclerViewPnlPlaylist.setVisibility(View.VISIBLE);
                    } else {
                        mRecyclerViewPnlPlaylist.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.imgMediaPrevious:
                // Steps the slider back 10 progress units, floored at 0. With progress 25 the
                // stored value becomes 15; with progress 5 it becomes -5, the slider shows 0, and
                // this case is skipped until a next press makes the stored value positive.
                if (mProgressLength > 0) {
                    mProgressLength = mSliderBottom.getProgress() - 10;
                    if (mProgressLength >= 0) {
                        mSliderBottom.setProgress(mProgressLength);
                    } else {
                        mSliderBottom.setProgress(0);
                    }
                }
                break;
            case R.id.imgMediaNext:
                // Steps the slider forward 10 units unless the stored value is exactly 100;
                // SeekBar itself limits the progress to its max, but the stored value is not
                // limited.
                if (mProgressLength != 100) {
                    mProgressLength = mSliderBottom.getProgress() + 10;
                    mSliderBottom.setProgress(mProgressLength);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded player; from any other panel state the screen finishes.
        if (mSlidingUpPanelLayout.getPanelState() == PanelState.EXPANDED) {
            mSlidingUpPanelLayout.setPanelState(PanelState.COLLAPSED);
        } else {
            finish();
        }
    }

    /**
     * Identifies the entries of the navigation drawer menu.
     */
    public enum NavigationMenuItems {
        HEADER, LIBRARY, FOLDER, SETTINGS
    }

    @Override
    public void onPlayerStateChange(PlayerState state, Song song) {
        // Service callbacks can arrive while the screen is closing, so a finishing screen ignores
        // them.
        if (!isFinishing()) {
            // Only a playing or paused song keeps the panel; any other state, or a null song,
            // leads to the else branch, which hides it.
            if ((state == PlayerState.Playing || state == PlayerState.Paused)
                    && song != null) {
                // The art URI is read from the service's current song, not from the song passed
                // in.
                Uri albumArtUri = Player.musicService.currentSong.getAlbumArtUri();
                // Audio locks the screen to portrait on a white surface; anything else is treated
                // as video, which may rotate with the sensor on a black surface.
                if ("AUDIO".equals(song.getMediaType())) {
                    if (albumArtUri != null) {
                        Glide.with(MusicPlayerApplication.getContext()).load(albumArtUri).into(mImgPnlProfilePic);
                    }
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    mPlayerFragment.getFrameSurfaceContainer().setBackgroundColor(getResources().getColor(R.color.white));
                } else {
                    mPlayerFragment.getFrameSurfaceContainer().setBackgroundColor(getResources().getColor(R.color.black));
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    long id = song.getId();
                    // The view is tagged with this song's id so that when the loader returns late,
                    // the bitmap is applied only if the view still shows the same song.
                    mImgPnlProfilePic.setTag(id);
                    ImageLoader.INSTANCE.displayBitmap(id, mImgPnlProfilePic, new ImageCallBack() {
                        @Override
                        public void imageDownloadingFinished(Long id, Bitmap image, ImageView imageView) {
                            Long tagId = (Long) imageView.getTag();
                            if (id.equals(tagId)) {
                                imageView.setImageBitmap(image);
                            }
                        }
                    });
                }
                mTxtPnlSongTitle.setText(song.getTitle());
                mTxtPnlSongDesc.setText(song.getAlbum());
                // The max is set before the progress so the position is measured against this
                // song's duration and not the previous one.
                mSliderBottom.setMax(Player.musicService.getDuration());
                mSliderBottom.setProgress(Player.musicService.getPosition());
                if (state == PlayerState.Playing) {
                    mImgPnlPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.media_pause_white));
                    // Removing before posting leaves exactly one update loop running, even when
                    // Playing arrives several times in a row.
                    mSliderUpdateHandler.removeCallbacks(mUpdatePositionRunnable);
                    mSliderUpdateHandler.post(mUpdatePositionRunnable);
                } else if (state == PlayerState.Paused) {
                    mImgPnlPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.media_play_white));
                }
                // When the panel is hidden or collapsed it is brought to COLLAPSED so the mini bar
                // shows; when expanded or anchored the fragment is updated instead.
                if (mSlidingUpPanelLayout.getPanelState() == PanelState.HIDDEN || mSlidingUpPanelLayout.getPanelState() == PanelState.COLLAPSED) {
                    mRlBottomView.setVisibility(View.VISIBLE);
                    mDragView.setVisibility(View.VISIBLE);
                    mSlidingUpPanelLayout.setPanelState(PanelState.COLLAPSED);
                } else {
                    mPlayerFragment.onPlayerStateChange(state, song);
                }
            } else {
                mRlBottomView.setVisibility(View.GONE);
                mDragView.setVisibility(View.GONE);
                mSlidingUpPanelLayout.setPanelState(PanelState.HIDDEN);
            }
        }
    }

    @Override
    public void settingsChanged(String action) {
        // Only the theme change action is handled; the same -1 fallback as onResume applies, but
        // the main container color is not touched here.
        if (action.equals("in.zalnetec.player.THEME_CHANGED")) {
            if (mPlayerApplication.getThemeColor() != -1) {
                mPlayerFragment.getLinearPlayerHeaderView().setBackgroundColor(mPlayerApplication.getThemeColor());
                mPlayerFragment.getLinearPlayer().setBackgroundColor(mPlayerApplication.getThemeColor());
                mRlBottomView.setBackgroundColor(mPlayerApplication.getThemeColor());
                mToolbarContainer.setBackgroundColor(mPlayerApplication.getThemeColor());
            } else {
                mPlayerFragment.getLinearPlayerHeaderView().setBackgroundColor(getResources().getColor(R.color.default_theme_color));
                mPlayerFragment.getLinearPlayer().setBackgroundColor(getResources().getColor(R.color.default_theme_color));
                mRlBottomView.setBackgroundColor(getResources().getColor(R.color.default_theme_color));
                mToolbarContainer.setBackgroundColor(getResources().getColor(R.color.default_theme_color));
            }
            changeStatusBarColor();
        }
    }

    @SuppressLint("NewApi")
    private void changeStatusBarColor() {
        // Status bar coloring exists only from Lollipop. The translucent flag is cleared and the
        // system bar background flag added because setStatusBarColor has no visible effect without
        // them.
        if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            if (mPlayerApplication.getStatusColor() != -1) {
                // A status color of -1 means none has been chosen, so the default status color
                // resource is used.
                window.setStatusBarColor(mPlayerApplication.getStatusColor());
            } else {

                window.setStatusBarColor(getResources().getColor(R.color.default_status_color));
            }
        }
    }

    /**
     * Null until the options menu has been inflated.
     */
    public MenuItem getActionSearch() {
        return mActionSearch;
    }

    /**
     * Returns false when the menu has not been inflated yet, so callers can tell the item was not
     * hidden.
     */
    public boolean hideAction_search() {
        if (mActionSearch != null) {
            mActionSearch.setVisible(false);
            return true;
        }
        return false;
    }

    public Button getRightButton() {
        return mRightButton;
    }

    public Button getBackButton() {
        return mBackButton;
    }

    public MusicPlayerApplication getPlayerApplication() {
        return mPlayerApplication;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful voice recognition result is handled; its candidate phrases are given
        // to the search box.
        if (requestCode == SearchBox.VOICE_RECOGNITION_CODE && resultCode == RESULT_OK) {
            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            mSearchBox.populateEditText(matches);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Public and taking a View, so it can be used as a click handler; it hands the microphone
     * press to the search box.
     */
    public void mic(View v) {
        mSearchBox.micClick(this);
    }

    /**
     * Repeats every 100 ms while the screen lives. It moves the slider only while the service is
     * Playing, but keeps reposting in every state; an exception stops the loop because the repost
     * is skipped.
     */
    private Runnable mUpdatePositionRunnable = new Runnable() {

        @Override
        public void run() {
            long currentDuration;
            try {
                if (Player.musicService != null && Player.musicService.serviceState == PlayerState.Playing) {
                    currentDuration = Player.musicService.getPosition();
                    if (!isSeekBarTracking)
                        mSliderBottom.setProgress((int) currentDuration);
                }
                mSliderUpdateHandler.postDelayed(mUpdatePositionRunnable, 100);
            } catch (Exception e) {
                Log.e(TAG, "slider updates stopped", e);
            }
        }

    };

    public RelativeLayout getRlBottomView() {
        return mRlBottomView;
    }

    public SlidingUpPanelLayout getSlidingUpPanelLayout() {
        return mSlidingUpPanelLayout;
    }

    /**
     * Full screen is used only for a video that is Playing, Preparing or Paused; every other case,
     * including no service, leaves full screen.
     */
    public void validateFullScreenMode() {
        if (Player.musicService != null
                && (Player.musicService.serviceState == PlayerState.Playing || Player.musicService.serviceState == PlayerState.Preparing || Player.musicService.serviceState == PlayerState.Paused)) {
            if (Player.musicService.currentSong != null && "VIDEO".equals(Player.musicService.currentSong.getMediaType())) {
                // Enable FullScreen Mode
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                // Disable FullScreen Mode
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            }
        } else {
            // Disable FullScreen Mode
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The player fragment is told about the new configuration before the framework's own
        // handling runs.
        mPlayerFragment.onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);

    }

    /**
     * Sends the hide-list action through AppUtils.sendImplicitBroadcast; onPanelCollapsed calls it
     * while playback is active.
     */
    public void broadCastHideNowPlayingList() {
        Intent intent = new Intent();
        intent.setAction("in.zalnetec.player.HIDE_LIST");
        AppUtils.sendImplicitBroadcast(this, intent);
    }

    public TextView getTxtActionBarTitle() {
        return mTxtActionBarTitle;
    }

    /**
     * Resize the specified image and return the resized image.
     *
     * @param resId   - sets the resource Id of the icon.
     * @param newWidth sets the new width
     * @param newHeight sets the new height
     * @return {@link Drawable}
     */
    private Drawable resizeImage(int resId, int newWidth, int newHeight) {
        // Scales the decoded bitmap by separate x and y factors, so the aspect ratio is not kept:
        // a 72 by 96 pixel icon resized to 250 by 250 gets factors of about 3.47 and 2.60.
        Bitmap BitmapOrg = BitmapFactory.decodeResource(getResources(), resId);

        int width = BitmapOrg.getWidth();
        int height = BitmapOrg.getHeight();
        // calculate the scale
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // create a matrix for the manipulation
        Matrix matrix = new Matrix();
        // resize the Bitmap
        matrix.postScale(scaleWidth, scaleHeight);
        // recreate the new Bitmap
        Bitmap resizedBitmap = Bitmap.createBitmap(BitmapOrg, 0, 0, width, height, matrix, true);
        return new BitmapDrawable(resizedBitmap);
    }

    /**
     * Handles the gesture action registered in onCreate; a matching intent locks the panel so a
     * drag over the player does not move it, and only a hide request unlocks it.
     */
    BroadcastReceiver mGestureReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && !action.isEmpty()) {
                if (action.equals("in.zalnetec.player.GESTURE")) {
                    mSlidingUpPanelLayout.setPanelLocked(true);
                    // An intent with the gesture action but no show_gesture_control extra still
                    // locks the panel and changes nothing else.
                    if (intent.hasExtra("show_gesture_control")) {
                        boolean isShow = intent.getBooleanExtra("show_gesture_control", false);
                        if (isShow) {
                            mPlayerFragment.getLinearBrightnessAndVolumeLayout().setVisibility(View.VISIBLE);
                            boolean isBrightness = intent.getBooleanExtra("show_gesture_brightness_control", false);
                            // The x position is read but not used; only the vertical position
                            // drives the controls.
                            intent.getFloatExtra("show_gesture_pos_x", 0);
                            float posY = intent.getFloatExtra("show_gesture_pos_y", 0);
                            // From Android 6 writing system brightness needs the write-settings
                            // permission; without it the settings screen is opened instead and the
                            // control is not applied.
                            if (Build.VERSION.SDK_INT >= 23) {
                                if (Settings.System.canWrite(MusicPlayerApplication.getContext())) {
                                    slideControl(isBrightness, posY);
                                } else {
                                    Intent in = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                    in.setData(Uri.parse("package:" + MusicPlayerApplication.getContext().getPackageName()));
                                    // NEW_TASK is required because the activity is started from
                                    // the application context, not from this activity.
                                    in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    MusicPlayerApplication.getContext().startActivity(in);
                                }
                            } else {
                                slideControl(isBrightness, posY);
                            }
                        } else {
                            // Hiding the controls is the only path that unlocks the panel again.
                            mPlayerFragment.getLinearBrightnessAndVolumeLayout().setVisibility(View.GONE);
                            mSlidingUpPanelLayout.setPanelLocked(false);
                        }
                    }
                }
            }
        }

        // Maps the vertical gesture position to a fill weight inside a parent whose weight sum is
        // the control's range, so the filled share shows the current level.
        private void slideControl(boolean isBrightness, float posY) {
            if (isBrightness) { // if brightness
                // Brightness uses posY directly, clamped to 0..255; a posY of 300 becomes 255 and
                // fills the whole area.
                if (posY <= 0)
                    posY = 0;
                if (posY >= 255) { // clamp the slide amount to 255
                    posY = 255;
                }
                mPlayerFragment.getParentOfFillArea().setWeightSum(255);
                int curBrightnessValue = 0;
                try {
                    // If the brightness setting cannot be read the label starts at 0; it is
                    // overwritten with the new value a few lines below.
                    curBrightnessValue = android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS);
                } catch (Settings.SettingNotFoundException e) {

                }
                mPlayerFragment.getTxtControl().setText(String.valueOf(curBrightnessValue));
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, posY);
                mPlayerFragment.setFillAreaLayoutParams(param);
                // Writes the clamped value to the system brightness setting, which the permission
                // check in onReceive guards on newer devices.
                Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, (int) posY);
                mPlayerFragment.getTxtControl().setText(String.valueOf((int) posY));
                mPlayerFragment.getImgControl().setImageResource(R.drawable.supreme_brightness);
            } else {
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                mPlayerFragment.getTxtControl().setText(String.valueOf(currentVolume));
                // Volume uses a tenth of posY, clamped to 0..max. With a max of 15, posY 85 gives
                // 8.5, a fill weight of 8.5 and a volume of 8; posY 5 gives 0.5.
                posY = posY / 10f;
                if (posY <= 0)
                    posY = 0;
                if (posY >= streamMaxVolume) { // if slide amount is
                    posY = streamMaxVolume; // more than max
                }
                mPlayerFragment.getParentOfFillArea().setWeightSum(streamMaxVolume);
                // Values below 1 would truncate to 0, so they take the mute branch with an empty
                // fill and the mute icon.
                if (posY >= 1) {

                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, posY);
                    mPlayerFragment.setFillAreaLayoutParams(param);
                    // Flags of 0 change the volume without showing the system volume UI.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, ((int) posY), 0);
                    mPlayerFragment.getTxtControl().setText(String.valueOf((int) posY));
                    mPlayerFragment.getImgControl().setImageResource(R.drawable.supreme_volume);
                } else {
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0);
                    mPlayerFragment.setFillAreaLayoutParams(param);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                    mPlayerFragment.getTxtControl().setText(String.valueOf(0));
                    mPlayerFragment.getImgControl().setImageResource(R.drawable.supreme_volume_mute);
                }
            }

        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_STORAGE:
                // Maps each result index to its grant result, so one denied permission anywhere in
                // the request is enough to show the dialog.
                HashMap<Integer, Integer> permResultMap = new HashMap<Integer, Integer>();
                for (int i = 0; i < grantResults.length; i++) {
                    permResultMap.put(i, grantResults[i]);
                }
                // An empty grantResults array has no denial, so it also goes straight to the
                // rescan broadcast.
                if (permResultMap != null && permResultMap.containsValue(PackageManager.PERMISSION_DENIED)) {
                    showPermissionErrorDialog(true, "", getResources().getString(R.string.lbl_permission_storage_message),
                            getResources().getString(R.string.lbl_open_setting_screen),
                            getResources().getString(R.string.lbl_close_app));
                } else {
                    broadcastRescanSongsIntent();
                }
                break;
            default:
                break;

        }
    }

    /**
     * This method open the alert dailog prompt users to allow the permissions to the App and handles the callbacks and adapt to allow permission.
     *
     * @param finishActivity  to finish context.
     * @param title           Dialog title.
     * @param message         Dialog message.
     * @param positiveMessage Message for Click on AllowPermission button.
     * @param negativeMessage Message for Click on Cancel button.
     */
    private void showPermissionErrorDialog(final boolean finishActivity, String title, String message, String positiveMessage, String negativeMessage) {
        // Marks the dialog as showing before building it, so a second call returns early until a
        // button resets the flag.
        synchronized (mIsDialogShowing) {
            if (mIsDialogShowing) {
                return;
            } else {
                mIsDialogShowing = true;
            }
        }
        // The flag is set even when the screen is finishing and no dialog is built, so in that
        // case later calls also return early.
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(positiveMessage, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Both buttons reset the shared flag before acting; because the dialog is not
                    // cancelable, these clicks are the only ways it closes.
                    mIsDialogShowing = false;
                    openApplicationDetailsSettings();
                    // With finishActivity true, as passed from onRequestPermissionsResult, the
                    // screen closes after the settings screen is opened.
                    if (finishActivity) {
                        finish();
                    }
                }
            });
            /**
             *  Get the Negative button message and set it to click listener.
             */
            builder.setNegativeButton(negativeMessage, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mIsDialogShowing = false;
                    if (finishActivity) {
                        finish();
                    }
                }
            });

            builder.setCancelable(false);

            /**
             *  show the dialog.
             */
            builder.show();

        }
    }

    /**
     * This method opens the application details setting Screen for allowing the permission to application manually.
     */
    public void openApplicationDetailsSettings() {
        // Opens this app's own details page in system settings, identified by a package URI built
        // from getPackageName.
        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Implicit broadcast for Scanning the the songs.
     */
    public void broadcastRescanSongsIntent() {
        // Sent after storage permission is granted, through AppUtils.sendImplicitBroadcast.
        Intent intent = new Intent();
        intent.setAction("in.zalnetec.player.RESCAN_SONGS");
        AppUtils.sendImplicitBroadcast(this, intent);
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    public RelativeLayout getRlLayoutToolBar() {
        return mRlLayoutToolBar;
    }

    public SearchBox getSearchBox() {
        return mSearchBox;
    }

    /**
     * Subclasses can use this to reach the mini player's drag area, whose visibility
     * onPlayerStateChange switches.
     */
    public LinearLayout getDragView() {
        return mDragView;
    }
}

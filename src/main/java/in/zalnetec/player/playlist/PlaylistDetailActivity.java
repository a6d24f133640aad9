/*
 * Shows one playlist: a header with up to four cover images, the title, description and song
 * count, then a list of songs that can be reordered by dragging, a play button, a popup to rename
 * or delete, and a sliding mini-player. onCreate reads a serialized Playlist from the "data"
 * extra, swaps the two built-in names for localized labels or reloads user playlists from
 * mDataBase by name, resolves the songs through Player.songs, and builds the views and adapter
 * from that list. titlePlaylist is shared state: it is the key for the database writes made on
 * drag, delete and edit, and updatePlaylist rewrites it after a rename. The header scrolls at half
 * speed for a parallax effect, and the song list is sized to its full height so it scrolls inside
 * the outer ScrollView.
 */
package in.zalnetec.player.playlist;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import in.zalnetec.player.AbstractActivity;
import in.zalnetec.player.MainActivity;
import in.zalnetec.player.MusicPlayerApplication;
import in.zalnetec.player.R;
import in.zalnetec.player.custom.DragSortRecycler;
import in.zalnetec.player.custom.floatingactionbutton.FloatingActionButton;
import in.zalnetec.player.datamodel.Playlist;
import in.zalnetec.player.datamodel.Song;
import in.zalnetec.player.listener.OnPlayerStateChangeListener;
import in.zalnetec.player.notification.Player;
import in.zalnetec.player.observablescrollview.ObservableRecyclerView;
import in.zalnetec.player.observablescrollview.ObservableScrollViewCallbacks;
import in.zalnetec.player.observablescrollview.ScrollState;
import in.zalnetec.player.service.MusicService;
import in.zalnetec.player.slidinguppanel.SlidingUpPanelLayout;
import in.zalnetec.player.util.AppConstants;
import in.zalnetec.player.util.AppUtils;
import in.zalnetec.player.util.ImageCallBack;
import in.zalnetec.player.util.ImageLoader;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;

/**
 * Activity for a single playlist; it also receives scroll callbacks from the song list, player
 * state changes for the mini-player and sliding panel events.
 */
public class PlaylistDetailActivity extends AbstractActivity
        implements View.OnClickListener, ObservableScrollViewCallbacks, OnPlayerStateChangeListener,
        SlidingUpPanelLayout.PanelSlideListener {

    protected static final String TAG = PlaylistDetailActivity.class.getSimpleName();
    /**
     * Fraction of the outer scroll distance applied to the image header: scrolling 200 px moves
     * the header 100 px, so it seems to slide more slowly than the content over it.
     */
    private final float SCROLL_MULTIPLIER = 0.5f;
    private MusicPlayerApplication playerApplication;
    private TextView txtPlaylistTitle, txtPlaylistSub, txtToolBarTitle, txtSongCount;
    private RelativeLayout mActionBar;
    private ImageView imgPlaylistSubPic, imgMoreOver;
    private ImageView imgView11, imgView22, imgView33, imgView44, ivHeader;
    private Toolbar mToolbar;
    private RelativeLayout rlLayoutToolBar;
    private Intent intent;
    private Button backButton;
    private ImageView imgView1, imgView2, imgView3, imgView4;
    private LinearLayout linearImgContainer;
    private FloatingActionButton fab;
    private RelativeLayout rlImageContainer;
    private ScrollView scrollContainer;
    /**
     * Holds imgView1 to imgView4 in order so the cover art loop in onCreate can address a slot by
     * song position; there are four slots.
     */
    protected ImageView collabImages[] = new ImageView[4];
    private FrameLayout frameLayoutMain;
    ObservableRecyclerView recList;
    private PlaylistDetailFeedAdapter playListFeedAdapter;
    /**
     * Art URIs from the "imgList" extra; the cover loop reads them by the same index it uses for
     * playlistSongs and collabImages.
     */
    ArrayList<String> artUriList;
    ArrayList<Long> songCounter;
    private Playlist playlist;
    /**
     * Starts empty; after onCreate it holds the shown title, which for user playlists is also the
     * database name used by drag, delete and edit.
     */
    private String titlePlaylist = "";
    private ArrayList<Long> songIdList;
    private ArrayList<Song> playlistSongs;
    /**
     * Attached to scrollContainer's view tree in onCreate, so it runs on every scroll change of
     * the outer ScrollView and moves linearImgContainer down by half the scroll offset.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollChangeListener =
            new ViewTreeObserver.OnScrollChangedListener() {

                @Override
                @SuppressLint("NewApi")
                public void onScrollChanged() {

                    @SuppressWarnings("unused") int xPosition = scrollContainer.getScrollX();
                    // Only the vertical offset drives the parallax.
                    int yPosition = scrollContainer.getScrollY();
                    float controltY = yPosition * SCROLL_MULTIPLIER;

                    // setTranslationY exists from Honeycomb on; older devices get the same offset
                    // from a TranslateAnimation instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        linearImgContainer.setTranslationY(controltY);
                    } else {
                        // Start and end are the same value, so nothing moves visibly; fillAfter
                        // keeps the view at that offset once the zero-length animation ends.
                        TranslateAnimation anim = new TranslateAnimation(0, 0, controltY, controltY);
                        anim.setFillAfter(true);

                        // Set the Animation duration else it uses default
                        // duration
                        anim.setDuration(0);
                        linearImgContainer.startAnimation(anim);

                    }
                }
            };

    /**
     * On Create method.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_playlist_detail, "");
        playerApplication = (MusicPlayerApplication)getApplicationContext();
        intent = getIntent();
        if (intent != null && intent.hasExtra("data")) {
            playlist = (Playlist)intent.getSerializableExtra("data");
            if (playlist != null) {
                titlePlaylist = playlist.getName();
                // The two built-in lists, "LastAddedSongs" and "RecentlyPlayedSong", keep the
                // Playlist from the intent and only get a localized title; that label is what
                // hides the more menu below. Every other name is reloaded from the database so its
                // songs and description are current.
                if (titlePlaylist.contentEquals("LastAddedSongs")) {
                    titlePlaylist = getString(R.string.lbl_last_added_songs);
                } else if (titlePlaylist.contentEquals("RecentlyPlayedSong")) {
                    titlePlaylist = getString(R.string.lbl_last_played_songs);
                } else {
                    playlist = mDataBase.getPlaylistByName(titlePlaylist);
                }
                // Ids and counters come from whichever Playlist object is current: the intent copy
                // for built-in lists, the database copy otherwise.
                songIdList = playlist.getSongIds();
                songCounter = playlist.getSongCounter();
                playlistSongs = Player.songs.getSongById(songIdList);
            }
        }
        if (intent != null && intent.hasExtra("imgList")) {
            artUriList = intent.getStringArrayListExtra("imgList");
        }
        initActionBar();

        frameLayoutMain = (FrameLayout)this.findViewById(R.id.frameLayoutMain);

        // The mini-player panel starts hidden; setSlidingPlayerLayout raises it once a Playing or
        // Paused state arrives.
        getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);

        rlImageContainer = (RelativeLayout)this.findViewById(R.id.rlImageContainer);
        imgView1 = (ImageView)this.findViewById(R.id.imgView1);
        imgView2 = (ImageView)this.findViewById(R.id.imgView2);
        imgView3 = (ImageView)this.findViewById(R.id.imgView3);
        imgView4 = (ImageView)this.findViewById(R.id.imgView4);
        ivHeader = (ImageView)this.findViewById(R.id.ivHeader);
        imgView11 = (ImageView)this.findViewById(R.id.imgView11);
        imgView22 = (ImageView)this.findViewById(R.id.imgView22);
        imgView33 = (ImageView)this.findViewById(R.id.imgView33);
        imgView44 = (ImageView)this.findViewById(R.id.imgView44);
        // The second image set starts with grey note placeholders.
        imgView11.setImageDrawable(getResources().getDrawable(R.drawable.ic_music_note_grey));
        imgView22.setImageDrawable(getResources().getDrawable(R.drawable.ic_music_note_grey));
        imgView33.setImageDrawable(getResources().getDrawable(R.drawable.ic_music_note_grey));
        imgView44.setImageDrawable(getResources().getDrawable(R.drawable.ic_music_note_grey));
        collabImages[0] = imgView1;
        collabImages[1] = imgView2;
        collabImages[2] = imgView3;
        collabImages[3] = imgView4;

        imgMoreOver = (ImageView)this.findViewById(R.id.imgMoreOver);
        // The rename/delete menu is offered only for user playlists. The test uses the localized
        // labels because titlePlaylist was already replaced above, and INVISIBLE keeps the icon's
        // space in the layout.
        if (!titlePlaylist.contentEquals(getString(R.string.lbl_last_added_songs))
                && !titlePlaylist.contentEquals(getString(R.string.lbl_last_played_songs))) {
            imgMoreOver.setVisibility(View.VISIBLE);
        } else {
            imgMoreOver.setVisibility(View.INVISIBLE);
        }
        imgMoreOver.setOnClickListener(this);
        imgPlaylistSubPic = (ImageView)this.findViewById(R.id.imgPlaylistSubPic);

        txtPlaylistTitle = (TextView)this.findViewById(R.id.txtPlaylistTitle);
        txtPlaylistTitle.setText(titlePlaylist);
        txtPlaylistSub = (TextView)this.findViewById(R.id.txtPlaylistSub);
        // A null or empty description falls back to the generic "my playlist" string.
        if (playlist.getDescription() != null && !playlist.getDescription().isEmpty()) {
            txtPlaylistSub.setText(playlist.getDescription());
        } else {
            txtPlaylistSub.setText(R.string.my_playlist);
        }
        txtSongCount = (TextView)this.findViewById(R.id.txtSongCount);
        // Picks the singular label for exactly one song; 0 or 3 songs use the plural, e.g. "3 "
        // followed by lbl_song_s.
        if (playlistSongs.size() == 1) {
            txtSongCount.setText(playlistSongs.size() + " " + getString(R.string.lbl_song));
        } else {
            txtSongCount.setText(playlistSongs.size() + " " + getString(R.string.lbl_song_s));
        }

        fab = (FloatingActionButton)this.findViewById(R.id.fab);
        fab.setOnClickListener(this);

        linearImgContainer = (LinearLayout)this.findViewById(R.id.linearImgContainer);

        scrollContainer = (ScrollView)this.findViewById(R.id.scrollContainer);
        // Drives the parallax header from the outer ScrollView.
        scrollContainer.getViewTreeObserver().addOnScrollChangedListener(scrollChangeListener);

        recList = (ObservableRecyclerView)findViewById(R.id.recList);
        recList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recList.setLayoutManager(llm);
        // This activity receives the list's scroll callbacks, and onScrollChanged uses them to
        // move the fab.
        recList.setScrollViewCallbacks(this);
        playListFeedAdapter = new PlaylistDetailFeedAdapter(playlistSongs, this, titlePlaylist);
        recList.setAdapter(playListFeedAdapter);
        // With no item animator, the full rebind after each drag move shows without change
        // animations.
        recList.setItemAnimator(null);

        // Rows can be dragged only by their imgDragHolder handle. The floating row is drawn at 40%
        // opacity on pink, and the list scrolls on its own when the drag nears an edge.
        DragSortRecycler dragSortRecycler = new DragSortRecycler();
        dragSortRecycler.setViewHandleId(R.id.imgDragHolder);
        dragSortRecycler.setFloatingAlpha(0.4f);
        dragSortRecycler.setFloatingBgColor(getResources().getColor(R.color.pink));
        dragSortRecycler.setAutoScrollSpeed(0.3f);
        dragSortRecycler.setAutoScrollWindow(0.1f);
        dragSortRecycler.setOnItemMovedListener(new DragSortRecycler.OnItemMovedListener() {
            @Override public void onItemMoved(int from, int to) {
                Log.d(TAG, "onItemMoved " + from + " to " + to);
                // The dragged song moves to "to" and the rows between move up or down one, so every
                // position from "from" to "to" gets a new song.
                Song fromDataItem = playlistSongs.get(from);
                Song toDataItem = playlistSongs.get(to);
                // Removing and then inserting shifts the rows in between: for A B C D with from 1
                // and to 3, removing B gives A C D, and inserting at 3 gives A C D B, so positions
                // 1 to 3 all change.
                playlistSongs.add(to, playlistSongs.remove(from));

                Log.d(TAG, "onItemMoved Before fromDataItemId ::" + fromDataItem.getId() + " toDataItem " + toDataItem.getId());

                Log.d(TAG, "onItemMoved playlist size" + playlistSongs.size());
                Log.d(TAG, "onItemMoved playlist size" + playlistSongs.size());

                // The database change is keyed by titlePlaylist and writes each moved row's new
                // position, two neighbours at a time. MainActivity.mIsPlaylistUpdated is true only
                // if every write succeeded.
                boolean updated = true;
                // For from 1 and to 3, i runs 1 and 2 and writes the pairs (1,2) and (2,3). The
                // call comes before && updated, so every pair is still written after an earlier
                // failure.
                for (int i = Math.min(from, to); i < Math.max(from, to); i++) {
                    Song songFrom = playlistSongs.get(i);
                    Song songTo = playlistSongs.get(i + 1);
                    updated = mDataBase.updateDragPlaylist(titlePlaylist, i, i + 1, songFrom.getId(), songTo.getId()) && updated;
                }
                MainActivity.mIsPlaylistUpdated = updated;
                // Rebinds every row so the adapter shows the new order held in playlistSongs.
                playListFeedAdapter.notifyDataSetChanged();

            }
        });
        // The drag start and stop callbacks only log.
        dragSortRecycler.setOnDragStateChangedListener(new DragSortRecycler.OnDragStateChangedListener() {
            @Override public void onDragStart() {
                Log.d(TAG, "Drag Start");
            }

            @Override public void onDragStop() {
                JSONArray postIds = new JSONArray();
                Log.d(TAG, "Drag Stop" + postIds);
            }
        });
        // The same DragSortRecycler is registered as an item decoration, a touch listener and the
        // scroll listener, so it can draw the floating row, catch drag gestures and follow
        // auto-scroll.
        recList.addItemDecoration(dragSortRecycler);
        recList.addOnItemTouchListener(dragSortRecycler);
        recList.setOnScrollListener(dragSortRecycler.getScrollListener());
        // Each touch on the list tells the outer ScrollView not to intercept, so drags reach the
        // list. Returning false lets the list handle the event as usual.
        recList.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                scrollContainer.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        // Fills the header covers by position. Each index taken from artUriList also picks the
        // song in playlistSongs and the slot in collabImages.
        if (artUriList != null && playlistSongs.size() != 0) {
            Log.i(TAG, "artUriList size = " + artUriList.size() + " playlistSongs size = " +
                    playlistSongs.size());
            for (int index = 0; index < artUriList.size(); index++) {
                // Audio songs with album art load the passed URI through Glide. Every other song
                // goes through ImageLoader keyed by its song id.
                if ("AUDIO".equals(playlistSongs.get(index).getMediaType()) && playlistSongs.get(index).getAlbumArtUri() != null) {
                    Glide.with(MusicPlayerApplication.getContext())
                            .load(Uri.parse(artUriList.get(index)))
                            .into(collabImages[index]);
                    // Only the Glide path makes its slot visible here.
                    collabImages[index].setVisibility(View.VISIBLE);
                }
                else{
                    long id = playlistSongs.get(index).getId();
                    // The slot is tagged with the song id before loading. The callback applies the
                    // bitmap only while the tag still matches, so a late result for a view tagged
                    // with another id is dropped.
                    collabImages [index].setTag(id);
                    ImageLoader.INSTANCE.displayBitmap(id, collabImages[index], new ImageCallBack() {
                        @Override
                        public void imageDownloadingFinished(Long id, Bitmap image, ImageView imageView) {
                            Long tag = (Long) imageView.getTag();
                            if(id.equals(tag)) {
                                imageView.setImageBitmap(image);
                            }
                        }
                    });
                }
            }
        }

        // The per-row height is 72 dp on API 21 and above and 73.4 dp below, converted to pixels
        // for the current screen.
        float ht_px;
        LinearLayout.LayoutParams layoutParamsRecList = (LinearLayout.LayoutParams)recList.getLayoutParams();
        if (Build.VERSION.SDK_INT < 21) {
            ht_px = TypedValue
                    .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 73.4f, getResources().getDisplayMetrics());
        } else {
            ht_px = TypedValue
                    .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72.0f, getResources().getDisplayMetrics());
        }
        // The list is given room for every row, so it does not scroll on its own inside the
        // ScrollView. For example, 10 songs at 72 dp with density 2.0 give 10 × 144 = 1440 px.
        layoutParamsRecList.height = (int)(playlistSongs.size() * ht_px);
        recList.setLayoutParams(layoutParamsRecList);

    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded player panel; only a later press leaves the activity.
        if(getSlidingUpPanelLayout().getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED){
            getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }else{
            super.onBackPressed();
        }
    }

    /**
     * Initialize action bar.
     */
    private void initActionBar() {
        // mActionBar and rlLayoutToolBar refer to the same toolbar container.
        mActionBar = rlLayoutToolBar = (RelativeLayout)findViewById(R.id.toolbar_actionbar);
        mToolbar = (Toolbar)rlLayoutToolBar.findViewById(R.id.mToolbar);
        txtToolBarTitle = (TextView)mToolbar.findViewById(R.id.toolbar_title);
        txtToolBarTitle.setVisibility(View.VISIBLE);
        txtToolBarTitle.setText(titlePlaylist);

        backButton = (Button)rlLayoutToolBar.findViewById(R.id.headerLeftBtn);
        Drawable imgBack = AppUtils.getDrawableResource(R.drawable.ic_action_back);
        backButton.setCompoundDrawablesWithIntrinsicBounds(imgBack, null, null, null);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        // Brought to the front so the back button is drawn above its toolbar siblings and gets
        // their taps.
        backButton.bringToFront();
    }

    @Override
    public void onClick(View v) {
        // Handles this activity's own controls; any other id goes to the base class handler.
        switch (v.getId()) {
        case R.id.imgMoreOver:
            showFilterPopup(imgMoreOver);
            break;
        case R.id.fab:
            // The play button starts playback from the first row, and only when the adapter has at
            // least one song.
            if (playListFeedAdapter != null && playListFeedAdapter.getFeedList().size() > 0) {
                playListFeedAdapter.startPlayingFeed(0);
            }
            break;
        case R.id.headerLeftBtn:
            finish();
            break;
        default:
            super.onClick(v);
            break;
        }
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // The fab is offset by the scroll position the list reports through its callbacks.
        fab.setTranslationY(scrollY);
    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
    }

    public ScrollView getScrollContainer() {
        return scrollContainer;
    }

    /**
     * Popup anchored to the more icon. Delete asks for confirmation, and edit opens the rename
     * dialog without an error mark.
     */
    private void showFilterPopup(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.playlist_menu_delete, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
                boolean handled;
                if (itemId == R.id.action_delete_playlist) {
                    showDeletePlaylistDialogView();
                    handled = true;
                } else if (itemId == R.id.action_edit_playlist) {
                    openEditPlaylistDialog(false);
                    handled = true;
                } else handled = false;
                return handled;
            }
        });
        popup.show();
    }

    /**
     * Method to show dialog that confirms deletion of the playlist.
     */
    private void showDeletePlaylistDialogView() {
        // The confirmation dialog can't be dismissed by tapping outside. Confirming deletes the
        // playlist named by titlePlaylist, stores the result in MainActivity.mIsPlaylistUpdated
        // and closes this screen, while Cancel only dismisses.
        View promptView = LayoutInflater.from(this).inflate(R.layout.delete_dialog_playlist, null);
        AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        alert.setCancelable(false);
        alert.setTitle(getResources().getString(R.string.lbl_delete_playlist));
        alert.setView(promptView);
        alert.setPositiveButton(getResources().getString(R.string.lbl_delete_text).toUpperCase(Locale.getDefault()),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        MainActivity.mIsPlaylistUpdated = mDataBase.deletePlaylist(titlePlaylist);
                        dialog.dismiss();
                        finish();
                    }
                });
        alert.setNegativeButton(getResources().getString(R.string.lbl_cancel).toUpperCase(Locale.getDefault()),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
        alert.show();
    }

    /**
     * Gets title playlist.
     *
     * @return the title playlist
     */
    public String getTitlePlaylist() {
        return titlePlaylist;
    }

    public TextView getTxtSongCount() {
        return txtSongCount;
    }

    /**
     * Shows the mini-player and reserves room for it below the content.
     */
    public void setSlidingPlayerLayout() {
        getDragView().setVisibility(View.VISIBLE);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)frameLayoutMain.getLayoutParams();
        float scale = getResources().getDisplayMetrics().density;
        // Converts the bottom player height from dp to pixels, rounding to nearest: a height of 60
        // at density 2.0 gives (int)(120.5) = 120.
        int dpAsPixels = (int)(AppConstants.BOTTOM_PLAYER_HEIGHT * scale + 0.5f);
        layoutParams.setMargins(0, 0, 0, dpAsPixels);
        frameLayoutMain.setLayoutParams(layoutParams);

        // The panel is raised only from HIDDEN, so an already expanded or collapsed panel keeps
        // its state.
        if (getSlidingUpPanelLayout().getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN) {
            getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    @Override
    public void onPlayerStateChange(MusicService.PlayerState s, Song song) {
        // A finishing activity skips the layout change, but the base class is still told about
        // every state.
        if (!this.isFinishing()) {
            if (s == MusicService.PlayerState.Playing || s == MusicService.PlayerState.Paused) {
                setSlidingPlayerLayout();
            }
        }
        super.onPlayerStateChange(s, song);
    }

    /**
     * The rename dialog is filled from the current playlist each time it opens. When the name is
     * left empty, a new dialog opens with an error on the name field. It is refilled from the
     * playlist, so any text entered in the old dialog is lost.
     */
    private void openEditPlaylistDialog(boolean isError) {
        View promptView = LayoutInflater.from(this).inflate(R.layout.dialog_new_playlist, null);
        AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        alert.setCancelable(false);
        alert.setTitle(getResources().getString(R.string.lbl_new_playlist));
        alert.setView(promptView);

        final EditText edtPlaylistName = (EditText)promptView.findViewById(R.id.edtPlaylistName);
        if (isError) {
            edtPlaylistName.setError(getResources().getString(R.string.lbl_name_required));
        }
        final EditText edtPlaylistDescription = (EditText)promptView.findViewById(R.id.edtPlaylistDescription);
        edtPlaylistName.requestFocus();
        edtPlaylistName.setText(playlist.getName());
        if (playlist.getDescription() != null) {
            edtPlaylistDescription.setText(playlist.getDescription());
        } else {
            edtPlaylistDescription.setText("");
        }
        alert.setPositiveButton(getResources().getString(R.string.lbl_edit_playlist).toUpperCase(Locale.getDefault()),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String newPlaylistName = edtPlaylistName.getText().toString();
                        String newPlaylistDesc = edtPlaylistDescription.getText().toString();

                        // An empty name reopens the dialog. A name of only spaces matches neither
                        // branch, so the dialog closes with nothing saved.
                        if (newPlaylistName.isEmpty()) {
                            openEditPlaylistDialog(true);
                        } else if (newPlaylistName != null && newPlaylistName.trim().length() > 0
                                && mDataBase != null) {
                            // The database row is found by the old name, so this write must run
                            // before updatePlaylist replaces playlist's name.
                            MainActivity.mIsPlaylistUpdated =
                                    mDataBase.updatePlaylistNameDescription(playlist.getName(), newPlaylistName, newPlaylistDesc);
                            updatePlaylist(newPlaylistName, newPlaylistDesc);

                            dialog.dismiss();
                        }
                    }
                });
        alert.setNegativeButton(getResources().getString(R.string.lbl_cancel).toUpperCase(Locale.getDefault()),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
        alert.show();
    }

    /**
     * Moves the new name and description into titlePlaylist, the title views and the Playlist
     * object. Later drag and delete writes then use the new key, and the next edit dialog is
     * filled with the new values.
     */
    public void updatePlaylist(String newPlaylistName, String newPlaylistDesc) {
        titlePlaylist = newPlaylistName;
        txtToolBarTitle.setText(newPlaylistName);
        txtPlaylistTitle.setText(newPlaylistName);
        txtPlaylistSub.setText(newPlaylistDesc);
        playlist.setName(newPlaylistName);
        playlist.setDescription(newPlaylistDesc);
    }

    /**
     * (non-Javadoc).
     *
     * @param menu the menu
     * @return true, if successful
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true so the menu built by the base class is shown.
        super.onCreateOptionsMenu(menu, false);
        return true;
    }

    /**
     * Change status bar color original.
     */
    @SuppressLint("NewApi")
    private void changeStatusBarColorOriginal() {
        // Lollipop and later only. Clearing the translucent flag and letting the window draw the
        // bar background allows a solid color, and -1 from the application means no status color
        // is set, so the default is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (playerApplication.getStatusColor() != -1) {
                window.setStatusBarColor(playerApplication.getStatusColor());
            } else {
                window.setStatusBarColor(getResources().getColor(R.color.default_status_color));
            }
        }
    }

    /**
     * Change status bar color translucent.
     */
    @SuppressLint("NewApi")
    private void changeStatusBarColorTranslucent() {
        // Lollipop and later only; gives the status bar a translucent black color the same way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.translucent_black));
        }
    }

    /**
     * On resume.
     */
    @SuppressLint("InlinedApi")
    @Override
    protected void onResume() {
        // Applies the fab color on every resume, so it follows the application's current theme
        // color.
        super.onResume();
        applyFABThemeColor();
    }

    @Override
    public MusicPlayerApplication getPlayerApplication() {
        return playerApplication;
    }

    /**
     * A theme color of -1 means none is set, so the default theme color is used. The ripple is
     * white in both cases.
     */
    private void applyFABThemeColor() {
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
}

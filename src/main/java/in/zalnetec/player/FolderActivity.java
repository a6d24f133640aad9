/*
 * Shows a browsable list of folders under external storage that hold audio known to MediaStore.
 * onCreate lists the storage root through AudioFilter, keeps only names whose MediaStore count is
 * non-zero, and hands them with the current directory to FolderAdapter. The activity and the
 * adapter share the current directory through getFile and setFile, and both fill the same list,
 * which onBackPressed rebuilds in place one level up before notifying the adapter. The activity
 * also serves as the adapter's Host, answering hasMediaFiles with the same count rule, and listens
 * to the music service so the mini player appears once playback starts.
 */
package in.zalnetec.player;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import in.zalnetec.player.datamodel.Song;
import in.zalnetec.player.folder.AudioFilter;
import in.zalnetec.player.folder.FolderAdapter;
import in.zalnetec.player.indexablerecyclerview.FastScroller;
import in.zalnetec.player.listener.OnPlayerStateChangeListener;
import in.zalnetec.player.listener.OnViewChangeListener;
import in.zalnetec.player.navigationdrawer.NavigationDrawerCallbacks;
import in.zalnetec.player.navigationdrawer.settings.SettingsActivity;
import in.zalnetec.player.notification.Player;
import in.zalnetec.player.service.MusicService;
import in.zalnetec.player.slidinguppanel.SlidingUpPanelLayout;
import in.zalnetec.player.util.AppConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FolderActivity extends AbstractActivity implements NavigationDrawerCallbacks, SlidingUpPanelLayout.PanelSlideListener, View.OnClickListener, OnPlayerStateChangeListener, FolderAdapter.Host {
    private RecyclerView recList;
    private Button backButton;
    /**
     * The same list instance is handed to the adapter, so clearing and refilling it followed by
     * notifyDataSetChanged is enough to update the screen.
     */
    private List<String> myList;
    /**
     * The directory on screen; the adapter moves it deeper through setFile, and onBackPressed
     * moves it up.
     */
    private File file;

    private FolderAdapter adapter;
    private OnViewChangeListener viewChangeListener;
    private LinearLayout linearLayoutMain;
    private MusicPlayerApplication playerApplication;

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.fragment_artist_view, "");
        playerApplication = (MusicPlayerApplication) getApplicationContext();
        linearLayoutMain = (LinearLayout) findViewById(R.id.linearLayoutMain);
        initActionBar();
        // Replaces the service's state listener with this activity, so player changes reach
        // onPlayerStateChange below.
        Player.musicService.setPlayerStateChangeListener(this);
        // Starts hidden; setSlidingPlayerLayout collapses it into view once the player reports
        // Playing or Paused.
        getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        recList = (RecyclerView) findViewById(R.id.cardList);
        recList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recList.setLayoutManager(llm);
        myList = new ArrayList<>();
        // Also the stop point for back navigation: backing out of this path closes the screen.
        root_sd = Environment.getExternalStorageDirectory().getAbsolutePath();
        file = new File(root_sd);
        // Ellipsizing at the start keeps the deepest folder name visible in a long path.
        getTxtActionBarTitle().setEllipsize(TextUtils.TruncateAt.START);
        getTxtActionBarTitle().setText(file.getAbsolutePath());
        File[] list = file.listFiles(new AudioFilter());
        Log.i("Size of list ", "" + list.length);
        // Only list folders that contain at least one indexed audio file
        for (int i = 0; i < list.length; i++) {
            String name = list[i].getName();
            int count = getAudioFileCount(list[i].getAbsolutePath());
            Log.i("Count : " + count, list[i].getAbsolutePath());
            if (count != 0) {
                myList.add(name);
            }
        }
        adapter = new FolderAdapter(this, viewChangeListener, myList, file, getTxtActionBarTitle());
        recList.setAdapter(adapter);
        FastScroller fastScroller = (FastScroller) findViewById(R.id.fastscroller);
        // The fast scroller is attached only when there is something to scroll; an empty list
        // hides it.
        if (adapter.getItemCount() != 0) fastScroller.setRecyclerView(recList);
        else {
            fastScroller.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @SuppressLint("NewApi")
    private void initActionBar() {
        backButton = (Button) getRlLayoutToolBar().findViewById(R.id.headerLeftBtn);
        Drawable imgBack;
        // API 21 and later take the theme-aware getDrawable overload; earlier releases use the
        // one-argument form.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            imgBack = getResources().getDrawable(R.drawable.ic_action_back);
        else
            imgBack = getResources().getDrawable(R.drawable.ic_action_back, null);
        backButton.setCompoundDrawablesWithIntrinsicBounds(imgBack, null, null, null);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        backButton.bringToFront();
    }

    /**
     * Counts MediaStore audio rows at dirPath or below it, subfolders included; "/sdcard/Music"
     * does not match "/sdcard/Music2/a.mp3".
     */
    public int getAudioFileCount(String dirPath) {
        // For "/sdcard/a_b" the arguments become "/sdcard/a_b" and "/sdcard/a\_b/%", so the
        // underscore matches only itself rather than any one character.
        String selection = MediaStore.Audio.AudioColumns.DATA + " = ? or " + MediaStore.Audio.AudioColumns.DATA + " like ? escape '\\'";
        String[] projection = {MediaStore.Audio.AudioColumns.DATA};
        // The path itself, or a prefix match below it with the path's own LIKE characters
        // escaped. Passing the path as a bound argument keeps it out of the SQL text.
        String[] selectionArgs = {dirPath, dirPath.replaceAll("[\\\\%_]", "\\\\$0") + "/%"};

        Cursor cu = getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection,
                selection,
                selectionArgs,
                null
        );
        // Only the number of matching rows is used; the cursor is closed before the count is
        // returned.
        int count = cu.getCount();
        cu.close();
        return count;
    }

    /**
     * An expanded player panel is collapsed first. Otherwise, at the storage root the screen
     * closes; below it, the directory moves to its parent, and the title, the adapter's directory
     * and the list are rebuilt by the same filter and count rule as onCreate.
     */
    @Override
    public void onBackPressed() {
        try {
            if (getSlidingUpPanelLayout().getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            } else {
                String parent = file.getParent();
                // Compares path text with the root string captured in onCreate, so a directory
                // equal to the root but spelled differently would not match.
                if (file.getPath().contentEquals(root_sd)) {
                    file = new File(root_sd);
                    adapter.setFile(file);
                    finish();
                } else if (parent != null) {
                    file = new File(parent);
                    getTxtActionBarTitle().setText(file.getAbsolutePath());
                    adapter.setFile(file);
                    File[] list = file.listFiles(new AudioFilter());
                    myList.clear();
                    // listFiles returns null for a directory that cannot be read; the guard then
                    // leaves the list empty.
                    for (int i = 0; list != null && i < list.length; i++) {

                        String name = list[i].getName();
                        int count = getAudioFileCount(list[i].getAbsolutePath());
                        Log.i("Count : " + count, list[i].getAbsolutePath());
                        if (count != 0) {
                            myList.add(name);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
        }
    }

    String root_sd;

    public File getFile() {
        return file;

    }

    /**
     * Only stores the directory; it does not reload the list or the title.
     */
    public void setFile(File file) {
        this.file = file;

    }

    /** The adapter's host is this activity itself. */
    @Override
    public FragmentActivity getActivity() {
        return this;
    }

    /** A folder or file the adapter opens is listed by the same rule as here: audio under it. */
    @Override
    public boolean hasMediaFiles(String path) {
        // Used by the adapter; a path counts as having media when MediaStore holds at least one
        // audio row at or below it.
        return getAudioFileCount(path) != 0;
    }

    @Override
    public void onPlayerStateChange(MusicService.PlayerState state, Song song) {
        if (!isFinishing()) {
            if (state == MusicService.PlayerState.Playing || state == MusicService.PlayerState.Paused)
                setSlidingPlayerLayout();
        }
        super.onPlayerStateChange(state, song);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.headerLeftBtn:
                // The header back button takes the same path as the system back key: up one
                // folder, or close at the root.
                onBackPressed();
                break;

            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // The drawer position indexes NavigationMenuItems in declaration order. LIBRARY returns by
        // closing this screen; SETTINGS opens settings in a new task and then closes this one.
        NavigationMenuItems navigationMenuItems = NavigationMenuItems.values()[position];
        switch (navigationMenuItems) {
            case LIBRARY:
                finish();
                break;
            case SETTINGS:
                Intent intentSettingsActivity = new Intent(this, SettingsActivity.class);
                intentSettingsActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intentSettingsActivity);
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Same steps as on the equalizer screen, but the bottom margin goes on the main list container
     * so the list is not covered by the mini player.
     */
    public void setSlidingPlayerLayout() {
        getDragView().setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) linearLayoutMain.getLayoutParams();
        final float scale = getResources().getDisplayMetrics().density;
        int _65dp = (int) (AppConstants.BOTTOM_PLAYER_HEIGHT * scale + 0.5f);
        layoutParams.setMargins(0, 0, 0, _65dp);
        linearLayoutMain.setLayoutParams(layoutParams);
        if (getSlidingUpPanelLayout().getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN) {
            getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    @Override
    public MusicPlayerApplication getPlayerApplication() {
        return playerApplication;
    }

    @Override
    protected void onDestroy() {
        // The adapter and the click listener are detached before the fields are dropped, so the
        // views no longer refer back to the adapter or this activity.
        if (recList != null) recList.setAdapter(null);
        recList = null;
        adapter = null;
        file = null;
        playerApplication = null;
        if (backButton != null) backButton.setOnClickListener(null);
        backButton = null;
        linearLayoutMain = null;
        super.onDestroy();
    }
}

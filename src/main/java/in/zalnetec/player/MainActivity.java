/*
 * Hosts the library screen: a pager of list fragments under a sliding tab strip, with a bottom
 * player panel that appears once playback starts. onCreate checks storage permissions and, when
 * both are granted, runs ScanSongTask, which scans songs off the UI thread and then builds the
 * pager and tabs; a RESCAN_SONGS broadcast repeats that scan. If the screen was opened with a data
 * Uri, the end of the scan hands its path to the music service through mPlayData. Player states,
 * page selection and theme-change events keep the panel, title and tab colors in step, and
 * onDestroy undoes the registrations made in onCreate.
 */
package in.zalnetec.player;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.zalnetec.player.adapters.PagerTabAdapter;
import in.zalnetec.player.adapters.artist.ArtistFragment;
import in.zalnetec.player.datamodel.Song;
import in.zalnetec.player.fragment.AlbumFragment;
import in.zalnetec.player.fragment.FolderFragment;
import in.zalnetec.player.fragment.GenreFragment;
import in.zalnetec.player.fragment.PlayListFragment;
import in.zalnetec.player.fragment.SongListFragment;
import in.zalnetec.player.fragment.VideoListFragment;
import in.zalnetec.player.listener.InvalidSettingsRegistrationException;
import in.zalnetec.player.listener.OnPlayerStateChangeListener;
import in.zalnetec.player.listener.OnSettingsChangedListener;
import in.zalnetec.player.navigationdrawer.NavigationDrawerCallbacks;
import in.zalnetec.player.navigationdrawer.settings.SettingsActivity;
import in.zalnetec.player.notification.Player;
import in.zalnetec.player.service.MusicService;
import in.zalnetec.player.slidinguppanel.SlidingUpPanelLayout;
import in.zalnetec.player.slidingview.SlidingTabLayout;
import in.zalnetec.player.slidingview.SlidingTabStrip;
import in.zalnetec.player.util.AppConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AbstractActivity implements
		NavigationDrawerCallbacks, SlidingUpPanelLayout.PanelSlideListener, View.OnClickListener,
		OnPlayerStateChangeListener, ViewPager.OnPageChangeListener,
		OnSettingsChangedListener {

	private SlidingTabLayout mSlidingTabLayout;
	private String[] mStrArrTabs;
	private MusicPlayerApplication mPlayerApplication;
	private LinearLayout mLinearLayoutMain;
	public static boolean mIsPlaylistUpdated = false;
	/**
	 * Data Uri of the launching intent; only its path is used, and it stays non-null until that
	 * path has been handed to the service.
	 */
	private Uri mData  ;
	private static final String TAG = MainActivity.class.getSimpleName();

	@SuppressLint({ "MissingSuperCall", "MissingSuperCall" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Read the launching Uri now. ScanSongTask plays its path once the pager is set up and the
		// service exists, then clears it so it plays only once.
		mData  = getIntent().getData();
		// The layout id goes to the base class here, so the view lookups below come after this
		// call.
		super.onCreate(savedInstanceState, R.layout.activity_home,
				getString(R.string.lbl_library));

		initActionBar();
		mPlayerApplication = (MusicPlayerApplication) getApplicationContext();

		mLinearLayoutMain = (LinearLayout) findViewById(R.id.linearLayoutMain);
		mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.slidingTabs);

		// Every tab label starts with the unselected color; onPageSelected later turns the
		// selected one white.
		mSlidingTabLayout.setTextColor(getResources().getColor(
				R.color.tab_strip_main_unselected_font_color));

		mSlidingTabLayout.setOnPageChangeListener(this);
		Player.initialize(this);
		
		mStrArrTabs = getResources().getStringArray(R.array.tabs);

		// Hidden until a Playing or Paused state reaches onPlayerStateChange, which reveals it
		// through setSlidingPlayerLayout.
		getSlidingUpPanelLayout().setPanelState(
				SlidingUpPanelLayout.PanelState.HIDDEN);

		// Makes settingsChanged receive theme changes; onDestroy removes this registration.
		mPlayerApplication.setSettingsChangedListener(this);

		// Registered on the application context and unregistered in onDestroy, so a RESCAN_SONGS
		// broadcast reruns the scan while this screen exists.
		IntentFilter rescanFilter = new IntentFilter(
				"in.zalnetec.player.RESCAN_SONGS");
		MusicPlayerApplication.getContext().registerReceiver(
				mScanSongsReceiver, rescanFilter);

		 if(!mIsPermissionRequested)
		 {
			 mIsPermissionRequested = true;
			 requestPermissionns();
		 }
	}
	
	private void scanSongs() {
		ScanSongTask scanSongTask = new ScanSongTask();
		scanSongTask.execute();
	}
	
	private void requestPermissionns()
	{
		final String permission_read = "android.permission.READ_EXTERNAL_STORAGE";
		final String permission_write = "android.permission.WRITE_EXTERNAL_STORAGE";
		int hasReadStoragePermission = ContextCompat.checkSelfPermission(this,
				permission_read);
		int hasWriteStoragePermission = ContextCompat.checkSelfPermission(this,
				permission_write);
		List<String> permissions = new ArrayList<>();

		if (hasReadStoragePermission != PackageManager.PERMISSION_GRANTED) {
			permissions.add(permission_read);
		}
		if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
			permissions.add(permission_write);
		}
		// If any permission is missing, the missing ones are requested with REQUEST_STORAGE and no
		// scan starts here. The scan starts directly only when both are already granted.
		if (!permissions.isEmpty()) {
			String[] params = permissions.toArray(new String[permissions.size()]);
			ActivityCompat.requestPermissions(this, params,
					REQUEST_STORAGE);
		} else {
			scanSongs();
		}
	}
	

	@Override
	protected void onResume() {
		super.onResume();

		// Records index 1 as the selected drawer item each time the screen returns to the
		// foreground.
		MusicPlayerApplication.setNavigationDrawerSelectedItemPref(1);
		// Reapplied on every resume, so a color stored while another screen was open is shown.
		applySlidingTabThemeColor();
	}

	/**
	 * Applies theme to tab strips.
	 */
	private void applySlidingTabThemeColor() {
		// -1 is what the preference returns when no theme color was saved, so that case falls back
		// to the default color resource; getThemeColor rereads the preference on each call.
		if (mPlayerApplication.getThemeColor() != -1) {
			mSlidingTabLayout.setBackgroundColor(mPlayerApplication
					.getThemeColor());
		} else {
			mSlidingTabLayout.setBackgroundColor(getResources().getColor(
					R.color.default_theme_color));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// initActionBar sets this header button up as the settings button; every other id goes to
		// the base class.
		case R.id.headerLeftBtn:
			Intent intentSettingsActivity = new Intent(this, SettingsActivity.class);
			startActivity(intentSettingsActivity);
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start; Player.musicService can still be null afterwards, which
		// ScanSongTask and mPlayData check for.
		Player.startMusicService(getApplicationContext());
	}

	@Override
	public void onPlayerStateChange(MusicService.PlayerState state, Song song) {

		// Only Playing and Paused reveal the bottom player, and the isFinishing check leaves a
		// closing screen's views untouched; the base class then handles every state.
		if (!isFinishing()
				&& (state == MusicService.PlayerState.Playing || state == MusicService.PlayerState.Paused)) {
			setSlidingPlayerLayout();
		}
		super.onPlayerStateChange(state, song);
	}
	
	@Override
	public void onBackPressed() {
		Fragment fragment = getCurrentFragment();
		// Back first collapses an expanded player panel. Otherwise the list tabs close the screen,
		// the folder tab closes it only when its own onBackPressed returns true, and with no pager
		// or fragment the screen closes; a fragment whose view is null leaves back with no effect.
		if (getSlidingUpPanelLayout().getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED)
		{
			getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
		}
		else if(fragment != null)
		{
			if (fragment.getView() != null)
			{
				if (fragment instanceof AlbumFragment
						|| fragment instanceof ArtistFragment
						|| fragment instanceof GenreFragment
						|| fragment instanceof SongListFragment
						|| fragment instanceof PlayListFragment
						|| fragment instanceof VideoListFragment)
				{
					finish();
				}
				else if(fragment instanceof FolderFragment)
				{
					// A false result keeps the screen open.
					boolean onBackPressed = ((FolderFragment) fragment).onBackPressed();
					
					if (onBackPressed) {
						finish(); 
					}
				}
			}
		}
		
		else
		{
			finish();
		}
	}

	private Fragment getCurrentFragment()
	{
		// Looks the fragment up by a tag built from the pager id and current position, e.g.
		// "android:switcher:<id>:2" for the third tab; returns null until ScanSongTask has
		// assigned pager.
		return pager == null ? null : getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + pager.getCurrentItem());
	}
	
	public void setSlidingPlayerLayout() {
		// Shows the drag handle and gives the main content a bottom margin equal to the player
		// height turned from dp into px, with +0.5f rounding before the int cast: a height of 60
		// at density 1.5 gives 90.5, so 90 px.
		getDragView().setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mLinearLayoutMain
				.getLayoutParams();
		float density = getResources().getDisplayMetrics().density;
		params.setMargins(0, 0, 0, (int) (AppConstants.BOTTOM_PLAYER_HEIGHT * density + 0.5f));
		mLinearLayoutMain.setLayoutParams(params);

		// Only a hidden panel is moved to collapsed, so an expanded panel stays expanded.
		if (getSlidingUpPanelLayout().getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN)
			getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

	}

	/**
	 * Assigned in ScanSongTask.onPostExecute; null until the first scan finishes.
	 */
	private ViewPager pager;

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {

		// Walks every child of the tab layout as a strip and every label inside it, coloring the
		// label whose index equals position white and the rest with the unselected color.
		for (int i = 0; i < mSlidingTabLayout.getChildCount(); i++) {
			SlidingTabStrip tab = ((SlidingTabStrip) mSlidingTabLayout
					.getChildAt(i));

			for (int j = 0; j < tab.getChildCount(); j++) {

				TextView tv = (TextView) tab.getChildAt(j);
				if (j == position) {
					tv.setTextColor(getResources().getColor(R.color.white));

				} else {
					tv.setTextColor(getResources().getColor(
							R.color.tab_strip_main_unselected_font_color));
				}

			}
		}
		// Uses pager, which ScanSongTask assigns before linking it to the tab layout that reports
		// page changes.
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(
				"android:switcher:" + R.id.pager + ":" + pager.getCurrentItem());

		// Non-folder tabs show the library title; the folder tab shows the absolute path of its
		// current file and keeps the old title when that file is null.
		if (fragment != null && !(fragment instanceof FolderFragment))
			getTxtActionBarTitle().setText(getString(R.string.lbl_library));
		else if (fragment != null && fragment instanceof FolderFragment) {
			File file = ((FolderFragment) fragment).getFile();
			if (file != null)
				getTxtActionBarTitle().setText(file.getAbsolutePath());
		}
		// The playlist tab refreshes each time it is selected.
		if (fragment != null && fragment instanceof PlayListFragment) {
			PlayListFragment plFragment = ((PlayListFragment) fragment);
			plFragment.updatePlaylist();
		} else if (fragment != null && fragment instanceof SongListFragment) {
		}
	}
	
	@Override
	public void settingsChanged(String action) {
		// Only the theme-change action is acted on; every other action is ignored.
		if (action.equals("in.zalnetec.player.THEME_CHANGED"))
			applySlidingTabThemeColor();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu, true);
		return true;
	}

	@Override
	public void onNavigationDrawerItemSelected(int position) {
		Log.i(AbstractActivity.class.getSimpleName(), "Position " + position);
		// position indexes NavigationMenuItems in declaration order, so the drawer order has to
		// match it, and a position past the last constant throws ArrayIndexOutOfBoundsException.
		// Only FOLDER and SETTINGS start a screen.
		NavigationMenuItems whichMemuItem = NavigationMenuItems.values()[position];
		
		switch (whichMemuItem) {
		case FOLDER:
			Intent intentFolderActivity = new Intent(this, FolderActivity.class);
			startActivity(intentFolderActivity);
			break;

		case SETTINGS:
			Intent intentSettingsActivity = new Intent(this, SettingsActivity.class);
			startActivity(intentSettingsActivity);
			break;

		default:
			break;
		}
	}

	@Override
	public SlidingUpPanelLayout getSlidingUpPanelLayout() {
		return super.getSlidingUpPanelLayout();
	}
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void initActionBar() {
		// Turns the toolbar's left header button into the settings button: scaled up on Lollipop
		// and later, left margin zeroed, settings icon drawn on its right, and clicks sent to
		// onClick.
		RelativeLayout.LayoutParams layoutParamsLeft = null;

		Button backButton = (Button) getRlLayoutToolBar().findViewById(
				R.id.headerLeftBtn);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			backButton.setScaleX(1.3f);
			backButton.setScaleY(1.3f);
		}
		layoutParamsLeft = (RelativeLayout.LayoutParams) backButton
				.getLayoutParams();
		layoutParamsLeft.leftMargin = 0;

		Drawable imgBack;
		// The getDrawable overload that takes a theme exists only from API 21, so older versions
		// use the one-argument form.
		if (Build.VERSION.SDK_INT < 21) {
			imgBack = getResources().getDrawable(R.drawable.ic_settings_white_24dp);
		} else {
			imgBack = getResources().getDrawable(R.drawable.ic_settings_white_24dp, null);
		}

		backButton.setCompoundDrawablesWithIntrinsicBounds(null, null, imgBack,
				null);

		backButton.setVisibility(View.VISIBLE);
		backButton.setLayoutParams(layoutParamsLeft);
		backButton.setOnClickListener(this);
		// Moves the button to the end of its parent's children so it is drawn above its siblings.
		backButton.bringToFront();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Detaches the listener so the tab layout no longer calls into this activity.
		if (mSlidingTabLayout != null)
			mSlidingTabLayout.setOnPageChangeListener(null);

		mSlidingTabLayout = null;
		mStrArrTabs = null;
		mStrArrTabs = null;

		// Unregistering a receiver that is not registered throws IllegalArgumentException, which
		// is only logged here.
		try {
			MusicPlayerApplication.getContext().unregisterReceiver(
					mScanSongsReceiver);
		} catch (Exception e) {
			Log.d(TAG, "ScanSongsReceiver was not registerd");
		}

		if (mPlayerApplication != null) {
			try {
				// Throws when the registry is non-empty but lacks this listener; that case is
				// ignored.
				mPlayerApplication.removeSettingsChangedListener(this);
			} catch (InvalidSettingsRegistrationException e) {
			}
		}
		mData = null;

	}

	BroadcastReceiver mScanSongsReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// The check matches the filter from onCreate; a null or empty action is ignored.
			if (action != null && !action.isEmpty()
					&& action.equals("in.zalnetec.player.RESCAN_SONGS")) {
				scanSongs();
			}
		}
	};

	/**
	 * Starts false for each new instance and is set in onCreate just before the permission
	 * request.
	 */
	private boolean mIsPermissionRequested = false;
	
	/**
	 * Plays the file another app opened this screen with, once the service that onStart started
	 * exists: the scan can end before the service is created, and this then looks again every
	 * 100 ms. onDestroy clears mData, which ends it.
	 */
	private final Runnable mPlayData = new Runnable() {
		@Override
		public void run() {
			if (mData == null) {
				return;
			}
			if (Player.musicService == null) {
				pager.postDelayed(this, 100);
				return;
			}
			// Registered before playSong so the resulting Playing state reaches
			// onPlayerStateChange and reveals the bottom player.
			Player.musicService.setPlayerStateChangeListener(MainActivity.this);
			Player.musicService.playSong(mData.getPath());
			mData = null;
		}
	};

	/**
	 * Scans on a background thread, then builds the tab pager on the UI thread. Exceptions in
	 * either step are logged and go no further, so a failed scan leaves nowPlayingList unchanged.
	 */
	class ScanSongTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {

			try {
					
				// Scans the external volume with mDataBase, a field this class inherits.
				Player.songs.scanSongs(MainActivity.this,
						"external", mDataBase);
		
				// The library becomes the queue, as a list of its own, only while no song is
				// loaded: a queue that plays stays when the screen is created again or rescans.
				if (Player.musicService == null || Player.musicService.currentSong == null)
					Player.nowPlayingList = Player.songs.getSongs();
			} catch (Exception e) {
				Log.e(TAG, "song scan failed", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			try {
				
				// Skipped when the service does not exist yet.
				if (Player.musicService != null) {
					Player.musicService
							.setPlayerStateChangeListener(MainActivity.this);
				}

				// The pager and tabs are created only here, after the scan, so the screen has no
				// tabs until the first scan ends.
				PagerTabAdapter pagerTabAdapter = new PagerTabAdapter(
						getSupportFragmentManager(), mStrArrTabs,
						MainActivity.this);
				

				pager = (ViewPager) findViewById(R.id.pager);
				pager.setAdapter(pagerTabAdapter);
				mSlidingTabLayout.setViewPager(pager);
			
				// The first attempt runs here on the UI thread; mPlayData reposts itself on the
				// pager while the service is missing.
				if(mData != null)
				{
					Log.i("Intent Path",mData.getPath());
					mPlayData.run();
				}
				
			} catch (Exception e) {
				Log.e(TAG, "tabs or the opened file failed", e);
			}
		}
	}

}

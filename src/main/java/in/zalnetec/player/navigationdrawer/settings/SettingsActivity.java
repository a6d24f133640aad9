/*
 * Hosts the settings fragment inside the shared AbstractActivity frame, with a back button in the
 * custom toolbar and the search box hidden. The sliding player panel starts hidden. It is shown,
 * together with a bottom margin on the main layout, once the player reports Playing or Paused.
 * Back first collapses an expanded panel before it closes the screen. Drawer choices either close
 * the screen or swap to the folder screen.
 */
package in.zalnetec.player.navigationdrawer.settings;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.zalnetec.player.AbstractActivity;
import in.zalnetec.player.FolderActivity;
import in.zalnetec.player.R;
import in.zalnetec.player.datamodel.Song;
import in.zalnetec.player.listener.OnPlayerStateChangeListener;
import in.zalnetec.player.navigationdrawer.NavigationDrawerCallbacks;
import in.zalnetec.player.service.MusicService;
import in.zalnetec.player.slidinguppanel.SlidingUpPanelLayout;
import in.zalnetec.player.util.AppConstants;

public class SettingsActivity extends AbstractActivity implements View.OnClickListener, OnPlayerStateChangeListener, NavigationDrawerCallbacks {
	protected static final String	TAG							= SettingsActivity.class.getName();
	private static final String		LOG_TAG						= SettingsActivity.class.getSimpleName();
	
	private MenuItem				action_search;
	
	/* Custom Action Bar */
	private RelativeLayout			rlLayoutToolBar;
	private Button					backButton;
	private TextView				txtToolBarTitle;
	
	private Toolbar					mToolbar;
	
	/*
	 * Keeping reference to linear layout as same needs to be changed according
	 * to bottom bar
	 */
	protected LinearLayout			linearLayoutMain;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_settings, getString(R.string.action_settings));
		
		/*
		 * We need within activity toolbar so intializing it
		 */
		initActionBar();
		
		linearLayoutMain = (LinearLayout) findViewById(R.id.linearLayoutMain);
		this.getSearchBox().setVisibility(View.INVISIBLE);
		// The panel stays hidden until playback is reported, at which point setSlidingPlayerLayout
		// raises it to COLLAPSED.
		this.getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
		
		FragmentManager mFragmentManager = getFragmentManager();
		FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
		// The fragment receives this activity through its constructor, and replace swaps out
		// whatever currently sits in mainContent.
		SettingsFragment preferenceSettingsFragment = new SettingsFragment(SettingsActivity.this);
		mFragmentTransaction.replace(R.id.mainContent, preferenceSettingsFragment);
		mFragmentTransaction.commit();
	}
	
	@SuppressLint ("NewApi")
	private void initActionBar() {
		rlLayoutToolBar = (RelativeLayout) findViewById(R.id.toolbar_actionbar);
		backButton = (Button) rlLayoutToolBar.findViewById(R.id.headerLeftBtn);
		Drawable imgBack;
		// The getDrawable overload that takes a theme exists only from API 21, so older devices
		// use the one-argument form. The NewApi suppression covers the newer branch.
		if (android.os.Build.VERSION.SDK_INT < 21)
			imgBack = getResources().getDrawable(R.drawable.ic_action_back);
		else
			imgBack = getResources().getDrawable(R.drawable.ic_action_back, null);
		backButton.setCompoundDrawablesWithIntrinsicBounds(imgBack, null, null, null);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		// This raises the button above its siblings in the toolbar layout so they cannot cover it.
		backButton.bringToFront();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.headerLeftBtn:
				onBackPressed();
				break;
			
			default:
				// Any other click goes to AbstractActivity's handler.
				super.onClick(v);
				break;
		}
	}
	
	@Override
	public void onNavigationDrawerItemSelected(int position) {
		Log.i(AbstractActivity.class.getSimpleName(), "Position " + position);
		// The drawer position indexes the enum values directly, so the drawer order must match the
		// enum order. A position out of range throws ArrayIndexOutOfBoundsException.
		AbstractActivity.NavigationMenuItems whichMemuItem = AbstractActivity.NavigationMenuItems.values()[position];
		
		switch (whichMemuItem) {
			case LIBRARY:
				// LIBRARY only finishes, which returns to the activity beneath this one in the
				// task.
				finish();
				break;
			case FOLDER:
				Intent intentFolderActivity = new Intent(SettingsActivity.this, FolderActivity.class);
				startActivity(intentFolderActivity);
				finish();
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onPlayerStateChange(MusicService.PlayerState state, Song song) {
		// Layout changes are skipped while the activity is finishing, but the base class still
		// receives every event.
		if (!isFinishing()) {
			if (state == MusicService.PlayerState.Playing || state == MusicService.PlayerState.Paused) {
				setSlidingPlayerLayout();
			}
		}
		
		super.onPlayerStateChange(state, song);
	}
	
	public void setSlidingPlayerLayout() {
		getDragView().setVisibility(View.VISIBLE);
		
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) linearLayoutMain.getLayoutParams();
		// Get the screen's density scale
		final float scale = getResources().getDisplayMetrics().density;
		
		// Convert the dps to pixels, based on density scale
		int marginBottom = (int) (AppConstants.BOTTOM_PLAYER_HEIGHT * scale + 0.5f);
		layoutParams.setMargins(0, 0, 0, marginBottom);
		linearLayoutMain.setLayoutParams(layoutParams);
		
		// Only a hidden panel is raised, so an expanded panel stays open through later state
		// changes.
		if (getSlidingUpPanelLayout().getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN) {
			getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
		}
	}
	
	@Override
	public void onBackPressed() {
		// When the panel is expanded, Back collapses it instead of leaving, so a second press is
		// needed to close the screen.
		if (getSlidingUpPanelLayout().getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
			getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
		} else {
			finish();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true makes the menu set up by the base class display.
		super.onCreateOptionsMenu(menu, false);
		return true;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}

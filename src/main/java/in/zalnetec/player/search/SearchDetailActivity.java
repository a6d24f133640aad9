/*
 * Shows one full search result list, picked by which extra key SearchActivity put in the starting
 * intent. Artists and albums appear in a two-column grid, and otherwise songs appear in a vertical
 * list. The lists come from the application object that SearchActivity fills and clears on
 * finishing, so this screen depends on SearchActivity still holding them. Back handling, the
 * toolbar back button and the mini player panel behave as on SearchActivity.
 */
package in.zalnetec.player.search;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.zalnetec.player.AbstractActivity;
import in.zalnetec.player.MusicPlayerApplication;
import in.zalnetec.player.R;
import in.zalnetec.player.adapters.SongAdapter;
import in.zalnetec.player.adapters.artist.ArtistAdapter;
import in.zalnetec.player.datamodel.AlbumInfo;
import in.zalnetec.player.datamodel.Song;
import in.zalnetec.player.listener.OnPlayerStateChangeListener;
import in.zalnetec.player.observablescrollview.ObservableRecyclerView;
import in.zalnetec.player.service.MusicService;
import in.zalnetec.player.slidinguppanel.SlidingUpPanelLayout;
import in.zalnetec.player.util.AppConstants;
import in.zalnetec.player.util.AppUtils;

import java.util.ArrayList;

public class SearchDetailActivity extends AbstractActivity implements
		View.OnClickListener, OnPlayerStateChangeListener {

	/**
	 * Source of the shared result lists; this class only reads them and never clears them.
	 */
	private MusicPlayerApplication playerApplication;

	protected LinearLayout linearLayoutMain;
	private TextView txtToolBarTitle;
	private Button backButton;

	private ArrayList<AlbumInfo> albumsSearched;
	private ArrayList<AlbumInfo> artistsSearched;
	private ArrayList<Song> songsSearched;

	private ObservableRecyclerView searchDetailList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_search_detail, "");

		playerApplication = (MusicPlayerApplication) getApplicationContext();
		linearLayoutMain = (LinearLayout) findViewById(R.id.linearLayoutMain);
		// The panel starts hidden until playback is playing or paused.
		getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);

		initActionBar();

		searchDetailList = (ObservableRecyclerView) findViewById(R.id.searchDetailList);

		// All three lists are read, though only the one matching the intent extra is shown.
		songsSearched = playerApplication.getSongsSearched();
		albumsSearched = playerApplication.getAlbumsSearched();
		artistsSearched = playerApplication.getArtistsSearched();

		// The artist key is checked first, then the album key; any other intent, including one
		// with neither key, shows songs.
		if (getIntent().hasExtra("search_artist")) {
			txtToolBarTitle.setText(getString(R.string.tab_artists));

			searchDetailList.setHasFixedSize(true);
			// Two columns, matching the grids on SearchActivity.
			searchDetailList.setLayoutManager(new GridLayoutManager(this, 2));
			ArtistAdapter adapter = new ArtistAdapter(artistsSearched, this);
			searchDetailList.setAdapter(adapter);

		} else if (getIntent().hasExtra("search_album")) {
			txtToolBarTitle.setText(getString(R.string.tab_album));

			searchDetailList.setHasFixedSize(true);
			searchDetailList.setLayoutManager(new GridLayoutManager(this, 2));
			ArtistAdapter adapter = new ArtistAdapter(albumsSearched, this);
			searchDetailList.setAdapter(adapter);

		} else {
			txtToolBarTitle.setText(getString(R.string.tab_songs));

			searchDetailList.setHasFixedSize(true);
			LinearLayoutManager llmSongsList = new LinearLayoutManager(this);
			llmSongsList.setOrientation(LinearLayoutManager.VERTICAL);
			// Songs get a vertical list, one row per song, like the song section on
			// SearchActivity.
			searchDetailList.setLayoutManager(llmSongsList);
			SongAdapter adapter = new SongAdapter(songsSearched, this);
			searchDetailList.setAdapter(adapter);
		}
	}

	/**
	 * Sets up the toolbar title and a back button that onClick handles by finishing this screen.
	 */
	private void initActionBar() {
		txtToolBarTitle = (TextView) getToolbar().findViewById(
				R.id.toolbar_title);
		txtToolBarTitle.setVisibility(View.VISIBLE);

		backButton = (Button) getRlLayoutToolBar().findViewById(
				R.id.headerLeftBtn);
		Drawable imgBack = AppUtils
				.getDrawableResource(R.drawable.ic_action_back);
		backButton.setCompoundDrawablesWithIntrinsicBounds(imgBack, null, null,
				null);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		backButton.bringToFront();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.headerLeftBtn:
			finish();
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Collapses an expanded player panel before letting the screen close.
		if (getSlidingUpPanelLayout().getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
			getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
		} else {
			finish();
		}
	}

	/**
	 * Unlike SearchActivity, pausing here leaves the shared lists in place, so SearchActivity
	 * still finds them when the user returns to it.
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu, false);
		return true;
	}

	@Override
	public void onPlayerStateChange(MusicService.PlayerState state, Song currentPlayingSong) {
		// Reveals the player only for playing or paused states while not finishing; the base class
		// always gets the event.
		if (!isFinishing()
				&& (state == MusicService.PlayerState.Playing || state == MusicService.PlayerState.Paused)) {
			setSlidingPlayerLayout();
		}
		super.onPlayerStateChange(state, currentPlayingSong);
	}

	public void setSlidingPlayerLayout() {
		getDragView().setVisibility(View.VISIBLE);

		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) linearLayoutMain
				.getLayoutParams();

		float density = getResources().getDisplayMetrics().density;
		// Converts dp to pixels, rounding by adding 0.5 before truncation.
		int marginBottom = (int) (AppConstants.BOTTOM_PLAYER_HEIGHT * density + 0.5f);
		layoutParams.setMargins(0, 0, 0, marginBottom);
		linearLayoutMain.setLayoutParams(layoutParams);

		if (getSlidingUpPanelLayout().getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN) {
			getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}

/*
 * Shows search results held on the application object in three sections (artists, albums and
 * songs), each showing at most four entries with a button that counts the rest. onCreate reads the
 * three lists and hides any empty section. It trims longer lists to a four-item copy and sets each
 * list's height by hand. The load-more buttons open SearchDetailActivity, which reads the same
 * shared lists, so onPause clears them only once this activity is finishing. A mini player panel
 * appears when playback is playing or paused.
 */
package in.zalnetec.player.search;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.util.TypedValue;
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

public class SearchActivity extends AbstractActivity implements
		View.OnClickListener, OnPlayerStateChangeListener {

	/**
	 * Application object that holds the search result lists and the theme color this screen and
	 * SearchDetailActivity both read.
	 */
	private MusicPlayerApplication playerApplication;

	/**
	 * Root content layout; setSlidingPlayerLayout gives it a bottom margin so the collapsed player
	 * does not cover it.
	 */
	protected LinearLayout linearLayoutMain;
	private TextView txtToolBarTitle;
	private Button backButton;
	private String searchTerm;

	private Button btnLoadMoreArtists;
	private Button btnLoadMoreAlbums;
	private Button btnLoadMoreSongs;
	private LinearLayout linearArtistHeader;
	private LinearLayout linearAlbumHeader;
	private LinearLayout linearSongsHeader;

	private ArrayList<AlbumInfo> albumsSearched;
	private ArrayList<AlbumInfo> artistsSearched;
	private ArrayList<Song> songsSearched;
	/**
	 * Four-item copies of the result lists, created only when a list has more than four entries;
	 * they stay null otherwise, which the artist and album height checks rely on.
	 */
	private ArrayList<AlbumInfo> albumsSearchedTemp;
	private ArrayList<AlbumInfo> artistsSearchedTemp;
	private ArrayList<Song> songsSearchedTemp;

	private ObservableRecyclerView artistList;
	private ObservableRecyclerView albumsList;
	private ObservableRecyclerView songsList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_search, "");

		playerApplication = (MusicPlayerApplication) getApplicationContext();
		linearLayoutMain = (LinearLayout) findViewById(R.id.linearLayoutMain);
		// The player panel starts hidden and is raised by setSlidingPlayerLayout once playback is
		// playing or paused.
		getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);

		// Must run before the search term is read, since it looks up txtToolBarTitle.
		initActionBar();

		linearArtistHeader = (LinearLayout) findViewById(R.id.linearArtistHeader);
		btnLoadMoreArtists = (Button) findViewById(R.id.btnLoadMoreArtists);
		btnLoadMoreArtists.setOnClickListener(this);
		artistList = (ObservableRecyclerView) findViewById(R.id.artistList);
		artistList.setHasFixedSize(true);
		// Two-column grid; the row-count height rules below assume this column count.
		artistList.setLayoutManager(new GridLayoutManager(this, 2));

		linearAlbumHeader = (LinearLayout) findViewById(R.id.linearAlbumHeader);
		btnLoadMoreAlbums = (Button) findViewById(R.id.btnLoadMoreAlbums);
		btnLoadMoreAlbums.setOnClickListener(this);
		albumsList = (ObservableRecyclerView) findViewById(R.id.albumsList);
		albumsList.setHasFixedSize(true);
		albumsList.setLayoutManager(new GridLayoutManager(this, 2));

		linearSongsHeader = (LinearLayout) findViewById(R.id.linearSongsHeader);
		btnLoadMoreSongs = (Button) findViewById(R.id.btnLoadMoreSongs);
		btnLoadMoreSongs.setOnClickListener(this);
		songsList = (ObservableRecyclerView) findViewById(R.id.songsList);
		songsList.setHasFixedSize(true);
		LinearLayoutManager llmSongsList = new LinearLayoutManager(this);
		llmSongsList.setOrientation(LinearLayoutManager.VERTICAL);
		songsList.setLayoutManager(llmSongsList);

		SongAdapter adapter;
		ArtistAdapter gridAdapter;
		// Number of entries beyond the first four, or -1 when a section needs no load-more button;
		// reset before each section because all three share it.
		int loadMoreItems = -1;

		if (getIntent().hasExtra("search_string")) {
			searchTerm = getIntent().getStringExtra("search_string");
			txtToolBarTitle.setText(searchTerm);
		}

		songsSearched = playerApplication.getSongsSearched();
		albumsSearched = playerApplication.getAlbumsSearched();
		artistsSearched = playerApplication.getArtistsSearched();

		if (artistsSearched.size() == 0) {
			linearArtistHeader.setVisibility(View.GONE);
			artistList.setVisibility(View.GONE);
		} else {
			// if artistsSearched.size > 4, show load more.
			loadMoreItems = -1;
			// Example: 7 artists give loadMoreItems 3, and the button reads 3 followed by the more
			// string.
			if (artistsSearched.size() > 4) {
				loadMoreItems = artistsSearched.size() - 4;
				btnLoadMoreArtists.setText(loadMoreItems + " "
						+ getString(R.string.more));
			} else {
				// INVISIBLE rather than GONE keeps the button's space in the header row.
				btnLoadMoreArtists.setVisibility(View.INVISIBLE);
			}

			if (loadMoreItems != -1) {
				artistsSearchedTemp = new ArrayList<AlbumInfo>();
				for (int i = 0; i < 4; i++) {
					AlbumInfo albumInfo = artistsSearched.get(i);
					artistsSearchedTemp.add(albumInfo);
				}
				gridAdapter = new ArtistAdapter(artistsSearchedTemp, this);
			} else {
				gridAdapter = new ArtistAdapter(artistsSearched, this);
			}
			artistList.setAdapter(gridAdapter);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) artistList
					.getLayoutParams();

			// One grid row is taken as 185dp, converted to pixels for the current display.
			float ht_px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					185f, getResources().getDisplayMetrics());

			// Height is two rows when three or four items show in the two-column grid, and one row
			// otherwise. For example, 3 artists with no copy give 2 * 185dp, 7 artists show the
			// four-item copy and also get 2 rows, and 1 or 2 artists get 1 row. The inner check
			// reads the copy only when loadMoreItems is set, so a null copy is never dereferenced.
			if (artistsSearchedTemp == null && artistsSearched.size() > 2) {
				layoutParams.height = (int) (2 * ht_px);
			} else {
				if ((loadMoreItems != -1 && artistsSearchedTemp.size() > 2)) {
					layoutParams.height = (int) (2 * ht_px);
				} else {
					layoutParams.height = (int) (1 * ht_px);
				}
			}

			artistList.setLayoutParams(layoutParams);
		}

		if (albumsSearched.size() == 0) {
			linearAlbumHeader.setVisibility(View.GONE);
			albumsList.setVisibility(View.GONE);
		} else {
			// if albumsSearched.size > 4, show load more.
			loadMoreItems = -1;
			if (albumsSearched.size() > 4) {
				loadMoreItems = albumsSearched.size() - 4;
				btnLoadMoreAlbums.setText(loadMoreItems + " "
						+ getString(R.string.more));
			} else {
				btnLoadMoreAlbums.setVisibility(View.INVISIBLE);
			}

			if (loadMoreItems != -1) {
				albumsSearchedTemp = new ArrayList<AlbumInfo>();
				for (int i = 0; i < 4; i++) {
					AlbumInfo albumInfo = albumsSearched.get(i);
					albumsSearchedTemp.add(albumInfo);
				}
				gridAdapter = new ArtistAdapter(albumsSearchedTemp, this);
			} else {
				gridAdapter = new ArtistAdapter(albumsSearched, this);
			}
			albumsList.setAdapter(gridAdapter);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) albumsList
					.getLayoutParams();

			float ht_px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					185f, getResources().getDisplayMetrics());

			// Same row rule as the artist grid: 3 or more visible albums get 2 rows, 1 or 2 get 1.
			if (albumsSearchedTemp == null && albumsSearched.size() > 2) {
				layoutParams.height = (int) (2 * ht_px);
			} else {
				if ((loadMoreItems != -1 && albumsSearchedTemp.size() > 2)) {
					layoutParams.height = (int) (2 * ht_px);
				} else {
					layoutParams.height = (int) (1 * ht_px);
				}
			}

			albumsList.setLayoutParams(layoutParams);
		}

		if (songsSearched.size() == 0) {
			linearSongsHeader.setVisibility(View.GONE);
			songsList.setVisibility(View.GONE);
		} else {
			// if songsSearched.size > 4, show load more.
			loadMoreItems = -1;
			if (songsSearched.size() > 4) {
				loadMoreItems = songsSearched.size() - 4;
				btnLoadMoreSongs.setText(loadMoreItems + " "
						+ getString(R.string.more));
			} else {
				btnLoadMoreSongs.setVisibility(View.INVISIBLE);
			}

			if (loadMoreItems != -1) {
				songsSearchedTemp = new ArrayList<Song>();
				for (int i = 0; i < 4; i++) {
					Song song = songsSearched.get(i);
					songsSearchedTemp.add(song);
				}
				adapter = new SongAdapter(songsSearchedTemp, this);
			} else {
				adapter = new SongAdapter(songsSearched, this);
			}
			songsList.setAdapter(adapter);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) songsList
					.getLayoutParams();

			// Each song row counts as 68dp, so the list height is rows times that: 3 songs give
			// 204dp, and more than 4 songs give the four-row height of 272dp.
			float ht_px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					68f, getResources().getDisplayMetrics());

			if (loadMoreItems != -1) {
				layoutParams.height = (int) (songsSearchedTemp.size() * ht_px);
			} else {
				layoutParams.height = (int) (songsSearched.size() * ht_px);
			}
			songsList.setLayoutParams(layoutParams);
		}
	}

	/**
	 * Looks up the toolbar title and turns the toolbar's left button into a back button handled by
	 * onClick; bringToFront raises it above its sibling views in the toolbar layout.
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
		// Each load-more button starts SearchDetailActivity with its own extra key; the detail
		// screen picks its list by which key is present and never reads the value.
		switch (v.getId()) {
		case R.id.btnLoadMoreArtists:
			Intent intentArtist = new Intent(this, SearchDetailActivity.class);
			intentArtist.putExtra("search_artist", getString(R.string.tab_artists));
			startActivity(intentArtist);
			break;
		case R.id.btnLoadMoreAlbums:
			Intent intentAlbum = new Intent(this, SearchDetailActivity.class);
			intentAlbum.putExtra("search_album", getString(R.string.tab_albums));
			startActivity(intentAlbum);
			break;
		case R.id.btnLoadMoreSongs:
			Intent intentSong = new Intent(this, SearchDetailActivity.class);
			intentSong.putExtra("search_song", getString(R.string.tab_songs));
			startActivity(intentSong);
			break;
		case R.id.headerLeftBtn:
			finish();
			break;
		default:
			// Any other id goes to AbstractActivity's click handler.
			super.onClick(v);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back first collapses an expanded player panel and only closes the screen when the panel
		// is not expanded.
		if (getSlidingUpPanelLayout().getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
			getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
		} else {
			finish();
		}
	}

	@Override
	protected void onPause() {
		// The lists are cleared only when leaving for good; pausing to open SearchDetailActivity
		// keeps them, since that screen reads the same lists.
		if (isFinishing()) {
			playerApplication.setAlbumsSearched(null);
			playerApplication.setArtistsSearched(null);
			playerApplication.setSongsSearched(null);
		}

		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu, false);
		return true;
	}

	@Override
	public void onPlayerStateChange(MusicService.PlayerState state, Song currentPlayingSong) {
		// Only the playing or paused states reveal the player, and only while the activity is not
		// finishing; the base class is notified in every case.
		if (!isFinishing()
				&& (state == MusicService.PlayerState.Playing || state == MusicService.PlayerState.Paused)) {
			setSlidingPlayerLayout();
		}
		super.onPlayerStateChange(state, currentPlayingSong);
	}

	/**
	 * Shows the drag handle and reserves room at the bottom. It raises a hidden panel to collapsed
	 * and leaves a collapsed or expanded panel as it is.
	 */
	public void setSlidingPlayerLayout() {
		getDragView().setVisibility(View.VISIBLE);

		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) linearLayoutMain
				.getLayoutParams();

		float density = getResources().getDisplayMetrics().density;
		// Converts the player height from dp to pixels, rounding by adding 0.5 before truncation;
		// for example, 50 at density 1.5 gives 75.5, truncated to 75.
		int marginBottom = (int) (AppConstants.BOTTOM_PLAYER_HEIGHT * density + 0.5f);
		layoutParams.setMargins(0, 0, 0, marginBottom);
		linearLayoutMain.setLayoutParams(layoutParams);

		if (getSlidingUpPanelLayout().getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN) {
			getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
		}
	}

	private void applyLoadMoreThemeColor() {
		// -1 marks that no theme color is set, in which case the default theme color resource is
		// used.
		if (playerApplication.getThemeColor() != -1) {
			btnLoadMoreArtists.setBackgroundColor(playerApplication.getThemeColor());
			btnLoadMoreAlbums.setBackgroundColor(playerApplication.getThemeColor());
			btnLoadMoreSongs.setBackgroundColor(playerApplication.getThemeColor());
		} else {
			btnLoadMoreArtists.setBackgroundColor(getResources().getColor(
					R.color.default_theme_color));
			btnLoadMoreAlbums.setBackgroundColor(getResources().getColor(
					R.color.default_theme_color));
			btnLoadMoreSongs.setBackgroundColor(getResources().getColor(
					R.color.default_theme_color));
		}
	}

	@Override
	protected void onResume() {
		// Runs on every resume, so a theme color changed on another screen is applied on return.
		applyLoadMoreThemeColor();
		super.onResume();
	}

}

/*
 * Supplies the two pages of a genre detail screen, titled from the albums and songs string
 * resources. Each page is a GenresDetailListFragment built with the activity, genre string and
 * header picture. Every created fragment is recorded by position, readable through
 * getScrollTabHolders. It gets the scroll listener only if setTabHolderScrollingContent ran before
 * the page was created.
 */
package in.zalnetec.player.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.SparseArrayCompat;

import in.zalnetec.player.ArtistDetailActivity;
import in.zalnetec.player.R;
import in.zalnetec.player.enums.DetailMenuItems;
import in.zalnetec.player.fragment.GenresDetailListFragment;
import in.zalnetec.player.parallax.KenBurnsSupportView;
import in.zalnetec.player.parallax.ScrollTabHolder;
import in.zalnetec.player.parallax.ScrollTabHolderFragment;

public class GenresPagerAdapter extends FragmentPagerAdapter {
	private final String[] TITLES;
	/**
	 * Keyed by page position; put replaces the earlier entry when a page is recreated.
	 */
	private SparseArrayCompat<ScrollTabHolder> mScrollTabHolders;
	private ScrollTabHolder mListener;
	private ArtistDetailActivity profileActivity;
	private String genres;
	KenBurnsSupportView mHeaderPicture;

	public GenresPagerAdapter(FragmentManager fm,
			ArtistDetailActivity profileActivity, String genres, KenBurnsSupportView mHeaderPicture) {
		super(fm);
		mScrollTabHolders = new SparseArrayCompat<ScrollTabHolder>();

		this.profileActivity = profileActivity;
		this.genres = genres;
		this.mHeaderPicture = mHeaderPicture;
		// Two titles make getCount return 2, so only positions 0 and 1 are requested.
		TITLES = new String[] { profileActivity.getResources().getString(R.string.tab_albums), profileActivity.getResources().getString(R.string.tab_songs) };
	}

	/**
	 * Reaches only fragments created after this call.
	 */
	public void setTabHolderScrollingContent(ScrollTabHolder listener) {
		mListener = listener;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return TITLES[position];
	}

	@Override
	public int getCount() {
		return TITLES.length;
	}

	private void setScrollTabHolder(int position, ScrollTabHolderFragment fragment) {
		mScrollTabHolders.put(position,  fragment);
		if (mListener != null) {
			fragment.setScrollTabHolder(mListener);
		}
	}

	@Override
	public Fragment getItem(int position) {
		// Position is used as the enum ordinal, so page 0 gets the first declared DetailMenuItems
		// constant; TITLES must follow that order.
		DetailMenuItems whichMemuItem = DetailMenuItems.values()[position];
		GenresDetailListFragment fragment;
		switch(whichMemuItem) {
			case ALBUMS:
				fragment = new GenresDetailListFragment(position, profileActivity, whichMemuItem, genres, mHeaderPicture);
				setScrollTabHolder(position, fragment);
				break;
			case SONGS:
				fragment = new GenresDetailListFragment(position, profileActivity, whichMemuItem, genres, mHeaderPicture);
				setScrollTabHolder(position, fragment);
				break;
			default:
				fragment = null;
		}
		return fragment;
	}

	public SparseArrayCompat<ScrollTabHolder> getScrollTabHolders() {
		return mScrollTabHolders;
	}
}

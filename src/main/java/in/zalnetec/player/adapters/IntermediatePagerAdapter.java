/*
 * Provides the two pages of a detail pager, with titles read from the albums and songs string
 * resources. getItem turns each position into a DetailMenuItems constant by ordinal and builds an
 * IntermediateListFragment for the given artist. It records each new fragment in a map keyed by
 * position. The current scroll listener is attached only when a fragment is created, so
 * setTabHolderScrollingContent should be called before the pager asks for pages.
 */
package in.zalnetec.player.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.SparseArrayCompat;

import in.zalnetec.player.AbstractActivity;
import in.zalnetec.player.R;
import in.zalnetec.player.enums.DetailMenuItems;
import in.zalnetec.player.fragment.IntermediateListFragment;
import in.zalnetec.player.parallax.ScrollTabHolder;
import in.zalnetec.player.parallax.ScrollTabHolderFragment;

public class IntermediatePagerAdapter extends FragmentPagerAdapter {

	private AbstractActivity profileActivity;
	private String artistName;
	
    /**
     * The order here must follow the DetailMenuItems ordinals, because getItem looks up
     * values()[position] for the same index.
     */
    private final String[] TITLES  ;
    private ScrollTabHolder mListener;
    /**
     * Keyed by page position. The map gains an entry only when getItem builds a fragment, not when
     * an existing one is reused.
     */
    private SparseArrayCompat<ScrollTabHolder> mScrollTabHolders = new SparseArrayCompat<>();;

    public IntermediatePagerAdapter(FragmentManager fm, AbstractActivity profileActivity, String artistName) {
        super(fm);
        this.profileActivity = profileActivity;
        this.artistName = artistName;
        TITLES = new String[]{profileActivity.getResources().getString(R.string.tab_albums), profileActivity.getResources().getString(R.string.tab_songs)};
    }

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

    private void setScrollTabHolder(int position, ScrollTabHolderFragment fragment)
    {
        mScrollTabHolders.put(position, fragment);
        // A fragment created while no listener is set keeps none, since a later setter call does
        // not reach stored fragments.
        if (mListener != null)
        {
            fragment.setScrollTabHolder(mListener);
        }
    }

	@Override
    public Fragment getItem(int position) {
		// The pager position doubles as the enum ordinal, so position 1 selects values()[1].
		DetailMenuItems whichMemuItem = DetailMenuItems.values()[position];
		
		IntermediateListFragment fragment;
		switch (whichMemuItem) {
		case ALBUMS:
			fragment = new IntermediateListFragment(position, profileActivity, whichMemuItem, artistName);
			setScrollTabHolder(position, fragment);
			break;
			
		case SONGS:
			fragment = new IntermediateListFragment(position, profileActivity, whichMemuItem, artistName);
			setScrollTabHolder(position, fragment);
			break;

		default:
			fragment = null;
			break;
		}
		
		return fragment;
    }

    /**
     * Returns the field itself, so callers see entries added later.
     */
    public SparseArrayCompat<ScrollTabHolder> getScrollTabHolders() {
        return mScrollTabHolders;
    }

}

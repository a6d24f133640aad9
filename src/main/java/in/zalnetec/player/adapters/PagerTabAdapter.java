/*
 * Builds the home-screen pager. getPageTitle and getCount read the caller's titles array, and
 * getItem maps each position to a HomeMenuItems constant by ordinal, then creates that section's
 * fragment. Most fragments receive the position and activity, but the folder page takes neither.
 */
package in.zalnetec.player.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import in.zalnetec.player.AbstractActivity;
import in.zalnetec.player.adapters.artist.ArtistFragment;
import in.zalnetec.player.enums.HomeMenuItems;
import in.zalnetec.player.fragment.AlbumFragment;
import in.zalnetec.player.fragment.FolderFragment;
import in.zalnetec.player.fragment.GenreFragment;
import in.zalnetec.player.fragment.PlayListFragment;
import in.zalnetec.player.fragment.SongListFragment;
import in.zalnetec.player.fragment.VideoListFragment;

public class PagerTabAdapter extends FragmentPagerAdapter {

	/**
	 * Its length sets the page count, so it must not be longer than the HomeMenuItems constants or
	 * values()[position] throws. Entry i should name the constant with ordinal i.
	 */
	String[] titles;
	Fragment page;
	FragmentManager fm;
	AbstractActivity mainActivity;

	public PagerTabAdapter(FragmentManager fm, String[] titles, AbstractActivity mainActivity) {
		super(fm);
		this.titles = titles;
		this.fm = fm;
		this.mainActivity = mainActivity;
	}

    @Override
    public Fragment getItem(int position) {
    	// The ordinal mapping means that reordering the enum changes which fragment each tab
    	// shows.
    	HomeMenuItems whichMemuItem = HomeMenuItems.values()[position];
    	
    	Fragment fragment;
		switch (whichMemuItem) {
			case ALBUM:
	    		fragment = AlbumFragment.newInstance(mainActivity, position, false);
				break;
				
			case ARTISITS:
				fragment = new ArtistFragment(position, mainActivity);
				break;
				
			case GENRES:
				fragment = new GenreFragment(position, mainActivity);
				break;
				
			case SONGS:
				fragment = new SongListFragment(position, mainActivity);
				break;
				
			case PLAYLIST:
				fragment = PlayListFragment.newInstance(mainActivity, position);
				break;
				
			case VIDEO:
				fragment = new VideoListFragment(position, mainActivity);
				break;
				
			case FOLDER:
				// This is created without a position or activity, unlike the other sections.
				fragment = new FolderFragment();
				break;
			default:
				fragment = null;
				break;
			}
    	
    	return fragment;
    }
        
    @Override
	public CharSequence getPageTitle(int position)
	{
		return titles[position];
	}
    
    @Override
	public int getCount()
	{		
		return titles.length;
	}
}

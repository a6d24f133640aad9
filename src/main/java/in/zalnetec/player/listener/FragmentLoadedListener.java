package in.zalnetec.player.listener;

import android.support.v4.app.Fragment;

/*
 * Implement by the class to which fragment will return value
 */
public interface FragmentLoadedListener {
	/**
	 * Receives the fragment once it has loaded, typed as the v4 support Fragment.
	 */
	public void onFragmentLoaded(Fragment fragment);
}

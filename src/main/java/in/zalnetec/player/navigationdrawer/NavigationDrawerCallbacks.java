package in.zalnetec.player.navigationdrawer;

/**
 * Callbacks interface that all activities using this fragment must implement.
 */
public interface NavigationDrawerCallbacks {
	/**
	 * position is an index into the drawer menu items.
	 */
	public void onNavigationDrawerItemSelected(int position);
}

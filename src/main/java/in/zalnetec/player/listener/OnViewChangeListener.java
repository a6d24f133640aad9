/*
 * A contract for switching fragments, reporting whether a page is visible and running searches
 * with either a plain query or extra flags.
 */
package in.zalnetec.player.listener;

public interface OnViewChangeListener {
	public void changeFragment(String choice);

	public boolean isPageVisible();

	public void search(String searchQuery, String querySearch, boolean isSearchPressed);

	public void search(String searchQuery);

	public void changeFragment(Object selectedSong, String operation, boolean shuffle);
}

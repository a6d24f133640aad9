/*
 * Hosts the playlist list as a child fragment. onCreate makes the child manager and the list
 * fragment, onResume attaches that list into R.id.replacecontent of the album layout, and
 * onDestroy drops both references. updatePlaylist forwards a refresh to the list, while the
 * OnViewChangeListener callbacks do nothing.
 */
package in.zalnetec.player.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.zalnetec.player.AbstractActivity;
import in.zalnetec.player.R;
import in.zalnetec.player.listener.OnViewChangeListener;

/**
 * Playlist page container. It shows the playlist list in its child slot, as AlbumFragment does
 * with the album list.
 */
public class PlayListFragment extends Fragment implements OnViewChangeListener {

    private static final String ARG_POSITION = "position";
    public FragmentManager fm;
    public PlayListListFragment playListListFragment;

    public PlayListFragment() {
    }

    /**
     * Stores the page position in the arguments bundle, which the framework keeps when it
     * recreates the fragment.
     */
    public static PlayListFragment newInstance(final AbstractActivity context, int position) {
        PlayListFragment f = new PlayListFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The child manager scopes the list fragment to this fragment, so the list's lifecycle
        // follows this page.
        fm = getChildFragmentManager();
        playListListFragment = PlayListListFragment.getInstance(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_album, container, false);
    }

    @Override
    public void onResume() {
        // The list is added once; later resumes find it by its tag.
        if (fm != null && fm.findFragmentByTag(PlayListListFragment.class.getSimpleName()) == null) {
            fm.beginTransaction().add(R.id.replacecontent, playListListFragment, PlayListListFragment.class.getSimpleName()).commit();
        }
        super.onResume();
    }

    /**
     * Called by MainActivity each time the playlist tab is selected.
     */
    public void updatePlaylist() {
        // The field is null before onCreate and after onDestroy, and the call then does nothing.
        if (playListListFragment != null) {
            playListListFragment.updatePlayist();
        }
    }

    @Override
    public void changeFragment(String choice) {
    }

    @Override
    public void changeFragment(Object data, String listType, boolean isInPlaylist) {
    }

    @Override
    public boolean isPageVisible() {
        // Reports the page as hidden whatever its state; the change and search callbacks around it
        // are empty.
        return false;
    }

    @Override
    public void search(String searchString) {
    }

    @Override
    public void search(String searchString, String searchType, boolean isInPlaylist) {
    }

    @Override
    public void onDestroy() {
        // With fm cleared, a later onResume on this instance skips adding the list, and
        // updatePlaylist does nothing.
        fm = null;
        playListListFragment = null;
        super.onDestroy();
    }
}

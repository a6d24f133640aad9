/*
 * Hosts album browsing in a child-fragment container. It shows an AlbumListFragment first and,
 * when told an album was picked, swaps in an AlbumDetailFragment on the back stack. It hands
 * itself to the list as the OnViewChangeListener, so the list's selection reaches
 * changeFragment(String). newInstance stores the position and playlist flag in the arguments.
 * onCreate reads the flag and builds the list fragment, and onResume adds that fragment only when
 * the child manager holds none.
 */
package in.zalnetec.player.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.zalnetec.player.AbstractActivity;
import in.zalnetec.player.R;
import in.zalnetec.player.listener.OnViewChangeListener;

import java.lang.reflect.Field;
import java.util.List;

public class AlbumFragment extends Fragment implements OnViewChangeListener {

    /**
     * Key under which newInstance stores the page position in the arguments.
     */
    private static final String ARG_POSITION = "position";
    private AlbumDetailFragment detail;
    public FragmentTransaction transaction;
    public FragmentManager fm;
    public AlbumListFragment albumListFragment;
    public OnViewChangeListener viewChangeListener;
    public String type;
    public static final String LIST_TYPE = "type";
    /**
     * Read from the arguments in onCreate and passed on to the list fragment.
     */
    public boolean isInPlaylist = false;

    // preference manager
    private SharedPreferences preferences = null;
    private SharedPreferences.Editor editor = null;

    public AlbumFragment() {
    }

    /**
     * Position and playlist flag go into the arguments, so a fragment the system rebuilds reads
     * them back the same way.
     */
    public static AlbumFragment newInstance(final AbstractActivity context, int position, boolean isInPlaylist) {
        AlbumFragment f = new AlbumFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        b.putBoolean("ISINPLAYLIST", isInPlaylist);
        f.setArguments(b);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The child manager keeps the list and the detail screens inside this fragment's
        // replacecontent container, with a back stack of its own.
        fm = getChildFragmentManager();
        isInPlaylist = getArguments().getBoolean("ISINPLAYLIST");
        viewChangeListener = this;
        // The list gets this fragment as its listener, which is how an album pick comes back to
        // changeFragment.
        albumListFragment = AlbumListFragment.getInstance(viewChangeListener, isInPlaylist);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_album, container, false);
    }
    @Override
    public void onResume() {
        if (fm != null) {
            // The list is added only while getFragments gives null, which the code takes to mean
            // no child fragment yet. Once one exists, later resumes skip the add, so the list is
            // not stacked twice.
            List<Fragment> framents = fm.getFragments();
            if (framents == null) {
                fm.beginTransaction().add(R.id.replacecontent, albumListFragment, AlbumListFragment.class.getSimpleName()).commit();
            }
        }
        super.onResume();
    }
    @Override
    public void changeFragment(String albumName) {
        // The detail screen gets the same listener the list uses.
        detail = AlbumDetailFragment.getInstance(albumName, viewChangeListener);
        transaction = fm.beginTransaction();
        // Recorded on the back stack, so a back press pops the detail and brings the list back
        // into the container.
        transaction.addToBackStack(null);
        // Replace removes whatever the container holds, the list or an earlier detail.
        transaction.replace(R.id.replacecontent, detail, AlbumDetailFragment.class.getSimpleName());
        transaction.commit();
    }
    @Override
    public void changeFragment(Object data, String listType, boolean isInPlaylist) {
    }

    @Override
    public boolean isPageVisible() {
        // Always reports the page as not visible.
        return false;
    }

    @Override
    public void search(String searchString) {

    }

    @Override
    public void search(String searchString, String searchType, boolean isInPlaylist) {

    }

    // need to reset the child manager field
    @Override
    public void onDetach() {
        // Sets the support Fragment's private mChildFragmentManager field to null through
        // reflection. A missing field or blocked access is rethrown as a RuntimeException.
        super.onDetach();
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onDestroy() {
        // Drops every reference the fragment holds before the base class finishes destruction.
        fm = null;
        transaction = null;
        viewChangeListener = null;
        albumListFragment = null;
        type = null;
        detail = null;
        preferences = null;
        editor = null;
        super.onDestroy();
    }
}

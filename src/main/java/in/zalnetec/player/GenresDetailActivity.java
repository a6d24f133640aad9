package in.zalnetec.player;

/**
 * Genre detail host named by IntermediateListFragment. Genres open in ArtistDetailActivity, and
 * nothing starts this screen.
 */
public class GenresDetailActivity extends AbstractActivity {

    /**
     * Height of the tool bar that IntermediateListFragment adds to the header offset.
     */
    public int getActionBarHeight() {
        return getRlLayoutToolBar().getHeight();
    }
}

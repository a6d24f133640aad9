package in.zalnetec.player;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.zalnetec.player.adapters.GenresPagerAdapter;
import in.zalnetec.player.adapters.IntermediatePagerAdapter;
import in.zalnetec.player.datamodel.Song;
import in.zalnetec.player.observablescrollview.ObservableRecyclerView;
import in.zalnetec.player.parallax.KenBurnsSupportView;
import in.zalnetec.player.parallax.ScrollTabHolder;
import in.zalnetec.player.service.MusicService;
import in.zalnetec.player.slidinguppanel.SlidingUpPanelLayout;
import in.zalnetec.player.slidingview.SlidingTabLayout;
import in.zalnetec.player.slidingview.SlidingTabStrip;
import in.zalnetec.player.util.AppConstants;
import in.zalnetec.player.util.AppUtils;

/**
 * Artist or genre detail: Albums and Songs tabs under a picture header. With the "artistName" extra
 * the pages come from IntermediatePagerAdapter, with the "genres" extra from GenresPagerAdapter.
 * Each page's list starts with a placeholder row as high as the header, which lies over the pager
 * and moves up as the page scrolls.
 */
public class ArtistDetailActivity extends AbstractActivity implements ScrollTabHolder,
        ViewPager.OnPageChangeListener {

    private LinearLayout mLinearLayoutMain;
    private SlidingTabLayout mSlidingTabLayout;
    private ViewPager mViewPager;
    private KenBurnsSupportView mHeaderPicture;
    private int mHeaderHeight;
    private SparseArrayCompat<ScrollTabHolder> mScrollTabHolders;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String artistName = getIntent().getStringExtra("artistName");
        String genres = getIntent().getStringExtra("genres");
        // No page is restored: the pager adapters build the pages with this screen, its header
        // picture and its scroll listener, which a page the system rebuilds through its empty
        // constructor lacks; the pager builds them anew instead.
        super.onCreate(null, R.layout.activity_home, genres != null ? genres : artistName);
        initActionBar();
        getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);

        mLinearLayoutMain = (LinearLayout) findViewById(R.id.linearLayoutMain);
        mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.slidingTabs);
        mSlidingTabLayout.setTextColor(getResources().getColor(R.color.tab_strip_main_unselected_font_color));
        mSlidingTabLayout.setOnPageChangeListener(this);
        mViewPager = (ViewPager) findViewById(R.id.pager);

        // The header picture is laid over the top of the pager, as high as the lists' placeholder row.
        mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.detail_header_height);
        mHeaderPicture = new KenBurnsSupportView(this);
        FrameLayout pagerFrame = new FrameLayout(this);
        mLinearLayoutMain.removeView(mViewPager);
        pagerFrame.addView(mViewPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pagerFrame.addView(mHeaderPicture, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeaderHeight));
        mLinearLayoutMain.addView(pagerFrame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        // The scroll listener must be set before the pager asks for its pages.
        if (genres != null) {
            GenresPagerAdapter adapter = new GenresPagerAdapter(getSupportFragmentManager(), this, genres, mHeaderPicture);
            adapter.setTabHolderScrollingContent(this);
            mScrollTabHolders = adapter.getScrollTabHolders();
            mViewPager.setAdapter(adapter);
        } else {
            setHeaderPicture(getIntent().getStringExtra("albumArtUri"));
            IntermediatePagerAdapter adapter = new IntermediatePagerAdapter(getSupportFragmentManager(), this, artistName);
            adapter.setTabHolderScrollingContent(this);
            mScrollTabHolders = adapter.getScrollTabHolders();
            mViewPager.setAdapter(adapter);
        }
        mSlidingTabLayout.setViewPager(mViewPager);
    }

    /**
     * Shows the artist's art in the header, or the note placeholder when there is none.
     */
    private void setHeaderPicture(String albumArtUri) {
        Bitmap bitmap;
        try {
            bitmap = AppUtils.loadArtWorkForNotification(this, Uri.parse(albumArtUri), 200, 200);
        } catch (Exception e) {
            bitmap = AppUtils.decodeSampledBitmapFromResource(getResources(), R.drawable.ic_music_note_grey, 200, 200);
        }
        mHeaderPicture.setBitmaps(bitmap, bitmap);
    }

    private void initActionBar() {
        Button backButton = (Button) getRlLayoutToolBar().findViewById(R.id.headerLeftBtn);
        Drawable imgBack = AppUtils.getDrawableResource(R.drawable.ic_action_back);
        backButton.setCompoundDrawablesWithIntrinsicBounds(imgBack, null, null, null);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        backButton.bringToFront();
    }

    /**
     * Height of the tool bar, which the list pages add to the header offset from API 21.
     */
    public int getActionBarHeight() {
        return getRlLayoutToolBar().getHeight();
    }

    @Override
    public void onScroll(ObservableRecyclerView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {
        // Only the shown page moves the header: along with the placeholder row, until it is gone.
        if (mViewPager.getCurrentItem() == pagePosition) {
            View first = view.getChildAt(0);
            int top = (firstVisibleItem == 0 && first != null) ? first.getTop() : -mHeaderHeight;
            mHeaderPicture.setTranslationY(Math.max(top, -mHeaderHeight));
        }
    }

    @Override
    public void adjustScroll(int scrollHeight) {
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < mSlidingTabLayout.getChildCount(); i++) {
            SlidingTabStrip tab = (SlidingTabStrip) mSlidingTabLayout.getChildAt(i);
            for (int j = 0; j < tab.getChildCount(); j++) {
                ((TextView) tab.getChildAt(j)).setTextColor(getResources().getColor(
                        j == position ? R.color.white : R.color.tab_strip_main_unselected_font_color));
            }
        }
        // The new page lines its first row up with the header's bottom. The pages add the tool bar
        // height from API 21, but the pager here starts below the tool bar.
        int scrollHeight = mHeaderHeight + (int) mHeaderPicture.getTranslationY();
        if (Build.VERSION.SDK_INT >= 21) {
            scrollHeight -= getActionBarHeight();
        }
        if (mScrollTabHolders.get(position) != null) {
            mScrollTabHolders.get(position).adjustScroll(scrollHeight);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        int themeColor = getPlayerApplication().getThemeColor();
        mSlidingTabLayout.setBackgroundColor(themeColor != -1 ? themeColor : getResources().getColor(R.color.default_theme_color));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.headerLeftBtn) {
            finish();
        } else {
            super.onClick(v);
        }
    }

    public void setSlidingPlayerLayout() {
        getDragView().setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mLinearLayoutMain.getLayoutParams();
        // 65dp, rounded to pixels, leaves room for the collapsed panel.
        params.setMargins(0, 0, 0, (int) (AppConstants.BOTTOM_PLAYER_HEIGHT * getResources().getDisplayMetrics().density + 0.5f));
        mLinearLayoutMain.setLayoutParams(params);
        if (getSlidingUpPanelLayout().getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN) {
            getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    @Override
    public void onPlayerStateChange(MusicService.PlayerState state, Song song) {
        if (!isFinishing() && (state == MusicService.PlayerState.Playing || state == MusicService.PlayerState.Paused)) {
            setSlidingPlayerLayout();
        }
        super.onPlayerStateChange(state, song);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu, false);
        return true;
    }
}

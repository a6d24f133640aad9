/*
 * Shows one album as a list of its songs under a header picture. onCreate builds the list from the
 * DetailAdapter and lays the picture over the list's top. A scroll listener then keeps the
 * picture's vertical offset in step with the list's first row. The player panel starts hidden.
 * Once a song plays or pauses, setSlidingPlayerLayout shows the panel and gives the content a
 * bottom margin for it.
 */
package in.zalnetec.player;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import in.zalnetec.player.adapters.DetailAdapter;
import in.zalnetec.player.datamodel.Song;
import in.zalnetec.player.observablescrollview.ObservableRecyclerView;
import in.zalnetec.player.service.MusicService;
import in.zalnetec.player.slidinguppanel.SlidingUpPanelLayout;
import in.zalnetec.player.util.AppConstants;
import in.zalnetec.player.util.AppUtils;

/**
 * One album: its art over its songs. The list's first row is a placeholder as high as the art,
 * which lies over it and moves up as the list scrolls.
 */
public class AlbumDetailActivity extends AbstractActivity {

    /**
     * First child of mainContainer; setSlidingPlayerLayout casts its layout params to
     * LinearLayout.LayoutParams to set the bottom margin.
     */
    private View mContent;
    private ImageView mImgHeader;
    /**
     * Header height in pixels from R.dimen.detail_header_height, also the lowest offset the
     * picture is moved to.
     */
    private int mHeaderHeight;
    private ObservableRecyclerView recList;
    private DetailAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String albumTitle = getIntent().getStringExtra("albumTitle");
        super.onCreate(savedInstanceState, R.layout.fragment_album, albumTitle);
        initActionBar();
        // Stays hidden until onPlayerStateChange reports Playing or Paused.
        getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);

        mContent = ((ViewGroup) findViewById(R.id.mainContainer)).getChildAt(0);
        FrameLayout replaceContent = (FrameLayout) findViewById(R.id.replacecontent);
        // The list is inflated into the frame before the picture is added, so the picture, as the
        // later child of the FrameLayout, is drawn on top of it.
        getLayoutInflater().inflate(R.layout.fragment_intermediate_view, replaceContent);
        recList = (ObservableRecyclerView) replaceContent.findViewById(R.id.cardList);
        recList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recList.setLayoutManager(llm);
        adapter = new DetailAdapter(this, albumTitle);
        recList.setAdapter(adapter);

        mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.detail_header_height);
        mImgHeader = new ImageView(this);
        mImgHeader.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Pinned to the frame's top at the header height; only its translationY changes
        // afterwards.
        replaceContent.addView(mImgHeader, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeaderHeight));
        String albumArtUri = getIntent().getStringExtra("albumArtUri");
        if (albumArtUri != null) {
            // Glide loads the art asynchronously with the application context; the note drawable
            // shows while loading and the request targets mImgHeader directly.
            Glide.with(MusicPlayerApplication.getContext()).load(Uri.parse(albumArtUri))
                    .placeholder(R.drawable.ic_music_note_grey).into(mImgHeader);
        } else {
            mImgHeader.setImageResource(R.drawable.ic_music_note_grey);
        }

        recList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The art moves with the placeholder row until that row is gone.
                View first = recyclerView.getChildAt(0);
                boolean atTop = first != null && recyclerView.getChildAdapterPosition(first) == 0;
                // With a header of 300 px, a first row at top -120 moves the picture to -120; at
                // -450 it is clamped to -300; once row 0 has left the screen the picture stays at
                // -300.
                mImgHeader.setTranslationY(atTop ? Math.max(first.getTop(), -mHeaderHeight) : -mHeaderHeight);
            }
        });
    }

    private void initActionBar() {
        Button backButton = (Button) getRlLayoutToolBar().findViewById(R.id.headerLeftBtn);
        Drawable imgBack = AppUtils.getDrawableResource(R.drawable.ic_action_back);
        backButton.setCompoundDrawablesWithIntrinsicBounds(imgBack, null, null, null);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        backButton.bringToFront();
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
        // The cast only succeeds while mContent sits in a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mContent.getLayoutParams();
        // 65dp, rounded to pixels, leaves room for the collapsed panel.
        params.setMargins(0, 0, 0, (int) (AppConstants.BOTTOM_PLAYER_HEIGHT * getResources().getDisplayMetrics().density + 0.5f));
        mContent.setLayoutParams(params);
        // Only a hidden panel is collapsed, so a panel the user has expanded keeps its state.
        if (getSlidingUpPanelLayout().getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN) {
            getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    @Override
    public void onPlayerStateChange(MusicService.PlayerState state, Song song) {
        // A finishing screen skips the layout change; the base class is told of every state either
        // way.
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

    @Override
    protected void onDestroy() {
        if (recList != null) {
            // Detaching the adapter lets the list drop its hold on the adapter and its rows before
            // the screen goes.
            recList.setAdapter(null);
        }
        recList = null;
        adapter = null;
        super.onDestroy();
    }
}

package in.zalnetec.player.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import in.zalnetec.player.AbstractActivity;
import in.zalnetec.player.EqualizerActivity;
import in.zalnetec.player.MusicPlayerApplication;
import in.zalnetec.player.R;
import in.zalnetec.player.adapters.SongAdapter;
import in.zalnetec.player.custom.playpause.PlayPauseView;
import in.zalnetec.player.custom.surfaceview.TappableSurfaceView;
import in.zalnetec.player.datamodel.Song;
import in.zalnetec.player.notification.Player;
import in.zalnetec.player.service.MusicService;
import in.zalnetec.player.util.AppUtils;
import in.zalnetec.player.util.ImageCallBack;
import in.zalnetec.player.util.ImageLoader;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * A single instance handles the clicks from both control sets, the drag events from both seek bars
 * and the video surface's lifecycle, telling each source apart by its view id.
 */
public class PlayerFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, SurfaceHolder.Callback {
    /**
     * The host activity, supplied through setActivity rather than taken from getActivity(). It is
     * used for animations, drawables, window flags, display size and the sliding panel, so it must
     * be set before onActivityCreated runs.
     */
    private AbstractActivity mainActivity;

    /**
     * Starts hidden in onActivityCreated; setPlayerHeader changes its visibility later.
     */
    private View llHeaderView;
    private RelativeLayout rlPlayerHeader;
    private ImageView imgArtwork;
    private ImageView imgSongList;
    private TextView txtPnlSongTitle;
    private TextView txtPnlSongDesc;
    private LinearLayout linearPlayerHeaderView;
    private RelativeLayout rlSeekContainer;
    private LinearLayout linearPlayer;
    private LinearLayout linearPnlOpen;
    private ImageView imgPnlBackground;
    private ImageView imgShuffle;
    private ImageView imgPlaylistMode;
    private ImageView imgMediaPrevious;
    private ImageView imgMediaNext;
    private PlayPauseView imgMediaPlay;
    private TextView txtPlayingTime;
    private ImageView imgPlaceHolder;
    private ImageView imgPlaceHolderHeader;
    private TextView txtPlayerDuration;
    private SeekBar sbSlider;
    private RecyclerView recyclerViewPnlPlaylist;
    private ImageView imgPnlShare;
    private ImageView imgPnlEqualizer;

    private View view;

    private TappableSurfaceView tappableSurfaceView;
    private SurfaceHolder holder;
    private FrameLayout frameSurfaceContainer;
    /**
     * The Copy fields are the landscape overlay twins of the fields above. Code that changes a
     * label, icon or seek bar sets both, so the values are already current when a rotation swaps
     * which set is visible.
     */
    private LinearLayout linearPlayerHeaderViewCopy;
    private RelativeLayout llHeaderViewCopy;
    private RelativeLayout relativePlayerDurationCopy;
    private RelativeLayout relativePlayerDuration;
    private RelativeLayout relativePlayer;
    private LinearLayout linearPlayerCopy;
    private ImageView imgSongListCopy;
    private TextView txtPnlSongTitleCopy;
    private TextView txtPnlSongDescCopy;
    private RelativeLayout rlSeekContainerCopy;
    private RelativeLayout relativePlayerCopy;
    private RelativeLayout relativeLayout1Copy;
    private TextView txtPlayingTimeCopy;
    private TextView txtPlayerDurationCopy;
    private ImageView imgMediaNextCopy;
    private ImageView imgMediaPreviousCopy;
    private ImageView imgPlaylistModeCopy;
    private ImageView imgShuffleCopy;
    private PlayPauseView imgMediaPlayCopy;
    private SeekBar sbSliderCopy;

    private SongAdapter adapter;
    /**
     * Bound to the main looper in onCreate, so updatePosition, which it runs, may touch views.
     */
    private Handler handler;
    /**
     * Non-null only while the blink loop is running. removeBlinkEffect sets it back to null, and
     * that is what stops both blink and runnableBlink.
     */
    private Handler handlerBlink;
    /**
     * Set while the user drags either seek bar. It keeps updatePosition from moving the thumb and
     * label under the user's finger.
     */
    boolean isSeekBarTracking = false;
    /**
     * Used to slide the social bar in and out when the background image is touched.
     */
    private Animation animShow, animHide;


    /**
     * Handles the HIDE_LIST broadcast by closing the playlist and turning panel dragging back on,
     * which undoes what the song-list button does when it opens the list.
     */
    BroadcastReceiver hideListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A null or empty action is ignored, not matched.
            if (action != null && !action.isEmpty()) {
                if (action.equals("in.zalnetec.player.HIDE_LIST")) {
                    recyclerViewPnlPlaylist.setVisibility(View.GONE);
                    // The sliding panel is reached through mainActivity, so the touch flag is
                    // restored only when both exist.
                    if (mainActivity != null && mainActivity.getSlidingUpPanelLayout() != null) {
                        mainActivity.getSlidingUpPanelLayout().setTouchEnabled(true);
                    }
                }
            }
        }
    };


    private RelativeLayout relativeLayout1;
    private LinearLayout linearLayoutSocial;
    private MusicPlayerApplication playerApplication;

    /**
     * Pads minutes and seconds to two digits: 5 prints as "05" and 12 as "12".
     */
    private NumberFormat numberFormat = new DecimalFormat("00");
    /**
     * The next three flags hold the playback mode that was last pushed to the service through
     * playListModeSettings.
     */
    private boolean isShuffleMode = false;
    private boolean isRepeatCurrent = false;
    private boolean isRepeatList = false;
    private SeekBar sliderBottom;
    private ImageView imgControl;
    private TextView txtControl;
    private LinearLayout fillArea;
    private LinearLayout llVerticalControl;
    private LinearLayout parentOfFillArea;
    private LinearLayout linearBrightnessAndVolumeLayout;

    /**
     * Both durations are in milliseconds. The seconds and minutes fields below are derived from
     * them for the "mm:ss" labels.
     */
    long totalDuration;
    long currentDuration;
    long secondsTotalDuration;
    long secondsCurrentDuration;
    long minutesTotalDuration;
    long minutesCurrentDuration;
    /**
     * SystemClock.elapsedRealtime() of the last landscape tap. A value of 0 means no hide is
     * pending, and clearPanels resets it to 0.
     */
    private long lastActionTime = 0;

    /**
     * Repeat mode index: 0 is off, 1 repeats the list and 2 repeats the current song. Because it
     * is static, all instances share it.
     */
    private static int curr = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the activity's main looper, so the posted position updates run on the UI thread.
        handler = new Handler(getActivity().getMainLooper());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated without a parent. The second inflate, against container, runs only
        // if the first returns null.
        view = inflater.inflate(R.layout.fragment_player, null);
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_player, container, false);
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The application context is cast to MusicPlayerApplication. The same object is later used
        // in onDestroy to unregister the receiver.
        playerApplication = (MusicPlayerApplication) getActivity().getApplicationContext();

        View view = getView();

        // Needs mainActivity to be set already; loading these with a null context would fail.
        animShow = AnimationUtils.loadAnimation(mainActivity, R.anim.view_show);
        animHide = AnimationUtils.loadAnimation(mainActivity, R.anim.view_hide);

        linearLayoutSocial = (LinearLayout) view.findViewById(R.id.linearLayoutSocial);
        linearPlayerHeaderViewCopy = (LinearLayout) view.findViewById(R.id.linearPlayerHeaderViewCopy);
        llHeaderViewCopy = (RelativeLayout) view.findViewById(R.id.llHeaderViewCopy);
        // The search is scoped to llHeaderViewCopy because the copy header reuses the normal
        // header's ids. As a result, imgSongListCopy has the id R.id.imgSongList and is handled by
        // that case in onClick.
        imgSongListCopy = (ImageView) llHeaderViewCopy.findViewById(R.id.imgSongList);
        txtPnlSongTitleCopy = (TextView) llHeaderViewCopy.findViewById(R.id.txtPnlSongTitle);
        txtPnlSongDescCopy = (TextView) llHeaderViewCopy.findViewById(R.id.txtPnlSongDesc);
        linearPlayerCopy = (LinearLayout) view.findViewById(R.id.linearPlayerCopy);
        rlSeekContainerCopy = (RelativeLayout) view.findViewById(R.id.rlSeekContainerCopy);
        relativePlayerDurationCopy = (RelativeLayout) view.findViewById(R.id.relativePlayerDurationCopy);
        relativePlayerCopy = (RelativeLayout) view.findViewById(R.id.relativePlayerCopy);
        relativeLayout1Copy = (RelativeLayout) view.findViewById(R.id.relativeLayout1Copy);

        txtPlayingTimeCopy = (TextView) view.findViewById(R.id.txtPlayingTimeCopy);
        txtPlayerDurationCopy = (TextView) view.findViewById(R.id.txtPlayerDurationCopy);

        imgMediaNextCopy = (ImageView) view.findViewById(R.id.imgMediaNextCopy);
        imgMediaPreviousCopy = (ImageView) view.findViewById(R.id.imgMediaPreviousCopy);
        imgPlaylistModeCopy = (ImageView) view.findViewById(R.id.imgPlaylistModeCopy);
        imgShuffleCopy = (ImageView) view.findViewById(R.id.imgShuffleCopy);
        imgMediaPlayCopy = (PlayPauseView) view.findViewById(R.id.imgMediaPlayCopy);
        // Looked up inside the copy seek container, matching how the copy header views are found.
        sbSliderCopy = (SeekBar) rlSeekContainerCopy.findViewById(R.id.sbSliderCopy);
        imgPnlShare = (ImageView) view.findViewById(R.id.imgPnlShare);
        imgPnlEqualizer = (ImageView) view.findViewById(R.id.imgPnlEqualizer);


        frameSurfaceContainer = (FrameLayout) view.findViewById(R.id.frameSurfaceContainer);
        tappableSurfaceView = (TappableSurfaceView) view.findViewById(R.id.tappableSurfaceView);

        // In landscape, a click on the video shows or hides the overlay controls.
        tappableSurfaceView.setOnClickListener(surfaceViewClickListner);

        // Registers this fragment for the surface's lifecycle. The push-buffers type matters only
        // on old API levels; newer versions ignore it.
        holder = tappableSurfaceView.getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);


        linearPlayerHeaderView = (LinearLayout) view.findViewById(R.id.linearPlayerHeaderView);
        rlSeekContainer = (RelativeLayout) view.findViewById(R.id.rlSeekContainer);
        linearPlayer = (LinearLayout) view.findViewById(R.id.linearPlayer);
        linearPnlOpen = (LinearLayout) view.findViewById(R.id.linearPnlOpen);
        imgPnlBackground = (ImageView) view.findViewById(R.id.imgPnlBackground);
        imgShuffle = (ImageView) view.findViewById(R.id.imgShuffle);
        // Both shuffle icons start with the progressbar_bg tint that means off; onClick tints them
        // white when shuffle is on.
        imgShuffle.setImageDrawable(AppUtils.getTintedDrawable(
                getActivity().getResources(),
                R.drawable.ic_shuffle_white_24dp,
                R.color.progressbar_bg));
        imgShuffleCopy.setImageDrawable(AppUtils.getTintedDrawable(
                getActivity().getResources(),
                R.drawable.ic_shuffle_white_24dp,
                R.color.progressbar_bg));

        // The repeat icons start in the off look, which matches curr == 0.
        imgPlaylistMode = (ImageView) view.findViewById(R.id.imgPlaylistMode);
        imgPlaylistMode.setImageDrawable(AppUtils.getTintedDrawable(
                getActivity().getResources(),
                R.drawable.ic_repeat_white_24dp,
                R.color.progressbar_bg));

        imgPlaylistModeCopy.setImageDrawable(AppUtils.getTintedDrawable(
                getActivity().getResources(),
                R.drawable.ic_repeat_white_24dp,
                R.color.progressbar_bg));

        imgMediaPlay = (PlayPauseView) view.findViewById(R.id.imgMediaPlay);
        imgMediaNext = (ImageView) view.findViewById(R.id.imgMediaNext);
        imgMediaPrevious = (ImageView) view.findViewById(R.id.imgMediaPrevious);
        txtPlayingTime = (TextView) view.findViewById(R.id.txtPlayingTime);
        imgPlaceHolder = (ImageView) view.findViewById(R.id.imgPlaceHolder);
        imgPlaceHolder.setImageDrawable(mainActivity.getResources().getDrawable(R.drawable.ic_music_note_grey));
        txtPlayerDuration = (TextView) view.findViewById(R.id.txtPlayerDuration);
        sbSlider = (SeekBar) view.findViewById(R.id.sbSlider);
        // On KitKat and earlier the seek thumb is tinted white here, and both seek bars share the
        // same drawable.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT){
            Drawable thumbDrawable = AppUtils.getTintedDrawable(getActivity().getResources(), R.drawable.scrubber_control_on_mtrl_alpha, R.color.white);
            sbSlider.setThumb(thumbDrawable);
            sbSliderCopy.setThumb(thumbDrawable);
        }

        recyclerViewPnlPlaylist = (RecyclerView) view.findViewById(R.id.recyclerViewPnlPlaylist);

        // The header stays hidden until setPlayerHeader makes it visible.
        llHeaderView = view.findViewById(R.id.llHeaderView);
        llHeaderView.setVisibility(View.GONE);

        rlPlayerHeader = (RelativeLayout) view.findViewById(R.id.rlPlayerHeader);
        imgArtwork = (ImageView) view.findViewById(R.id.imgArtwork);
        imgPlaceHolderHeader = (ImageView) view.findViewById(R.id.imgPlaceHolderHeader);
        imgPlaceHolderHeader.setImageDrawable(mainActivity.getResources().getDrawable(R.drawable.ic_music_note_grey));
        imgSongList = (ImageView) view.findViewById(R.id.imgSongList);
        txtPnlSongTitle = (TextView) view.findViewById(R.id.txtPnlSongTitle);
        txtPnlSongDesc = (TextView) view.findViewById(R.id.txtPnlSongDesc);

        linearBrightnessAndVolumeLayout = (LinearLayout) view.findViewById(R.id.linearBrightnessAndVolumeLayout);
        llVerticalControl = (LinearLayout) view.findViewById(R.id.llVerticalControl);

        // Looked up inside llVerticalControl. The getters at the end of the class expose these
        // views so the host can draw the brightness and volume bar.
        parentOfFillArea = (LinearLayout) llVerticalControl.findViewById(R.id.parentOfFillArea);
        fillArea = (LinearLayout) llVerticalControl.findViewById(R.id.fillArea);

        imgControl = (ImageView) view.findViewById(R.id.imgControl);

        txtControl = (TextView) view.findViewById(R.id.txtControl);

        // Must come after every lookup above, because setListener dereferences these views.
        setListener();
        IntentFilter hideListFilter = new IntentFilter("in.zalnetec.player.HIDE_LIST");

        // Registered on the application context, so it is not tied to the activity's lifecycle;
        // onDestroy unregisters it.
        getActivity().getApplicationContext().registerReceiver(hideListReceiver, hideListFilter);
    }

    @Override
    public void onDestroy() {
        // The receiver is registered once onActivityCreated has set playerApplication.
        if (playerApplication != null) {
            // Unregisters from the same application context object that was used to register.
            playerApplication.unregisterReceiver(hideListReceiver);
        }
        super.onDestroy();
    }

    /**
     * Both the normal and the Copy controls forward to this fragment's onClick and seek listener.
     * Share and equalizer exist only in the normal set.
     */
    public void setListener() {
        sbSlider.setOnSeekBarChangeListener(this);
        sbSliderCopy.setOnSeekBarChangeListener(this);
        imgMediaNext.setOnClickListener(this);
        imgMediaNextCopy.setOnClickListener(this);
        imgMediaPlay.setOnClickListener(this);
        imgMediaPlayCopy.setOnClickListener(this);
        imgMediaPrevious.setOnClickListener(this);
        imgMediaPreviousCopy.setOnClickListener(this);
        imgPlaylistMode.setOnClickListener(this);
        imgPlaylistModeCopy.setOnClickListener(this);
        imgPnlBackground.setOnClickListener(this);
        imgShuffle.setOnClickListener(this);
        imgShuffleCopy.setOnClickListener(this);
        imgSongList.setOnClickListener(this);
        imgSongListCopy.setOnClickListener(this);
        imgPnlShare.setOnClickListener(this);
        imgPnlEqualizer.setOnClickListener(this);

        // Each ACTION_DOWN on the background toggles the social bar. Returning true consumes every
        // touch event on the image.
        imgPnlBackground.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:

                        if (linearLayoutSocial.getVisibility() == View.GONE) {

                            linearLayoutSocial.setVisibility(View.VISIBLE);

                            linearLayoutSocial.startAnimation(animShow);
                        } else {

                            // The hide animation starts before the bar is set to GONE.
                            linearLayoutSocial.startAnimation(animHide);
                            linearLayoutSocial.setVisibility(View.GONE);
                        }
                        break;
                }
                return true;
            }
        });

    }

    @Override
    public void onClick(View v) {
        // The Copy ids share a case with their normal twins, so both buttons act the same way.
        switch (v.getId()) {
            case R.id.imgPnlEqualizer:
                Intent intent = new Intent(mainActivity, EqualizerActivity.class);
                startActivity(intent);
                break;
            case R.id.imgPnlShare:
                showShareDialog();
                break;

            case R.id.imgMediaNextCopy:
            case R.id.imgMediaNext:
                // Stops position updates for the old song. Within this class, only
                // onPlayerStateChange posts updatePosition again, when the new state is Playing.
                handler.removeCallbacks(updatePosition);
                Player.musicService.next(true);
                Player.musicService.playSong();
                imgMediaPlay.setPauseMode();
                imgMediaPlayCopy.setPauseMode();
                // The titles are set only when the service has not stopped and has a current song
                // after the skip.
                if (Player.musicService.serviceState != MusicService.PlayerState.Stopped && Player.musicService.currentSong != null) {
                    txtPnlSongTitle.setText(Player.musicService.currentSong.getTitle());
                    txtPnlSongDesc.setText(Player.musicService.currentSong.getArtist());
                    txtPnlSongTitleCopy.setText(Player.musicService.currentSong.getTitle());
                    txtPnlSongDescCopy.setText(Player.musicService.currentSong.getArtist());
                }
                // The new song is playing, so the paused blink effect is stopped and the labels
                // are left visible.
                removeBlinkEffect();
                break;
            case R.id.imgMediaPlayCopy:
            case R.id.imgMediaPlay:
                // Only Playing and Paused change anything; in any other state the tap does
                // nothing.
                if (Player.musicService.serviceState == MusicService.PlayerState.Playing) {
                    Player.musicService.pausePlayer();
                    imgMediaPlay.setPlayMode();
                    imgMediaPlayCopy.setPlayMode();
                    // Starts the 500 ms flashing of the time labels that marks the pause.
                    blink();
                } else if (Player.musicService.serviceState == MusicService.PlayerState.Paused) {
                    Player.musicService.unpausePlayer();
                    imgMediaPlay.setPauseMode();
                    imgMediaPlayCopy.setPauseMode();
                    removeBlinkEffect();
                }
                break;
            case R.id.imgMediaPreviousCopy:
            case R.id.imgMediaPrevious:
                // Restarts the song when the last position update is 3 s or more into it;
                // otherwise moves to the previous song.
                if (currentDuration >= 3000) {
                    // The labels and thumbs are reset here directly, because updatePosition leaves
                    // them alone when the service is not Playing.
                    Player.musicService.seekTo(0);
                    sbSlider.setProgress(0);
                    sbSliderCopy.setProgress(0);
                    txtPlayingTime.setText("00:00");
                    txtPlayingTimeCopy.setText("00:00");
                } else {
                    handler.removeCallbacks(updatePosition);
                    Player.musicService.previous(true);
                    Player.musicService.playSong();
                    imgMediaPlay.setPauseMode();
                    imgMediaPlayCopy.setPauseMode();
                    if (Player.musicService.serviceState != MusicService.PlayerState.Stopped && Player.musicService.currentSong != null) {
                        txtPnlSongTitle.setText(Player.musicService.currentSong.getTitle());
                        txtPnlSongDesc.setText(Player.musicService.currentSong.getArtist());
                        txtPnlSongTitleCopy.setText(Player.musicService.currentSong.getTitle());
                        txtPnlSongDescCopy.setText(Player.musicService.currentSong.getArtist());
                    }
                }
                removeBlinkEffect();
                break;
            case R.id.imgPlaylistModeCopy:
            case R.id.imgPlaylistMode:
                // curr cycles 0, 1, 2, 0: from 2, a tap makes 3, which wraps to 0 and turns repeat
                // off.
                curr++;
                if (curr > 2) {
                    curr = 0;
                }
                if (curr == 0) {
                    imgPlaylistModeCopy.setImageDrawable(AppUtils.getTintedDrawable(
                            getActivity().getResources(),
                            R.drawable.ic_repeat_white_24dp,
                            R.color.progressbar_bg));

                    imgPlaylistMode.setImageDrawable(AppUtils.getTintedDrawable(
                            getActivity().getResources(),
                            R.drawable.ic_repeat_white_24dp,
                            R.color.progressbar_bg));
                    isRepeatCurrent = false;
                    // In every branch the shuffle flag is read back from the service, so changing
                    // repeat mode keeps the current shuffle setting.
                    isShuffleMode = Player.musicService.isShuffle();
                    isRepeatList = false;
                } else if (curr == 1) {
                    imgPlaylistModeCopy.setImageDrawable(AppUtils.getTintedDrawable(
                            getActivity().getResources(),
                            R.drawable.ic_repeat_white_24dp,
                            Color.WHITE));

                    imgPlaylistMode.setImageDrawable(AppUtils.getTintedDrawable(
                            getActivity().getResources(),
                            R.drawable.ic_repeat_white_24dp,
                            Color.WHITE));
                    isRepeatCurrent = false;
                    isShuffleMode = Player.musicService.isShuffle();
                    isRepeatList = true;
                } else if (curr == 2) {
                    imgPlaylistModeCopy.setImageDrawable(AppUtils.getTintedDrawable(
                            getActivity().getResources(),
                            R.drawable.ic_repeat_one_white_24dp,
                            Color.WHITE));

                    imgPlaylistMode.setImageDrawable(AppUtils.getTintedDrawable(
                            getActivity().getResources(),
                            R.drawable.ic_repeat_one_white_24dp,
                            Color.WHITE));
                    isRepeatCurrent = true;
                    isShuffleMode = Player.musicService.isShuffle();
                    isRepeatList = false;
                }

                // The service receives all three flags together, even though only the repeat flags
                // changed.
                playListModeSettings(isRepeatCurrent, isShuffleMode, isRepeatList);
                break;
            case R.id.imgShuffleCopy:
            case R.id.imgShuffle:
                // Shuffle is the inverse of the service's current value, and the repeat flags are
                // copied from the service, so the toggle follows the service rather than this
                // class's fields.
                isRepeatCurrent = Player.musicService.isRepeatCurrent();
                isShuffleMode = !Player.musicService.isShuffle();
                isRepeatList = Player.musicService.isRepeatList();
                Drawable shuffleDrawable;
                if (isShuffleMode) {
                    shuffleDrawable = AppUtils.getTintedDrawable(
                            getActivity().getResources(),
                            R.drawable.ic_shuffle_white_24dp,
                            Color.WHITE);
                    imgShuffle.setImageDrawable(shuffleDrawable);
                    imgShuffleCopy.setImageDrawable(shuffleDrawable);
                } else {
                    shuffleDrawable = AppUtils.getTintedDrawable(
                            getActivity().getResources(),
                            R.drawable.ic_shuffle_white_24dp,
                            R.color.progressbar_bg);
                    imgShuffle.setImageDrawable(shuffleDrawable);
                    imgShuffleCopy.setImageDrawable(shuffleDrawable);
                }
                playListModeSettings(isRepeatCurrent, isShuffleMode, isRepeatList);
                break;
            // Also reached from imgSongListCopy, which shares this id. The list is shown when it
            // is GONE and hidden otherwise. While it is open, panel dragging is turned off, and
            // hideListReceiver or the next tap turns it back on.
            case R.id.imgSongList:
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // In landscape, opening or closing the list first hides the overlay header and
                    // seek bar.
                    linearPlayerHeaderViewCopy.setVisibility(View.GONE);
                    rlSeekContainerCopy.setVisibility(View.INVISIBLE);

                    if (recyclerViewPnlPlaylist.getVisibility() == View.GONE) {

                        // A new adapter over Player.nowPlayingList is built each time the list
                        // opens, so the list reflects the current queue.
                        adapter = new SongAdapter(getActivity(), Player.nowPlayingList, true, this);
                        recyclerViewPnlPlaylist.setAdapter(adapter);
                        recyclerViewPnlPlaylist.setVisibility(View.VISIBLE);

                        mainActivity.getSlidingUpPanelLayout().setTouchEnabled(false);
                    } else {
                        recyclerViewPnlPlaylist.setVisibility(View.GONE);

                        mainActivity.getSlidingUpPanelLayout().setTouchEnabled(true);
                    }
                } else {

                    if (recyclerViewPnlPlaylist.getVisibility() == View.GONE) {
                        // In portrait, opening the list also closes the social bar.
                        linearLayoutSocial.setVisibility(View.GONE);
                        adapter = new SongAdapter(getActivity(), Player.nowPlayingList, true, this);

                        recyclerViewPnlPlaylist.setAdapter(adapter);
                        recyclerViewPnlPlaylist.setVisibility(View.VISIBLE);

                        mainActivity.getSlidingUpPanelLayout().setTouchEnabled(false);

                    } else {
                        recyclerViewPnlPlaylist.setVisibility(View.GONE);

                        mainActivity.getSlidingUpPanelLayout().setTouchEnabled(true);
                        // After the list closes, the background art comes back only for an AUDIO
                        // song; for video or no song it stays GONE.
                        if (Player.musicService.currentSong != null && "AUDIO".equals(Player.musicService.currentSong.getMediaType())) {
                            imgPnlBackground.setVisibility(View.VISIBLE);
                        } else {
                            imgPnlBackground.setVisibility(View.GONE);
                        }

                    }
                }
                break;
        }
    }

    /**
     * Dragging does not seek. The seek happens once, in onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.sbSliderCopy:
            case R.id.sbSlider:
                isSeekBarTracking = true;
                break;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.sbSliderCopy:
            case R.id.sbSlider:
                // Progress is a position in milliseconds, because onPlayerStateChange sets max to
                // the duration. For example, with max 200000, a thumb at the midpoint seeks to
                // 100000.
                Player.musicService.seekTo(seekBar.getProgress());
                if (Player.musicService.serviceState == MusicService.PlayerState.Paused && handlerBlink == null) {
                    // A seek while paused starts the blinking time label, unless it blinks
                    // already.
                    blink();
                }
                // Clearing the flag lets updatePosition write the thumb and label again.
                isSeekBarTracking = false;
                break;
        }
    }

    /**
     * Does nothing until onActivityCreated has found the header view.
     */
    public void setPlayerHeader(int visibility) {
        if (llHeaderView != null) {
            llHeaderView.setVisibility(visibility);
        }
    }

    /**
     * Must be called before onActivityCreated, which uses the activity right away.
     */
    public void setActivity(AbstractActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public View getLlHeaderView() {
        return llHeaderView;
    }

    /**
     * Replaces the stored reference; later visibility changes act on the new view.
     */
    public void setLlHeaderView(View llHeaderView) {
        this.llHeaderView = llHeaderView;
    }

    public LinearLayout getLinearPlayer() {
        return linearPlayer;
    }

    public void setLinearPlayer(LinearLayout linearPlayer) {
        this.linearPlayer = linearPlayer;
    }

    public LinearLayout getLinearPlayerHeaderView() {
        return linearPlayerHeaderView;
    }

    public void setLinearPlayerHeaderView(LinearLayout linearPlayerHeaderView) {
        this.linearPlayerHeaderView = linearPlayerHeaderView;
    }

    /**
     * Each call starts one thread that sleeps 500 ms and then posts runnableBlink to handlerBlink.
     * runnableBlink calls blink again, so the two form a loop that toggles every 500 ms.
     * handlerBlink is created on the calling thread's looper; the callers here run on the main
     * thread.
     */
    public void blink() {
        if (handlerBlink == null) {
            handlerBlink = new Handler();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {

                int timeToBlink = 500;    //in milliseconds
                try {
                    // An interrupt cuts the sleep short and is ignored, so the post can come
                    // early.
                    Thread.sleep(timeToBlink);
                } catch (Exception e) {
                }
                // After removeBlinkEffect clears handlerBlink, a pending sleep ends here without
                // posting, and the loop stops. The field is read once, as the main thread may
                // clear it at any time; a post that lands after the clear stops in runnableBlink.
                Handler blinkHandler = handlerBlink;
                if (blinkHandler != null) {
                    blinkHandler.post(runnableBlink);
                }
            }
        }).start();
    }

    /**
     * Acts only while blinking. It drops any queued toggle, nulls handlerBlink to end the loop,
     * and forces both labels visible so the time is not left hidden halfway through a blink.
     */
    public void removeBlinkEffect() {
        if (handlerBlink != null) {
            handlerBlink.removeCallbacks(runnableBlink);
            handlerBlink = null;
            txtPlayingTime.setVisibility(View.VISIBLE);
            txtPlayingTimeCopy.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Toggles both labels together, using the normal label's visibility to decide, then schedules
     * the next toggle through blink.
     */
    Runnable runnableBlink = new Runnable() {
        @Override
        public void run() {
            // Set to null by removeBlinkEffect; returning here ends the loop.
            if (handlerBlink == null) {
                return;
            }
            if (txtPlayingTime.getVisibility() == View.VISIBLE) {
                txtPlayingTime.setVisibility(View.INVISIBLE);
                txtPlayingTimeCopy.setVisibility(View.INVISIBLE);
            } else {
                txtPlayingTime.setVisibility(View.VISIBLE);
                txtPlayingTimeCopy.setVisibility(View.VISIBLE);
            }
            blink();
        }
    };


    /**
     * Passes the three flags to the service in this order, without checking whether they agree
     * with each other.
     */
    public void playListModeSettings(boolean isRepeatCurrent, boolean isShuffle, boolean isRepeatList) {
        Player.musicService.setRepeatCurrent(isRepeatCurrent);
        Player.musicService.setShuffle(isShuffle);
        Player.musicService.setRepeatList(isRepeatList);

    }

    /**
     * Runs on the main looper and posts itself again every 100 ms, so it keeps running until
     * removeCallbacks is called. It updates views only while Playing and the user is not dragging.
     * Example: 125000 ms gives minutes 2 and seconds 5, shown as "02:05". Minutes are taken modulo
     * 60, so 3725000 ms also shows "02:05".
     */
    private Runnable updatePosition = new Runnable() {
        public void run() {
            try {
                if (Player.musicService != null && Player.musicService.serviceState == MusicService.PlayerState.Playing) {

                    // getPosition gives milliseconds. For example, 65400 ms becomes 1 minute and 5
                    // seconds, shown as "01:05".
                    currentDuration = Player.musicService.getPosition();
                    secondsCurrentDuration = currentDuration / 1000 % 60;
                    minutesCurrentDuration = currentDuration / (60 * 1000) % 60;

                    if (!isSeekBarTracking) {
                        txtPlayingTime.setText(numberFormat.format(minutesCurrentDuration) + ":" + numberFormat.format(secondsCurrentDuration));
                        txtPlayingTimeCopy.setText(numberFormat.format(minutesCurrentDuration) + ":" + numberFormat.format(secondsCurrentDuration));

                        // The int cast matches the int max that onPlayerStateChange set from
                        // getDuration.
                        sbSlider.setProgress((int) currentDuration);
                        sbSliderCopy.setProgress((int) currentDuration);

                    }
                }
                // The post is inside the try, so an exception above it skips the repost and ends
                // the loop until onPlayerStateChange posts it again.
                handler.postDelayed(updatePosition, 100);
            } catch (Exception e) {
            }
        }
    };

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Both the create and change callbacks go to the same private method, which reattaches and
        // resizes the surface.
        surfaceChanged(holder);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceChanged(holder);
    }

    /**
     * Stores the holder the system gives, gives the surface to the service's player and keeps the
     * screen on while it plays. It then lays out the controls for the orientation: in landscape
     * the surface fills its layout, the overlay is shown and taps are listened for; in portrait it
     * gets a fixed size.
     */
    private void surfaceChanged(SurfaceHolder holder) {
        this.holder = holder;
        initSurfaceHolder();

        Player.musicService.getPlayer().setDisplay(this.holder);

        Player.musicService.getPlayer().setScreenOnWhilePlaying(true);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the surface takes the layout's size, and the normal header and seek bar
            // give way to the overlay copies.
            this.holder.setSizeFromLayout();

            linearPlayerHeaderView.setVisibility(View.GONE);
            rlSeekContainer.setVisibility(View.GONE);

            linearPlayerHeaderViewCopy.setVisibility(View.VISIBLE);
            rlSeekContainerCopy.setVisibility(View.VISIBLE);

            // Taps on the surface are handled only in landscape; the portrait branch removes the
            // listener again.
            tappableSurfaceView.addTapListener(onTap);

        } else {

            linearPlayerHeaderViewCopy.setVisibility(View.GONE);
            rlSeekContainerCopy.setVisibility(View.INVISIBLE);

            linearPlayerHeaderView.setVisibility(View.VISIBLE);
            rlSeekContainer.setVisibility(View.VISIBLE);

            int width = AppUtils.getDisplayWidth(mainActivity);
            int height = AppUtils.getDisplayHeight(mainActivity);

            // the surface takes the 40% of the display height left below the top 60%
            int spaceAboveMediaplayerInPercent = height * 60 / 100;
            // For example, a height of 1920 gives 1920 * 60 / 100 = 1152 and 1920 - 1152 = 768, so
            // with a width of 1080 the surface is set to 1080 x 768.
            spaceAboveMediaplayerInPercent = height - spaceAboveMediaplayerInPercent;
            // A zero width or height is not passed on; the surface then keeps its previous size.
            if (width != 0 && spaceAboveMediaplayerInPercent != 0) {
                this.holder.setFixedSize(width, spaceAboveMediaplayerInPercent);
            }
            tappableSurfaceView.removeTapListener(onTap);
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Detaches the player's display and turns off keep-screen-on, then drops this callback.
        // Setting holder to null below makes the next initSurfaceHolder fetch the holder and
        // register again.
        this.holder = holder;
        Player.musicService.getPlayer().setDisplay(null);
        Player.musicService.getPlayer().setScreenOnWhilePlaying(false);

        holder.removeCallback(this);

        // While playing, the service's reported position is saved into its currentSongPosition
        // field.
        if (Player.musicService != null && Player.musicService.serviceState == MusicService.PlayerState.Playing) {
            Player.musicService.currentSongPosition = Player.musicService.getCurrentSongPosition();
        }
        this.holder = null;
        tappableSurfaceView.removeTapListener(onTap);
    }

    public SurfaceHolder getHolder() {
        return holder;
    }

    public void setHolder(SurfaceHolder holder) {
        this.holder = holder;
    }

    /**
     * Runs only when the host activity handles configuration changes itself instead of being
     * recreated. It repeats the layout changes of surfaceChanged and also closes the playlist and
     * social bar.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Checks the orientation of the screen
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            linearLayoutSocial.setVisibility(View.GONE);

            Log.v("TAG", "Landscape !!!");
            // The list is closed and panel dragging restored, matching what hideListReceiver does.
            recyclerViewPnlPlaylist.setVisibility(View.GONE);
            mainActivity.getSlidingUpPanelLayout().setTouchEnabled(true);

            // Makes sure holder is non-null before it is resized.
            initSurfaceHolder();
            holder.setSizeFromLayout();

            linearPlayerHeaderView.setVisibility(View.GONE);
            rlSeekContainer.setVisibility(View.GONE);

            linearPlayerHeaderViewCopy.setVisibility(View.VISIBLE);
            rlSeekContainerCopy.setVisibility(View.VISIBLE);

            tappableSurfaceView.addTapListener(onTap);

            // Starts the once-a-second check that hides the overlay after 3 s without taps.
            tappableSurfaceView.postDelayed(onEverySecond, 1000);

        } else {
            Log.v("TAG", "Portrait !!!");
            // In portrait the social bar stays only when an AUDIO song is current.
            if (Player.musicService == null || Player.musicService.currentSong == null || !"AUDIO".equals(Player.musicService.currentSong.getMediaType())) {
                linearLayoutSocial.setVisibility(View.GONE);
            }

            linearPlayerHeaderViewCopy.setVisibility(View.GONE);
            rlSeekContainerCopy.setVisibility(View.INVISIBLE);

            linearPlayerHeaderView.setVisibility(View.VISIBLE);
            rlSeekContainer.setVisibility(View.VISIBLE);

            int width = AppUtils.getDisplayWidth(mainActivity);
            int height = AppUtils.getDisplayHeight(mainActivity);

            // Same 60/40 split as in surfaceChanged: 40% of the display height goes to the
            // surface.
            int spaceAboveMediaplayerInPercent = height * 60 / 100;
            spaceAboveMediaplayerInPercent = height - spaceAboveMediaplayerInPercent;

            initSurfaceHolder();
            if (width != 0 && spaceAboveMediaplayerInPercent != 0) {
                holder.setFixedSize(width, spaceAboveMediaplayerInPercent);
            }

            tappableSurfaceView.removeTapListener(onTap);
        }
    }

    /**
     * Updates the panel for a new state and song. Video shows the surface and hides the background
     * art; anything else hides the surface and turns off keep-screen-on. The player's details are
     * filled in only for Playing or Paused with a non-null song.
     */
    public void onPlayerStateChange(MusicService.PlayerState playerState, Song song) {

        initSurfaceHolder();

        if (song != null && "VIDEO".equals(song.getMediaType())) {
            tappableSurfaceView.setVisibility(View.VISIBLE);
            imgPnlBackground.setVisibility(View.GONE);
        } else {
            Player.musicService.getPlayer().setScreenOnWhilePlaying(false);

            if (recyclerViewPnlPlaylist.getVisibility() == View.VISIBLE) {
                // With the playlist open, the social bar is hidden so the two do not overlap.
                linearLayoutSocial.setVisibility(View.GONE);
            }
            tappableSurfaceView.setVisibility(View.GONE);


            imgPnlBackground.setVisibility(View.VISIBLE);

        }

        // Stopped and any other state leave the durations, titles and buttons as they were.
        if (playerState == MusicService.PlayerState.Playing || playerState == MusicService.PlayerState.Paused) {
            if (song != null) {
                totalDuration = Player.musicService.getDuration();
                // For example, 245000 ms gives 4 minutes and 5 seconds, "04:05". Minutes wrap at
                // 60, so 3660000 ms also shows "01:00".
                secondsTotalDuration = totalDuration / 1000 % 60;
                minutesTotalDuration = totalDuration / (60 * 1000) % 60;

                // Max and progress are both in milliseconds, the same unit as the seeks in
                // onStopTrackingTouch.
                sbSlider.setMax(Player.musicService.getDuration());
                sbSlider.setProgress(Player.musicService.getPosition());

                sbSliderCopy.setMax(Player.musicService.getDuration());
                sbSliderCopy.setProgress(Player.musicService.getPosition());

                txtPlayerDuration.setText(numberFormat.format(minutesTotalDuration) + ":" + numberFormat.format(secondsTotalDuration));

                txtPlayerDurationCopy.setText(numberFormat.format(minutesTotalDuration) + ":" + numberFormat.format(secondsTotalDuration));

                // The title comes from the service's currentSong, not from the song argument.
                txtPnlSongTitle.setText(Player.musicService.currentSong.getTitle());

                if ("AUDIO".equals(song.getMediaType())) {
                    txtPnlSongDesc.setText(Player.musicService.currentSong.getArtist());
                    txtPnlSongDescCopy.setText(Player.musicService.currentSong.getArtist());
                } else {

                    // Video has no artist line, so both description labels are cleared.
                    txtPnlSongDesc.setText("");
                    txtPnlSongDescCopy.setText("");
                }

                txtPnlSongTitleCopy.setText(Player.musicService.currentSong.getTitle());

                if (playerState == MusicService.PlayerState.Paused) {
                    imgMediaPlay.setPlayMode();
                    imgMediaPlayCopy.setPlayMode();
                } else {
                    imgMediaPlay.setPauseMode();
                    imgMediaPlayCopy.setPauseMode();
                    // Removing before posting keeps a single update chain running. Posting without
                    // the removal would start a second chain, doubling the refresh rate.
                    handler.removeCallbacks(updatePosition);
                    handler.post(updatePosition);
                }

                if (Player.musicService != null && Player.musicService.currentSong != null) {
                    Uri albumArtUri = Player.musicService.currentSong.getAlbumArtUri();
                    Log.i("albumArtUri====>", "" + albumArtUri);
                    // AUDIO with an album art URI loads through Glide into both the background and
                    // the artwork. Otherwise the artwork is loaded by song id through ImageLoader.
                    if ("AUDIO".equals(Player.musicService.currentSong.getMediaType()) && albumArtUri != null) {
                        Glide.with(MusicPlayerApplication.getContext()).load(albumArtUri).into(imgPnlBackground);
                        Glide.with(MusicPlayerApplication.getContext()).load(albumArtUri).into(imgArtwork);
                    } else {
                        long id = Player.musicService.currentSong.getId();
                        // The tag records which song the view is waiting for. If song 7 is
                        // requested and song 9 then re-tags the view, 7's bitmap arrives, fails
                        // the id check and is dropped.
                        imgArtwork.setTag(Long.valueOf(id));

                        ImageLoader.INSTANCE.displayBitmap(Long.valueOf(id), imgArtwork, new ImageCallBack() {
                            @Override
                            public void imageDownloadingFinished(Long id, Bitmap image, ImageView imageView) {
                                if (imageView != null && imageView.getTag() != null) {
                                    Long tag = (Long) imageView.getTag();
                                    if (id.equals(tag)) {
                                        imageView.setImageBitmap(image);
                                    }
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * In landscape, a tap records its time, leaves fullscreen and shows the overlay. onEverySecond
     * hides the overlay once more than 3 s pass without another tap.
     */
    private TappableSurfaceView.TapListener onTap =
            new TappableSurfaceView.TapListener() {
                public void onTap(MotionEvent event) {
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        lastActionTime = SystemClock.elapsedRealtime();
                        mainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        mainActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                        // The visibility change is posted through a new Handler on the calling
                        // thread's looper, so it runs after the window flag change.
                        Handler handler = new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                linearPlayerHeaderViewCopy.setVisibility(View.VISIBLE);
                                rlSeekContainerCopy.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            };

    /**
     * Toggles the overlay on each click in landscape. It shows the overlay only when the header is
     * GONE and the seek bar is not VISIBLE; any other mix hides both, with the seek bar made
     * INVISIBLE so it keeps its space.
     */
    private View.OnClickListener surfaceViewClickListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (linearPlayerHeaderViewCopy.getVisibility() == View.GONE && rlSeekContainerCopy.getVisibility() != View.VISIBLE) {
                    linearPlayerHeaderViewCopy.setVisibility(View.VISIBLE);
                    rlSeekContainerCopy.setVisibility(View.VISIBLE);
                } else {
                    linearPlayerHeaderViewCopy.setVisibility(View.GONE);
                    rlSeekContainerCopy.setVisibility(View.INVISIBLE);
                }

            }
        }
    };


    /**
     * Fetches the holder and registers this callback only when holder is null, which happens after
     * surfaceDestroyed. A second call is a no-op, so the callback is not added twice.
     */
    public void initSurfaceHolder() {
        if (holder == null) {
            holder = tappableSurfaceView.getHolder();
            holder.addCallback(this);
        }
    }

    /**
     * Checks once a second and reposts itself unconditionally on the surface view. For example,
     * after a tap at elapsed time 10000, the first check later than 13000, such as one at 13500,
     * calls clearPanels.
     */
    private Runnable onEverySecond = new Runnable() {
        public void run() {
            if (lastActionTime > 0 && SystemClock.elapsedRealtime() - lastActionTime > 3000) {
                clearPanels();
            }
            tappableSurfaceView.postDelayed(onEverySecond, 1000);
        }
    };

    /**
     * Resetting lastActionTime first makes the hide happen once per tap. The window flags are
     * swapped back to fullscreen, and the overlay is hidden in a posted runnable.
     */
    private void clearPanels() {
        lastActionTime = 0;
        mainActivity.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        mainActivity.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {

                linearPlayerHeaderViewCopy.setVisibility(View.GONE);
                rlSeekContainerCopy.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Makes sure the surface callback is registered and starts the idle check that hides the
     * landscape overlay.
     */
    @Override
    public void onResume() {
        super.onResume();

        initSurfaceHolder();

        tappableSurfaceView.postDelayed(onEverySecond, 1000);

    }

    /**
     * Needs a current song with a non-null artist, since the artist is trimmed. A blank artist
     * drops the "by" part: the title "X" with the artist "  " gives "Now playing:" and then "X" in
     * quotes on the next line. The app link string is appended, and the text goes to the system
     * chooser.
     */
    private void showShareDialog() {
        String message;
        String strTitle = Player.musicService.currentSong.getTitle();
        String strArtist = Player.musicService.currentSong.getArtist();
        if (strArtist.trim().isEmpty()) {
            message = "Now playing: \n\"" + strTitle + "\"";
        } else {
            message = "Now playing: \n\"" + strTitle + "\" by " + strArtist;
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(android.content.Intent.EXTRA_TEXT, message + "\nDownload this app from " + mainActivity.getString(R.string.app_link));
        startActivity(Intent.createChooser(share, "Share to"));
    }

    /**
     * The getters below give the host access to the social bar, surface container and brightness
     * and volume views.
     */
    public LinearLayout getLinearLayoutSocial() {
        return linearLayoutSocial;
    }

    public FrameLayout getFrameSurfaceContainer() {
        return frameSurfaceContainer;
    }

    public LinearLayout getLinearBrightnessAndVolumeLayout() {
        return linearBrightnessAndVolumeLayout;
    }

    public ImageView getImgControl() {
        return imgControl;
    }


    public TextView getTxtControl() {
        return txtControl;
    }

    public LinearLayout getFillArea() {
        return fillArea;
    }

    /**
     * Replaces the fill bar's layout params, which is how a caller changes how far the bar is
     * filled.
     */
    public void setFillAreaLayoutParams(LinearLayout.LayoutParams layoutParams) {
        fillArea.setLayoutParams(layoutParams);
    }


    public LinearLayout getParentOfFillArea() {
        return parentOfFillArea;
    }


    public LinearLayout getLlVerticalControl() {
        return llVerticalControl;
    }
}

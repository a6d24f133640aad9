/*
 * Shows a playlist's songs as RecyclerView rows with title, artist, a mm:ss duration and artwork,
 * and lets the user play a song or delete it from the playlist. The adapter holds the song list,
 * the host activity and the playlist title, and the nested view holder reads all three while
 * binding. Tapping a row goes through ClickListener to startPlayingFeed, which hands a copy of the
 * list and the tapped position to Player's music service. The overflow icon opens a popup whose
 * delete action removes the song from the database and then from the list, updates the host's song
 * count and redraws every row. onDestroy nulls the list, activity and title, so binding, counting
 * or deleting after it would fail.
 */
package in.zalnetec.player.playlist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import in.zalnetec.player.MainActivity;
import in.zalnetec.player.MusicPlayerApplication;
import in.zalnetec.player.R;
import in.zalnetec.player.datamodel.Song;
import in.zalnetec.player.notification.Player;
import in.zalnetec.player.util.ImageCallBack;
import in.zalnetec.player.util.ImageLoader;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class PlaylistDetailFeedAdapter extends RecyclerView.Adapter<PlaylistDetailFeedAdapter.PlayListFeedView> {

    /**
     * The only view type: getItemViewType returns it for every position, and it doubles as the
     * holder's bound marker.
     */
    private static final int TYPE_ITEM = 1;
    /**
     * The caller's list is stored as is, not copied, so deletions here and the clear in onDestroy
     * act on the caller's own list object.
     */
    ArrayList<Song> playlistSongs;
    private Activity mainActivity;
    /**
     * Compared in setCurrentFeed against two string resources to decide whether rows show their
     * overflow and drag icons, so it must be non-null while rows are bound.
     */
    private String titlePlaylist;

    public PlaylistDetailFeedAdapter(ArrayList<Song> feedItemList, Activity mainActivity,String titlePlaylist) {
        this.playlistSongs = feedItemList;
        this.mainActivity = mainActivity;
        this.titlePlaylist = titlePlaylist;
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // Relies on playlistSongs being non-null, which holds until onDestroy sets it to null.
        return playlistSongs.size();
    }

    @Override
    public void onBindViewHolder(PlayListFeedView holder, int i) {
        // holderId is TYPE_ITEM only for holders built with it, so other holders are left unbound.
        if (holder.holderId == TYPE_ITEM) {
            Song currentSong = playlistSongs.get(i);
            holder.setCurrentFeed(currentSong,i);
            // A fresh listener per bind captures the index at bind time; this stays correct after
            // a deletion only because the delete path calls notifyDataSetChanged, which rebinds
            // every row.
            holder.container.setOnClickListener(new ClickListener(i));
        }
    }

    @Override
    public PlayListFeedView onCreateViewHolder(ViewGroup viewGroup, int i) {
        PlayListFeedView mh = null;
        // Only TYPE_ITEM is inflated; getItemViewType always returns it, so mh is never left null
        // in practice.
        if (i == TYPE_ITEM) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_layout_album_detail, viewGroup, false);
            mh = new PlayListFeedView(v, i);
        }
        return mh;
    }

    /**
     * Returns the live list rather than a copy, so a caller that changes it must also notify the
     * adapter.
     */
    public ArrayList<Song> getFeedList() {
        return this.playlistSongs;
    }

    /**
     * Does nothing unless the host is a PlaylistDetailActivity, so taps on rows under any other
     * host are ignored.
     */
    protected void startPlayingFeed(int position) {
        if (mainActivity instanceof PlaylistDetailActivity) {
            // Player gets a copy of the adapter's list, so later removals, drags and onDestroy's
            // clear() leave the queue alone. Both fields are set before setCopyOfNowPlayingList()
            // and playSong() run, since those calls work from them.
            Player.nowPlayingList = new ArrayList<>(playlistSongs);
            Player.musicService.currentSongPosition = position;
            Player.musicService.setCopyOfNowPlayingList();
            Player.musicService.playSong();
        }
    }

    /**
     * Keeps the position rather than the Song, so playback starts from that index in the list as
     * it stands when the tap happens.
     */
    private class ClickListener implements View.OnClickListener {
        private int index;
        ClickListener(int i){
            this.index = i;
        }
        @Override
        public void onClick(View v) {
            startPlayingFeed(index);
        }
    }

    /**
     * Emptying the list here does not touch the player's queue, because startPlayingFeed gave
     * Player its own copy.
     */
    public void onDestroy() {
        if(playlistSongs !=null)
            playlistSongs.clear();
        playlistSongs = null;
        mainActivity = null;
        titlePlaylist = null;
    }

    /**
     * Besides holding the row's views, the holder keeps the song and position from its last bind
     * so the overflow popup can act on them later.
     */
    class PlayListFeedView
            extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected TextView txtSongTile;
        protected TextView txtCaption;
        protected TextView txtDuration;
        protected FrameLayout container;
        protected FrameLayout frmLytHeader;

        private ImageView imgSongPic;
        private ImageView imgMoreOver;
        private ImageView imgDragHolder;
        private ImageView imgPlaceHolder;
        /**
         * Stays 0 unless the view type was TYPE_ITEM, and onBindViewHolder skips holders whose
         * value differs.
         */
        int holderId;
        private Song currentSong;
        /**
         * Holds -1 until setCurrentFeed runs; the popup passes it to playlistSongs.remove, so it
         * must come from a bind.
         */
        private int currentPosition = -1;
        private LinearLayout linerTopContainer;

        public PlayListFeedView(View itemView, int viewType) {
            super(itemView);
            if (viewType == TYPE_ITEM) {
                container = (FrameLayout) itemView.findViewById(R.id.item_layout_container);
                linerTopContainer = (LinearLayout) itemView.findViewById(R.id.linerTopContainer);
                // Must follow the lookup of linerTopContainer, because the theming code sets that
                // view's background or recolours its ripple.
                applyThemeChangedToListSelector();
                txtSongTile = (TextView) itemView.findViewById(R.id.txtSongTile);
                txtCaption = (TextView) itemView.findViewById(R.id.txtSongDescription);
                txtDuration = (TextView) itemView.findViewById(R.id.txtDuration);
                imgSongPic = (ImageView) itemView.findViewById(R.id.imgSongPic);
                imgMoreOver = (ImageView) itemView.findViewById(R.id.imgMoreOver);
                imgDragHolder = (ImageView) itemView.findViewById(R.id.imgDragHolder);
                imgPlaceHolder = (ImageView) itemView.findViewById(R.id.imgPlaceHolder);
                imgMoreOver.setOnClickListener(this);
                holderId = TYPE_ITEM;
            }
        }

        @SuppressLint("NewApi")
        private void applyThemeChangedToListSelector() {
            // Below Lollipop there is no RippleDrawable, so a StateListDrawable with pressed and
            // selected states is built. From Lollipop on, the layout's existing ripple is
            // recoloured instead. In both branches a theme colour of -1 selects the
            // default_theme_color resource.
            if (Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP) {
                if (((PlaylistDetailActivity) mainActivity).getPlayerApplication().getThemeColor() != -1) {
                    StateListDrawable stateListDrawable = new StateListDrawable();
                    stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(((PlaylistDetailActivity) mainActivity).getPlayerApplication().getThemeColor()));
                    stateListDrawable.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(((PlaylistDetailActivity) mainActivity).getPlayerApplication().getThemeColor()));
                    setDrawableToFrameLayout(stateListDrawable);
                } else {
                    StateListDrawable stateListDrawable = new StateListDrawable();
                    stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(mainActivity.getResources().getColor(R.color.default_theme_color)));
                    stateListDrawable.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(mainActivity.getResources().getColor(R.color.default_theme_color)));
                    setDrawableToFrameLayout(stateListDrawable);
                }
            }else{
                // The cast assumes linerTopContainer's background in the layout is a
                // RippleDrawable on Lollipop and later.
                RippleDrawable ripple = (RippleDrawable) linerTopContainer.getBackground();
                if (((PlaylistDetailActivity) mainActivity).getPlayerApplication().getThemeColor() != -1) {
                    ColorStateList colorStateList = new ColorStateList(
                            new int[][]{
                                    new int[]{android.R.attr.state_pressed}, // pressed
                                    new int[]{android.R.attr.state_selected} // selected
                            },
                            new int[]{
                                    ((PlaylistDetailActivity) mainActivity).getPlayerApplication().getThemeColor(),
                                    ((PlaylistDetailActivity) mainActivity).getPlayerApplication().getThemeColor()
                            }
                    );
                    ripple.setColor(colorStateList);
                } else {
                    ColorStateList colorStateList = new ColorStateList(
                            new int[][]{
                                    new int[]{android.R.attr.state_pressed}, // pressed
                                    new int[]{android.R.attr.state_selected} // selected
                            },
                            new int[]{
                                    mainActivity.getResources().getColor(R.color.default_theme_color),
                                    mainActivity.getResources().getColor(R.color.default_theme_color)
                            }
                    );
                    ripple.setColor(colorStateList);
                }
            }
        }

        private void setDrawableToFrameLayout(StateListDrawable stateListDrawable) {
            // View.setBackground exists from Jelly Bean; earlier versions only have
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                linerTopContainer.setBackground(stateListDrawable);
            } else {
                linerTopContainer.setBackgroundDrawable(stateListDrawable);
            }
        }

        public void setCurrentFeed(Song currentSong, int position) {
            // Rows of the last-added and last-played lists hide the overflow and drag icons, so
            // those lists offer no delete menu.
            if (titlePlaylist.contentEquals(mainActivity.getString(R.string.lbl_last_added_songs)) || titlePlaylist.contentEquals(mainActivity.getString(R.string.lbl_last_played_songs))) {
                imgMoreOver.setVisibility(View.INVISIBLE);
                imgDragHolder.setVisibility(View.INVISIBLE);
            }else{
                imgMoreOver.setVisibility(View.VISIBLE);
            }
            this.currentSong = currentSong;
            this.currentPosition = position;
            this.txtSongTile.setText(currentSong.getTitle());
            this.txtCaption.setText(currentSong.getArtist());
            // The pattern "00" pads each part to at least two digits, so 7 becomes "07".
            NumberFormat format = new DecimalFormat("00");
            long currentDuration = currentSong.getDuration();
            // Worked example: 185000 ms gives 185 s % 60 = 5 seconds and 3 minutes, shown as
            // "03:05". Minutes do not wrap, so 3900000 ms shows "65:00".
            long seconds = (currentDuration / 1000L) % 60;
            long minutes = currentDuration / 60000L;
            this.txtDuration.setText(format.format(minutes) + ":" + format.format(seconds));
            imgPlaceHolder.setImageDrawable(mainActivity.getResources().getDrawable(R.drawable.ic_music_note_grey));
            // Songs whose media type is "AUDIO" load album art from their URI through Glide with
            // the application context; every other type loads through ImageLoader keyed by the
            // song id.
            if ("AUDIO".equals(currentSong.getMediaType())) {
                Glide.with(MusicPlayerApplication.getContext()).load(currentSong.getAlbumArtUri()).into(this.imgSongPic);
            } else {
                Long id = currentSong.getId();
                // The tag is set before the request starts so the callback can compare it with the
                // id it was called for, and drop images that arrive after the row is recycled.
                imgSongPic.setTag(id);
                ImageLoader.INSTANCE.displayBitmap(id, imgSongPic, new ImageCallBack() {
                    @Override
                    public void imageDownloadingFinished(Long id, Bitmap image, ImageView imageView) {
                        // only set the bitmap if the view has not been rebound to another song
                        Long currentId = (Long) imageView.getTag();
                        if (id.equals(currentId)) {
                            imageView.setImageBitmap(image);
                        }
                    }
                });
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imgMoreOver:
                    // Uses the song and position saved by the last setCurrentFeed, not values read
                    // from the view.
                    showFilterPopup(imgMoreOver, currentSong.getId(), currentPosition);
                    break;
            }
        }


        private void showFilterPopup(View v, final long songId, final int currentPosition) {
            PopupMenu popup = new PopupMenu(mainActivity, v);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.playlist_detail_menu_delete, popup.getMenu());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    boolean result = true;
                    switch (item.getItemId()) {
                        case R.id.action_delete_song:
                            // The song is removed only when the database exists and reports the
                            // song in the playlist named by the host's getTitlePlaylist.
                            // MainActivity.mIsPlaylistUpdated keeps the result of the delete.
                            if (MainActivity.mDataBase != null) {
                                if (MainActivity.mDataBase.isInPlaylist(((PlaylistDetailActivity) mainActivity).getTitlePlaylist(), songId)) {
                                    MainActivity.mIsPlaylistUpdated = MainActivity.mDataBase.deletePlaylistSong(((PlaylistDetailActivity) mainActivity).getTitlePlaylist(), songId);
                                    if (MainActivity.mIsPlaylistUpdated) {
                                        // Removes by index, so the position captured when the
                                        // popup opened must still match the list; later songs
                                        // shift down by one.
                                        playlistSongs.remove(currentPosition);
                                        // The singular label is used only for exactly one
                                        // remaining song; zero and two or more use the plural
                                        // label.
                                        if(playlistSongs.size() ==1){
                                            ((PlaylistDetailActivity) mainActivity).getTxtSongCount().setText(playlistSongs.size() + " " + mainActivity.getString(R.string.lbl_song));
                                        }else{
                                            ((PlaylistDetailActivity) mainActivity).getTxtSongCount().setText(playlistSongs.size() + " " + mainActivity.getString(R.string.lbl_song_s));
                                        }
                                        // A full refresh rebinds every row, so each ClickListener
                                        // and stored position picks up the shifted indices.
                                        PlaylistDetailFeedAdapter.this.notifyDataSetChanged();
                                    }
                                }
                            }
                            break;
                        default:
                            // Returning false for items this menu does not handle leaves the click
                            // unconsumed.
                            result = false;
                            break;
                    }
                    return result;
                }
            });
            popup.show();
        }
    }
}

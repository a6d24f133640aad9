/*
 * Shows one album's songs in a RecyclerView, with a placeholder header at adapter position 0 and
 * one row per song after it, so adapter positions are song indices plus one. Tapping a row copies
 * the album's songs into Player.nowPlayingList and starts the music service at that song. Each
 * row's overflow menu can play the song, queue it to play next, set it as ringtone, or add it to a
 * playlist through two chained dialogs backed by MainActivity.mDataBase. Each row's views carry
 * the song and its index as view tags, which the click handlers read back. destroyAdapter drops
 * every reference and must be the last call.
 */
package in.zalnetec.player.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import in.zalnetec.player.AlbumDetailActivity;
import in.zalnetec.player.MainActivity;
import in.zalnetec.player.MusicPlayerApplication;
import in.zalnetec.player.R;
import in.zalnetec.player.datamodel.Playlist;
import in.zalnetec.player.datamodel.Song;
import in.zalnetec.player.listener.OnDialogCloseListener;
import in.zalnetec.player.notification.Player;
import in.zalnetec.player.observablescrollview.ObservableRecyclerView;
import in.zalnetec.player.service.MusicService;
import in.zalnetec.player.util.AppUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class DetailAdapter extends RecyclerView.Adapter<DetailAdapter.DetailViewHolder> {
    /**
     * Scratch values reused by every bind. They hold the last bound song's duration in
     * milliseconds and its seconds and minutes parts, and mean nothing outside onBindViewHolder.
     */
    private long totalDuration;
    private long secondsTotalDuration;
    private long minutesTotalDuration;

    /**
     * Pads to at least two digits, so 4 minutes and 5 seconds format as "04" and "05".
     */
    NumberFormat numberFormat = new DecimalFormat("00");
    private ArrayList<Playlist> playlist = new ArrayList<>();
    private static final int TYPE_HEADER = 0;  //Declaring Variable to Understand which View is being worked on
    //IF the view under inflation and population is header or Item
    private static final int TYPE_ITEM = 1;

    private AlbumDetailActivity detailActivity;

    /**
     * The album's songs in display order; index i is shown at adapter position i + 1.
     * destroyAdapter sets it to null.
     */
    private ArrayList<Song> songList;
    /**
     * Kept so the playlist adapter's close callback and the cancel button can dismiss the dialog
     * that show() returned.
     */
    private AlertDialog alertAddToPlaylistDialog = null;
    /**
     * Rebuilt by initData before each add-to-playlist dialog, and null until then.
     */
    private PlayListAdapter adapter;

    public DetailAdapter(AlbumDetailActivity detailActivity, String albumName) {
        this.detailActivity = detailActivity;
        // The album name selects the songs once; this adapter does not refresh the list later.
        songList = Player.songs.getSongsByAlbum(albumName);
    }

    @Override
    public int getItemViewType(int position) {
        return isPositionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    /**
     * Only adapter position 0 is the header, whatever the song count.
     */
    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so an album with no songs still yields a count of 1,
        // showing just the header.
        return songList.size() + 1;
    }

    @Override
    public void onBindViewHolder(final DetailViewHolder holder, int adapterPosition) {
        // Header holders bind nothing, and their item fields are null.
        if (holder.holderId == TYPE_ITEM) {
            // Shifts past the header, so adapter position 3 maps to songList index 2.
            final int position = adapterPosition - 1;
            final Song song = songList.get(position);

            // Set on every bind because onViewRecycled clears this icon.
            holder.imgMoreOverflow.setImageDrawable(detailActivity.getResources().getDrawable(R.drawable.ic_context));

            Uri albumArtUri = songList.get(position).getAlbumArtUri();
            Log.i("albumArtUri====>", albumArtUri + "");


            // With no URI the image view keeps what onViewRecycled left, which is no drawable.
            if (albumArtUri != null) {
                Glide.with(MusicPlayerApplication.getContext())
                        .load(albumArtUri)
                        .placeholder(R.drawable.ic_music_note_grey)
                        .thumbnail(0.1f).into(holder.imgProfilePic);
            }

            holder.txtSongTile.setText(song.getTitle());

            totalDuration = song.getDuration();
            // Example: 245000 ms gives 245 s, and 245 % 60 = 5 seconds. Then 245000 / 60000 = 4
            // minutes, shown as "04:05". Minutes are also taken modulo 60, so 3900000 ms (65
            // minutes) shows as "05:00".
            secondsTotalDuration = (totalDuration / 1000) % 60;
            minutesTotalDuration = (totalDuration / (1000 * 60)) % 60;
            String strTotalTime = numberFormat.format(minutesTotalDuration) + ":" + numberFormat.format(secondsTotalDuration);
            holder.txtSongDescription.setText(strTotalTime + " | " + song.getAlbum());
            // The overflow icon and the row container both carry the song and its songList index
            // under the same keys, so playSelectedSong can read the position from either view.
            holder.imgMoreOverflow.setTag(R.integer.key_holder_song, song);
            holder.imgMoreOverflow.setTag(R.integer.key_holder_position, position);

            holder.imgMoreOverflow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customPopupMenu(holder.imgMoreOverflow,song);
                }
            });

            holder.container.setTag(R.integer.key_holder_song, song);
            holder.container.setTag(R.integer.key_holder_position, position);

            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playSelectedSong(v);
                }
            });
        }
    }

    private void playSelectedSong(View v) {
        // Order matters: the list and the position must be set before the copy is taken and
        // playback starts, since playSong works from the service's current position. The queue
        // gets a copy of this adapter's songList, so destroyAdapter's clear leaves it.
        Player.nowPlayingList = new ArrayList<>(songList);

        // The tag holds a songList index, which matches the new queue because the queue is a copy
        // of songList.
        Player.musicService.currentSongPosition = (int) v.getTag(R.integer.key_holder_position);
        Player.musicService.setCopyOfNowPlayingList();
        Player.musicService.playSong();

        Player.musicService.currentSong.getAlbumArtUri();
    }


    /**
     * Header rows inflate a placeholder layout and item rows inflate the song card; the holder
     * records which type it is.
     */
    @Override
    public DetailViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v;
        DetailViewHolder vhHeader = null;
        if (viewType == TYPE_ITEM) {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_layout, viewGroup, false);
            vhHeader = new DetailViewHolder(v, viewType);
        } else if (viewType == TYPE_HEADER) {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_header_placeholder, viewGroup, false);
            vhHeader = new DetailViewHolder(v, viewType);
        }
        return vhHeader;
    }

    private void customPopupMenu(final View v, final Song song) {
        Context wrapper;
        // Wraps the activity in the PopupMenu style so the menu takes that theme rather than the
        // activity's.
        wrapper = new ContextThemeWrapper(detailActivity, R.style.PopupMenu);
        PopupMenu popup = new PopupMenu(wrapper, v);

        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_menu, popup.getMenu());
        final MenuItem menuItemPopupDelete = popup.getMenu().findItem(R.id.popup_delete);
        final MenuItem menuItemPopupEditPlaylist = popup.getMenu().findItem(R.id.action_edit_playlist);
        final MenuItem menuItemPopupAddToQueue = popup.getMenu().findItem(R.id.popup_add_to_queue);
        // The shared menu resource has entries this screen does not offer. Delete, edit-playlist
        // and add-to-queue are hidden, and ringtone and play-next are forced visible.
        menuItemPopupDelete.setVisible(false);
        menuItemPopupEditPlaylist.setVisible(false);
        menuItemPopupAddToQueue.setVisible(false);
        popup.getMenu().findItem(R.id.popup_ringtone).setVisible(true);
        popup.getMenu().findItem(R.id.popup_play_next).setVisible(true);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                switch (item.getItemId()) {
                    case R.id.popup_play:
                        // v is the overflow icon, which carries the same position tag as the row,
                        // so this plays the song just as a row tap does.
                        playSelectedSong(v);
                        return true;

                    case R.id.popup_add_to_playlist:
                        openAddToPlaylistDialog(song);
                        return true;

                    case R.id.popup_add_to_queue:
                        return true;

                    case R.id.popup_delete: {
                        return true;
                    }

                    //Add to ringtone
                    case R.id.popup_ringtone: {
                        AppUtils.setAsRingtone(song, detailActivity);
                        return true;
                    }

                    case R.id.popup_play_next: {
                        int currentSongPosition = Player.musicService.getCurrentSongPosition();
                        // When the service is stopped at position 0, the chosen song is played at
                        // once by file path rather than queued.
                        if (currentSongPosition == 0 && Player.musicService.serviceState == MusicService.PlayerState.Stopped) {

                            int position = (int) v.getTag(R.integer.key_holder_position);
                            Song songToPlayNext = songList.get(position);
                            Player.musicService.playSong(songToPlayNext.getFilePath());

                        } else {
                            int position = (int) v.getTag(R.integer.key_holder_position);
                            Song songToPlayNext = songList.get(position);
                            // The queue gets a list of its own, so the insert leaves the
                            // list that a screen shows as it is.
                            Player.nowPlayingList = new ArrayList<>(Player.nowPlayingList);
                            // The song goes right after the current one, so if position 2 is
                            // playing it lands at index 3. Duplicates are then removed and the
                            // service's copy is refreshed so it sees the new order.
                            Player.nowPlayingList.add(currentSongPosition + 1, songToPlayNext);
                            Player.removeDuplicateEntriesFromNowPlayingList();
                            Player.musicService.setCopyOfNowPlayingList();
                        }
                        return true;
                    }


                }
                // Items not handled here return false, so the click is not consumed.
                return false;
            }
        });
        popup.show();
    }

    private void openAddToPlaylistDialog(final Song song) {
        // Must run first, because it reloads the playlists and creates the adapter used below.
        initData();
        LayoutInflater li = LayoutInflater.from(detailActivity);
        View promptView = li.inflate(R.layout.dialog_add_to_playlist, null);

        AlertDialog.Builder alert = new AlertDialog.Builder(detailActivity, R.style.AppCompatAlertDialogStyle);
        // Not cancelable, so the dialog closes only through its buttons or the playlist adapter's
        // close callback.
        alert.setCancelable(false);
        alert.setTitle(detailActivity.getResources().getString(R.string.lbl_add_to_playlist));
        alert.setView(promptView);

        ObservableRecyclerView recyclerViewPlaylist = (ObservableRecyclerView) promptView.findViewById(R.id.recyclerViewPlaylist);
        recyclerViewPlaylist.setHasFixedSize(true);
        final LinearLayoutManager llm = new LinearLayoutManager(detailActivity);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerViewPlaylist.setLayoutManager(llm);


        adapter.setSong(song);
        // The callback runs after a playlist row is chosen. By then show() has stored the dialog
        // in the field.
        adapter.setDialogCloseListener(new OnDialogCloseListener() {
            @Override
            public void closeDailog(boolean isClose) {
                alertAddToPlaylistDialog.dismiss();
            }
        });
        recyclerViewPlaylist.setAdapter(adapter);
        // AlertDialog buttons dismiss the dialog on click, so choosing create closes this list
        // before the new-playlist dialog opens.
        alert.setPositiveButton(detailActivity.getResources().getString(R.string.lbl_create_playlist).toUpperCase(Locale.getDefault()), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                openCreatePlaylistDialog(false, song);
            }
        });

        alert.setNegativeButton(detailActivity.getResources().getString(R.string.lbl_cancel).toUpperCase(Locale.getDefault()), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                alertAddToPlaylistDialog.dismiss();
            }
        });
        alertAddToPlaylistDialog = alert.show();
    }

    /**
     * isError marks the name field as required when the dialog is reopened after an empty name.
     */
    private void openCreatePlaylistDialog(boolean isError, final Song song) {
        LayoutInflater li = LayoutInflater.from(detailActivity);
        View promptView = li.inflate(R.layout.dialog_new_playlist, null);

        AlertDialog.Builder alert = new AlertDialog.Builder(detailActivity, R.style.AppCompatAlertDialogStyle);
        alert.setCancelable(false);
        alert.setTitle(detailActivity.getResources().getString(R.string.lbl_new_playlist));
        alert.setView(promptView);

        final EditText edtPlaylistName = (EditText) promptView.findViewById(R.id.edtPlaylistName);
        if (isError)
            edtPlaylistName.setError(detailActivity.getResources().getString(R.string.lbl_name_required));
        final EditText edtPlaylistDescription = (EditText) promptView.findViewById(R.id.edtPlaylistDescription);
        edtPlaylistName.requestFocus();

        alert.setPositiveButton(detailActivity.getResources().getString(R.string.lbl_create_playlist).toUpperCase(Locale.getDefault()), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String newPlaylistName = edtPlaylistName.getText().toString();
                String newPlaylistDesc = edtPlaylistDescription.getText().toString();
                // An empty name opens a fresh copy of this dialog with the error shown, since the
                // button has already closed this one.
                if (newPlaylistName.isEmpty() == false) {
                    boolean isPlaylistExists = false;
                    // Names are compared case-insensitively, so "Rock" matches an existing "rock".
                    // The list comes from the last initData and also holds the two entries added
                    // by lastAddedAndRecentPlayed.
                    for (Playlist plst : playlist) {
                        if (plst.getName().equalsIgnoreCase(newPlaylistName)) {
                            isPlaylistExists = true;
                            break;
                        }
                    }
                    if (!isPlaylistExists) {
                        // A name of only spaces passes the empty check but fails here, so nothing
                        // is saved and the dialog simply closes.
                        if (newPlaylistName != null && newPlaylistName.trim().length() > 0) {
                            if (MainActivity.mDataBase != null) {
                                // The playlist is created together with its first song, and the
                                // result is stored for MainActivity to read.
                                if (!MainActivity.mDataBase.isInPlaylist(newPlaylistName, song.getId())) {
                                    MainActivity.mIsPlaylistUpdated = MainActivity.mDataBase.setPlaylist(newPlaylistName, newPlaylistDesc, song.getId());
                                    // Reloads the list so a later create on this screen sees the
                                    // new name in the duplicate check.
                                    initData();
                                    dialog.dismiss();
                                }
                            }
                        }
                    } else {
                        Toast.makeText(detailActivity, "" + detailActivity.getResources().getString(R.string.lbl_plst_exists), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    openCreatePlaylistDialog(true, song);
                }
            }
        });
        alert.setNegativeButton(detailActivity.getResources().getString(R.string.lbl_cancel).toUpperCase(Locale.getDefault()), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
        alert.show();
    }

    private void initData() {
        // Requires MainActivity.mDataBase to be set, since it is dereferenced here without a null
        // check.
        playlist = MainActivity.mDataBase.getAllPlaylist();
        lastAddedAndRecentPlayed();
        adapter = new PlayListAdapter(detailActivity, playlist, true);
    }

    /**
     * Puts the two generated playlists at the head of the list, last-added at index 0 and recently
     * played at index 1. The stored playlists shift down by two.
     */
    public void lastAddedAndRecentPlayed() {
        Playlist lastAddedSongsPlaylist = MainActivity.mDataBase.getLastAddedSongsPlaylist();
        playlist.add(0, lastAddedSongsPlaylist);
        Playlist recentPlayed = MainActivity.mDataBase.getRecentlyPlayedSongsPlaylist();
        playlist.add(1, recentPlayed);

    }

    @Override
    public void onViewRecycled(DetailViewHolder holder) {
        // Clearing both images stops a reused row from showing the previous song's art while Glide
        // loads, or when the new song has no art.
        super.onViewRecycled(holder);
        if (holder.holderId == TYPE_ITEM) {
            holder.imgProfilePic.setImageDrawable(null);
            holder.imgMoreOverflow.setImageDrawable(null);
        }
    }

    /**
     * VIEWHOLDER FOR THE HEADER AND THE SONG ROWS INSIDE RECYCLERVIEW
     */
    class DetailViewHolder extends RecyclerView.ViewHolder {
        protected TextView txtSongTile;
        protected TextView txtSongDescription;
        protected ImageView imgProfilePic;
        protected ImageView imgMoreOverflow;
        protected FrameLayout container;
        protected FrameLayout frmLytHeader;
        int holderId;

        public DetailViewHolder(View v, int ViewType) {
            super(v);
            if (ViewType == TYPE_ITEM) {
                container = (FrameLayout) v.findViewById(R.id.item_layout_container);
                // Needs container, so it must stay after the lookup above.
                applyThemeChangedToListSelector();
                txtSongTile = (TextView) v.findViewById(R.id.txtSongTile);
                txtSongDescription = (TextView) v.findViewById(R.id.txtSongDescription);
                imgProfilePic = (ImageView) v.findViewById(R.id.imgProfilePic);
                imgMoreOverflow = (ImageView) v.findViewById(R.id.imgMoreOverflow);
                holderId = TYPE_ITEM;
            } else {
                frmLytHeader = (FrameLayout) v.findViewById(R.id.frmLytHeader);
                holderId = TYPE_HEADER;
            }
        }

        @SuppressLint("NewApi")
        private void applyThemeChangedToListSelector() {
            // Before Lollipop the pressed and selected states get a flat color drawable. From
            // Lollipop the layout's ripple background is recolored instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // A theme color of -1 means no custom color is set, so the default theme color
                // resource is used.
                if (detailActivity.getPlayerApplication().getThemeColor() != -1) {
                    StateListDrawable stateListDrawable = new StateListDrawable();
                    stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(detailActivity.getPlayerApplication().getThemeColor()));
                    stateListDrawable.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(detailActivity.getPlayerApplication().getThemeColor()));
                    setDrawableToFrameLayout(stateListDrawable);
                } else {
                    StateListDrawable stateListDrawable = new StateListDrawable();
                    stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(detailActivity.getResources().getColor(R.color.default_theme_color)));
                    stateListDrawable.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(detailActivity.getResources().getColor(R.color.default_theme_color)));
                    setDrawableToFrameLayout(stateListDrawable);
                }
            } else {
                // The cast needs the card layout's container background to be a RippleDrawable on
                // these versions.
                RippleDrawable d = (RippleDrawable) container.getBackground();
                if (detailActivity.getPlayerApplication().getThemeColor() != -1) {
                    ColorStateList csl = new ColorStateList(new int[][]{{android.R.attr.state_pressed}, {android.R.attr.state_selected},}, new int[]{detailActivity.getPlayerApplication().getThemeColor(), detailActivity.getPlayerApplication().getThemeColor()});
                    d.setColor(csl);
                } else {
                    ColorStateList csl = new ColorStateList(new int[][]{{android.R.attr.state_pressed}, {android.R.attr.state_selected},}, new int[]{detailActivity.getResources().getColor(R.color.default_theme_color), detailActivity.getResources().getColor(R.color.default_theme_color)});
                    d.setColor(csl);
                }
            }
        }

        private void setDrawableToFrameLayout(StateListDrawable stateListDrawable) {
            // setBackground exists from Jelly Bean; older versions use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                container.setBackground(stateListDrawable);
            } else {
                container.setBackgroundDrawable(stateListDrawable);
            }
        }
    }

    /**
     * Clears and nulls the lists and the nested adapter and drops the activity. Afterwards
     * getItemCount and binding fail on null, so call this only once the list is no longer shown.
     */
    public void destroyAdapter() {
        detailActivity = null;
        if (songList != null) {
            songList.clear();
        }
        songList = null;
        if (playlist != null) {
            playlist.clear();
        }
        playlist = null;
        if (adapter != null) {
            adapter.destroyAdapter();
        }
        adapter = null;
    }
}

/*
 * Shows an artist's albums or songs under one header row at adapter position 0, depending on the
 * DetailMenuItems tab. The constructor loads the items from Player.songs. onBindViewHolder stores
 * each row's album name, list index and tab in view tags, and its click listener and the overflow
 * menu read them back. A row click either opens AlbumDetailActivity or hands a copy of the song
 * list to Player.musicService. The overflow menu can play, play next, set a ringtone or open the
 * add-to-playlist dialog, which can lead on to the create-playlist dialog. initData must run
 * before the PlayListAdapter field is used, and destroyAdapter releases the lists and references
 * the adapter holds.
 */
package in.zalnetec.player.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import in.zalnetec.player.AbstractActivity;
import in.zalnetec.player.AlbumDetailActivity;
import in.zalnetec.player.MainActivity;
import in.zalnetec.player.MusicPlayerApplication;
import in.zalnetec.player.R;
import in.zalnetec.player.datamodel.AlbumInfo;
import in.zalnetec.player.datamodel.Playlist;
import in.zalnetec.player.datamodel.Song;
import in.zalnetec.player.enums.DetailMenuItems;
import in.zalnetec.player.fragment.IntermediateListFragment;
import in.zalnetec.player.listener.OnDialogCloseListener;
import in.zalnetec.player.notification.Player;
import in.zalnetec.player.observablescrollview.ObservableRecyclerView;
import in.zalnetec.player.service.MusicService;
import in.zalnetec.player.util.AppUtils;

import java.util.ArrayList;
import java.util.Locale;

public class IntermediateAdapter extends RecyclerView.Adapter<IntermediateAdapter.IntermediateViewHolder> {
    IntermediateListFragment intermediateListFragment;
    ArrayList<AlbumInfo> albumList;
    /**
     * The SONGS tab's items as Song objects, in dataList order, so a row's index also picks the
     * song to play or to queue as next.
     */
    ArrayList<Song> songList;
    /**
     * Rows after the header, in order, so row n shows dataList index n-1. It holds AlbumInfo
     * objects on the ALBUMS tab and Song objects on the SONGS tab.
     */
    ArrayList<Object> dataList;
    DetailMenuItems menuItems;
    String artistName;
    /**
     * These three fields are overwritten by every bind, so they hold only the last bound row;
     * click listeners use the final copies taken in onBindViewHolder instead.
     */
    Uri albumArtUri = null;
    Song song = null;
    Object data = null;
    /**
     * Songs of the album last chosen for play or add-to-playlist. openCreatePlaylistDialog reads
     * it for an album, so openAddToPlaylistDialog must fill it first.
     */
    ArrayList<Song> songsByAlbum = null;
    /**
     * The header placeholder sits at position 0 and every other position is an item row.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private Activity activity;
    /**
     * Playlists listed in the add-to-playlist dialog and checked for duplicate names; initData
     * rebuilds it with the two built-in playlists at its front.
     */
    private ArrayList<Playlist> playlist = new ArrayList<Playlist>();
    /**
     * Created anew by each initData call; the play menu item and the add-to-playlist dialog both
     * call initData before they touch it.
     */
    private PlayListAdapter adapter;
    /**
     * Kept so that the playlist adapter's close callback and the cancel button can dismiss the
     * dialog; it is set from alert.show().
     */
    private AlertDialog alertAddToPlaylistDialog = null;

    /**
     * Only the ALBUMS and SONGS tabs fill dataList. For SONGS the same objects are also copied,
     * cast to Song, into songList, so the indices of the two lists match. activity is read from
     * the fragment, so the fragment has to be attached by this point.
     */
    public IntermediateAdapter(IntermediateListFragment intermediateListFragment, DetailMenuItems tabType, String artistName) {
        this.intermediateListFragment = intermediateListFragment;
        this.menuItems = tabType;
        this.artistName = artistName;
        songList = new ArrayList<>();
        if (tabType.equals(DetailMenuItems.ALBUMS)) {
            dataList = Player.songs.getAlbumsByArtist(artistName);
        } else if (tabType.equals(DetailMenuItems.SONGS)) {
            dataList = Player.songs.getSongsByArtist(artistName);
            for (Object obj : dataList) {
                Song s = (Song) obj;
                songList.add(s);
            }
        }
        activity = intermediateListFragment.getActivity();
    }

    @Override
    public int getItemViewType(int position) {
        return isPositionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    /**
     * Holds either the header placeholder or an item row. Only the matching views are looked up,
     * so a header holder leaves the item fields null.
     */
    class IntermediateViewHolder extends RecyclerView.ViewHolder {
        protected FrameLayout container;
        protected TextView txtSongTile, txtSongDescription;
        protected ImageView imgProfilePic, imgMoreOverflow;
        protected FrameLayout frmLytHeader;
        /**
         * TYPE_ITEM or TYPE_HEADER; onBindViewHolder checks it to skip header rows.
         */
        int holderId;

        public IntermediateViewHolder(View v, int viewType) {
            super(v);
            if (viewType == TYPE_ITEM) {
                container = (FrameLayout) v.findViewById(R.id.item_layout_container);
                // Runs after container is found, because the selector is applied to the
                // container's background.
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
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                if (((AbstractActivity) IntermediateAdapter.this.activity).getPlayerApplication().getThemeColor() != -1) {
                    StateListDrawable stateListDrawable = new StateListDrawable();
                    stateListDrawable.addState(
                            new int[]{android.R.attr.state_pressed}, new ColorDrawable(((AbstractActivity) IntermediateAdapter.this.activity).getPlayerApplication().getThemeColor()));
                    stateListDrawable.addState(
                            new int[]{android.R.attr.state_selected}, new ColorDrawable(((AbstractActivity) IntermediateAdapter.this.activity).getPlayerApplication().getThemeColor()));
                    setDrawableToFrameLayout(stateListDrawable);
                } else {
                    StateListDrawable stateListDrawable = new StateListDrawable();
                    stateListDrawable.addState(
                            new int[]{android.R.attr.state_pressed}, new ColorDrawable(IntermediateAdapter.this.activity.getResources().getColor(R.color.default_theme_color)));
                    stateListDrawable.addState(
                            new int[]{android.R.attr.state_selected}, new ColorDrawable(IntermediateAdapter.this.activity.getResources().getColor(R.color.default_theme_color)));
                    setDrawableToFrameLayout(stateListDrawable);
                }
            } else {
                RippleDrawable background = (RippleDrawable) container.getBackground();
                if (((AbstractActivity) IntermediateAdapter.this.activity).getPlayerApplication().getThemeColor() != -1) {
                    // Each state array lines up with the color at the same index, so pressed and
                    // selected both get the theme color.
                    ColorStateList colorStateList = new ColorStateList(
                            new int[][]{
                                    new int[]{android.R.attr.state_pressed},
                                    new int[]{android.R.attr.state_selected}
                            },
                            new int[]{
                                    ((AbstractActivity) IntermediateAdapter.this.activity).getPlayerApplication().getThemeColor(),
                                    ((AbstractActivity) IntermediateAdapter.this.activity).getPlayerApplication().getThemeColor()
                            }
                    );
                    background.setColor(colorStateList);
                } else {
                    ColorStateList colorStateList = new ColorStateList(
                            new int[][]{
                                    new int[]{android.R.attr.state_pressed},
                                    new int[]{android.R.attr.state_selected}
                            },
                            new int[]{
                                    IntermediateAdapter.this.activity.getResources().getColor(R.color.default_theme_color),
                                    IntermediateAdapter.this.activity.getResources().getColor(R.color.default_theme_color)
                            }
                    );
                    background.setColor(colorStateList);
                }
            }
        }

        private void setDrawableToFrameLayout(StateListDrawable stateListDrawable) {
            // setBackground exists from Jelly Bean on; older releases need the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                container.setBackground(stateListDrawable);
            } else {
                container.setBackgroundDrawable(stateListDrawable);
            }
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size() + 1;
    }

    @Override
    public void onBindViewHolder(final IntermediateViewHolder holder, int position) {
        // Header rows carry no data, so only item holders are bound.
        if (holder.holderId == TYPE_ITEM) {
            // Position 3 reads dataList index 2, because the header takes position 0.
            data = dataList.get(position - 1);

            String title = "";
            String albumName = "";
            // Shadows the artistName field inside this method; the field still names the screen's
            // artist.
            String artistName = "";

            // Zero-based index into dataList and songList, stored in the tags for the click
            // handlers.
            int songPlayPosition = position-1;

            if(data instanceof AlbumInfo){
                AlbumInfo albumInfo = (AlbumInfo) data;
                // For an album, title and albumName both take the album name, and the description
                // line shows the album's artist.
                title = albumInfo.albumName;
                albumName = albumInfo.albumName;
                artistName = albumInfo.albmArtist;
                albumArtUri = albumInfo.artworkUri;
            } else if (data instanceof Song){
                song = (Song) data;
                title = song.getTitle();
                albumName = song.getAlbum();
                artistName = song.getArtist();
                albumArtUri = song.getAlbumArtUri();
            }

            // Keep this row's item and artwork for its click listeners
            final Object itemData = data;
            final Uri itemArtUri = albumArtUri;

            // Glide loads with the application context and shows a grey note placeholder until the
            // art arrives, with a thumbnail at a tenth of full size shown first.
            Glide.with(MusicPlayerApplication.getContext()).load(albumArtUri)
                    .placeholder(R.drawable.ic_music_note_grey)
                    .thumbnail(0.1f)
                    .into(holder.imgProfilePic);

            holder.txtSongTile.setText(title);
            holder.txtSongDescription.setText(artistName);

            // The tags carry the row's album name, index and tab, so at click time the listener
            // reads the row it is attached to rather than the fields that later binds overwrite.
            holder.container.setTag(R.integer.key_holder_song, albumName);
            holder.container.setTag(R.integer.key_holder_position, songPlayPosition);
            holder.container.setTag(R.integer.key_holder_tab_type, menuItems);
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads back the tags set in onBindViewHolder for this same view.
                    String albArtName = v.getTag(R.integer.key_holder_song).toString();
                    DetailMenuItems tabType = (DetailMenuItems) v.getTag(R.integer.key_holder_tab_type);
                    int position = (int) v.getTag(R.integer.key_holder_position);

                    if (tabType.equals(DetailMenuItems.ALBUMS)) {
                        // AlbumDetailActivity gets the album by name, not by id; a null art Uri is
                        // passed as a null extra.
                        Intent intent = new Intent(intermediateListFragment.getActivity(), AlbumDetailActivity.class);
                        intent.putExtra("albumTitle", albArtName);
                        intent.putExtra("albumArtUri", itemArtUri != null ? itemArtUri.toString() : null);
                        intermediateListFragment.getActivity().startActivity(intent);
                    } else if (tabType.equals(DetailMenuItems.SONGS)) {
                        // A copy of songList becomes the now playing list, so destroyAdapter's
                        // clear leaves it. The list and position are set before playSong is called.
                        Player.nowPlayingList = new ArrayList<>(songList);
                        Player.musicService.currentSongPosition = position;
                        Player.musicService.setCopyOfNowPlayingList();
                        Player.musicService.playSong();
                    }
                }
            });

            // The overflow icon gets the same tags, because customPopupMenu reads them from this
            // view for play and play next.
            holder.imgMoreOverflow.setTag(R.integer.key_holder_song, albumName);
            holder.imgMoreOverflow.setTag(R.integer.key_holder_position, songPlayPosition);
            holder.imgMoreOverflow.setTag(R.integer.key_holder_tab_type, menuItems);
            holder.imgMoreOverflow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes itemData, not the data field, so the menu acts on this row even after
                    // other rows are bound.
                    customPopupMenu(holder.imgMoreOverflow, itemData);
                }
            });
        }
    }

    @Override
    public IntermediateViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v;
        IntermediateViewHolder vhHeader = null;
        if (viewType == TYPE_ITEM) {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_layout, viewGroup, false);
            vhHeader = new IntermediateViewHolder(v, viewType);
        } else if (viewType == TYPE_HEADER) {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_header_placeholder, viewGroup, false);
            vhHeader = new IntermediateViewHolder(v, viewType);
        }
        return vhHeader;
    }

    private void customPopupMenu(View v, final Object data) {
        // The themed wrapper gives the menu the PopupMenu style.
        Context wrapper = new ContextThemeWrapper(intermediateListFragment.getActivity(), R.style.PopupMenu);

        // Initializing the popup menu and giving the reference as current context
        PopupMenu popup = new PopupMenu(wrapper, v);

        // Inflating popup menu from popup_menu.xml file
        popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());

        final MenuItem menuItemPopupDelete = popup.getMenu().findItem(R.id.popup_delete);
        final MenuItem menuItemPopupEditPlaylist = popup.getMenu().findItem(R.id.action_edit_playlist);
        final MenuItem menuItemPopupAddToQueue = popup.getMenu().findItem(R.id.popup_add_to_queue);

        // Delete, edit playlist and add to queue are hidden here. Ringtone and play next are made
        // visible only on the SONGS tab, since both treat the row as a Song.
        menuItemPopupDelete.setVisible(false);
        menuItemPopupEditPlaylist.setVisible(false);

        menuItemPopupAddToQueue.setVisible(false);

        if (menuItems.equals(DetailMenuItems.SONGS)) {
            popup.getMenu().findItem(R.id.popup_ringtone).setVisible(true);
            popup.getMenu().findItem(R.id.popup_play_next).setVisible(true);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Returns true for the ids handled here and false for any other item.
                switch (item.getItemId()) {
                    case R.id.popup_play:
                        // Builds a fresh PlayListAdapter first, because the ALBUMS branch passes
                        // the album songs to it.
                        initData();
                        String albArtName = v.getTag(R.integer.key_holder_song).toString();
                        DetailMenuItems tabType = (DetailMenuItems) v.getTag(R.integer.key_holder_tab_type);
                        int position = (int) v.getTag(R.integer.key_holder_position);
                        // An album plays from its first track: the songs fetched by album name
                        // become a copy-based now playing list, starting at position 0.
                        if (tabType.equals(DetailMenuItems.ALBUMS)) {
                            songsByAlbum = Player.songs.getSongsByAlbum(((AlbumInfo) data).albumName);
                            adapter.setArrSongs(songsByAlbum);
                            Player.nowPlayingList = new ArrayList<>(songsByAlbum);
                            Player.musicService.currentSongPosition = 0;
                            Player.musicService.setCopyOfNowPlayingList();
                            Player.musicService.playSong();
                        } else if (tabType.equals(DetailMenuItems.SONGS)) {
                            // Fetches the artist's songs again and refills songList, so the tagged
                            // position indexes the current list; playback then starts at that
                            // position.
                            dataList = Player.songs.getSongsByArtist(artistName);
                            songList.clear();
                            for (Object obj : dataList) {
                                Song s = (Song) obj;
                                songList.add(s);
                            }
                            Player.nowPlayingList = new ArrayList<>(songList);
                            Player.musicService.currentSongPosition = position;
                            Player.musicService.setCopyOfNowPlayingList();
                            Player.musicService.playSong();
                        }
                        return true;
                    case R.id.popup_delete:
                        return true;
                    case R.id.popup_add_to_playlist:
                        // Passes the row's own object, a Song or an AlbumInfo, which decides
                        // whether one song or the whole album is offered.
                        openAddToPlaylistDialog(data);
                    {
                        return true;
                    }
                    case R.id.popup_ringtone:
                    {
                        // The cast holds because this item is shown only on the SONGS tab, where
                        // data is a Song.
                        AppUtils.setAsRingtone((Song) data, activity);
                        return true;
                    }
                    case R.id.popup_play_next:
                        // When the service is stopped at position 0, the chosen song is played at
                        // once by its file path instead of being queued.
                        int currentSongPosition = Player.musicService.getCurrentSongPosition();
                        if (currentSongPosition == 0 && Player.musicService.serviceState == MusicService.PlayerState.Stopped) {
                            int activeSongIndex = (int) v.getTag(R.integer.key_holder_position);
                            // Play next takes the song from songList at the row's tagged index.
                            Song songToPlayNext = songList.get(activeSongIndex);
                            Player.musicService.playSong(songToPlayNext.getFilePath());
                        } else {
                            int activeSongIndex = (int) v.getTag(R.integer.key_holder_position);
                            Song songToPlayNext = songList.get(activeSongIndex);
                            // The queue gets a list of its own, so the insert leaves the
                            // list that a screen shows as it is.
                            Player.nowPlayingList = new ArrayList<>(Player.nowPlayingList);
                            // Inserts right after the current song: with the current song at index
                            // 4, the new one goes to index 5.
                            Player.nowPlayingList.add(currentSongPosition + 1, songToPlayNext);
                            Player.removeDuplicateEntriesFromNowPlayingList();
                            // The service copies the list only after the duplicates have been
                            // removed.
                            Player.musicService.setCopyOfNowPlayingList();
                        }
                        return true;
                    case R.id.popup_add_to_queue:
                        return true;
                }
                return false;
            }
        });
        popup.show(); //showing popup menu
    }

    private void openAddToPlaylistDialog(final Object obj) {
        // Reloads the playlists and creates a new PlayListAdapter, which the code below fills with
        // the song or the album's songs before attaching it.
        initData();
        View promptView = LayoutInflater.from(activity).inflate
                (R.layout.dialog_add_to_playlist, null);
        AlertDialog.Builder alert = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
        alert.setCancelable(false);
        alert.setTitle(activity.getResources().getString(R.string.lbl_add_to_playlist));
        alert.setView(promptView);

        ObservableRecyclerView recyclerViewPlaylist = (ObservableRecyclerView) promptView.findViewById(R.id.recyclerViewPlaylist);
        recyclerViewPlaylist.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(activity);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerViewPlaylist.setLayoutManager(llm);

        // A Song row adds one song. Anything else is taken as an AlbumInfo, and its songs are
        // stored in songsByAlbum, where the create dialog also reads them.
        if (obj instanceof Song)
            adapter.setSong((Song) obj);
        else {
            songsByAlbum = Player.songs.getSongsByAlbum(((AlbumInfo) obj).albumName);
            adapter.setArrSongs(songsByAlbum);
        }
        // The playlist adapter calls this when an entry is picked. alertAddToPlaylistDialog is
        // assigned by alert.show() before any entry can be clicked.
        adapter.setDialogCloseListener(new OnDialogCloseListener() {
            @Override
            public void closeDailog(boolean isClose) {
                alertAddToPlaylistDialog.dismiss();
            }
        });
        recyclerViewPlaylist.setAdapter(adapter);

        // Create playlist passes on the same object, so the new playlist can receive the song or
        // the album.
        alert.setPositiveButton(activity.getResources().getString(R.string.lbl_create_playlist).toUpperCase(Locale.getDefault()), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                openCreatePlaylistDialog(false, obj);
            }
        });

        alert.setNegativeButton(activity.getResources().getString(R.string.lbl_cancel).toUpperCase(Locale.getDefault()), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) { alertAddToPlaylistDialog.dismiss(); }
        });

        // Stores the shown dialog so the listeners above can dismiss it.
        alertAddToPlaylistDialog = alert.show();
    }

    /**
     * isError reopens the dialog with a name-required error on the name field. Pressing create
     * with an empty name calls this method again with true, so each failed try shows a new dialog.
     */
    private void openCreatePlaylistDialog(boolean isError, final Object obj) {
        View promptView = LayoutInflater.from(activity).inflate
                (R.layout.dialog_new_playlist, null);
        AlertDialog.Builder alert = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
        alert.setCancelable(false);
        alert.setTitle(activity.getResources().getString(R.string.lbl_new_playlist));
        alert.setView(promptView);

        final EditText edtPlaylistName = (EditText) promptView.findViewById(R.id.edtPlaylistName);

        if (isError) {
            edtPlaylistName.setError(activity.getResources().getString(R.string.lbl_name_required));
        }

        final EditText edtPlaylistDescription = (EditText) promptView.findViewById(R.id.edtPlaylistDescription);
        edtPlaylistName.requestFocus();
        alert.setPositiveButton(activity.getResources().getString(R.string.lbl_create_playlist).toUpperCase(Locale.getDefault()), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String newPlaylistName = edtPlaylistName.getText().toString();
                String newPlaylistDesc = edtPlaylistDescription.getText().toString();
                if (!newPlaylistName.isEmpty()) {
                    boolean isPlaylistExists = false;
                    // Names are compared ignoring case, so "Rock" matches "rock". The check runs
                    // against playlist, which includes the two built-in playlists added by
                    // initData.
                    for (Playlist plst : playlist) {
                        if (plst.getName().equalsIgnoreCase(newPlaylistName)) {
                            isPlaylistExists = true;
                            break;
                        }
                    }
                    if (isPlaylistExists) {
                        Toast.makeText(activity, activity.getResources().getString(R.string.lbl_plst_exists) + "", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        // A name made only of spaces passes the isEmpty test above, so it is
                        // caught here and nothing is saved.
                        if (newPlaylistName == null || newPlaylistName.trim().length() <= 0) {
                            return;
                        }
                        if (obj instanceof Song) {
                            // A song is written only when the database is set and the song is not
                            // already in that playlist; the result is kept in
                            // MainActivity.mIsPlaylistUpdated.
                            if (MainActivity.mDataBase != null && !MainActivity.mDataBase.isInPlaylist(newPlaylistName, ((Song) obj).getId())) {
                                MainActivity.mIsPlaylistUpdated = MainActivity.mDataBase.setPlaylist(newPlaylistName, newPlaylistDesc, ((Song) obj).getId());
                                initData();
                                dialog.dismiss();
                            }
                        } else {
                            // isPlaylistUpdatedLocal becomes true once any album song is written.
                            // The toast then says songs were added if at least one insert
                            // succeeded, and otherwise says they were already present.
                            boolean isPlaylistUpdatedLocal = false;
                            // Uses the songsByAlbum that openAddToPlaylistDialog set for this
                            // album.
                            for (Song s : songsByAlbum) {
                                if (MainActivity.mDataBase != null && !MainActivity.mDataBase.isInPlaylist(newPlaylistName, s.getId())) {
                                    MainActivity.mIsPlaylistUpdated = MainActivity.mDataBase.setPlaylist(newPlaylistName, newPlaylistDesc, s.getId());
                                    if (!isPlaylistUpdatedLocal && MainActivity.mIsPlaylistUpdated)
                                        isPlaylistUpdatedLocal = true;
                                }
                            }

                            if (isPlaylistUpdatedLocal) {
                                Toast.makeText(activity, activity.getResources().getString(R.string.lbl_songs_added_to_playlist) + "", Toast.LENGTH_SHORT).show();
                                initData();
                            } else {
                                Toast.makeText(activity, activity.getResources().getString(R.string.lbl_songs_already_added_to_playlist) + "", Toast.LENGTH_SHORT).show();
                            }
                            dialog.dismiss();
                        }
                    }
                } else {
                    openCreatePlaylistDialog(true, obj);
                }
            }
        });

        alert.setNegativeButton(activity.getResources().getString(R.string.lbl_cancel).toUpperCase(Locale.getDefault()), new DialogInterface.OnClickListener() {
            // Cancel needs no work here; an AlertDialog button closes the dialog by itself.
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        alert.show();
    }

    private void initData() {
        // Reloads the playlists from the database on each call, so a playlist just created appears
        // the next time. mDataBase is used here without a null test, so it must be set.
        playlist = MainActivity.mDataBase.getAllPlaylist();
        lastAddedAndRecentPlayed();
        adapter = new PlayListAdapter(activity, playlist, true);
    }

    public void lastAddedAndRecentPlayed() {
        // Prepends the two built-in playlists: a list [A, B] becomes [last added, recently played,
        // A, B].
        Playlist lastAddedSongsPlaylist = MainActivity.mDataBase.getLastAddedSongsPlaylist();
        playlist.add(0, lastAddedSongsPlaylist);
        Playlist recentPlayed = MainActivity.mDataBase.getRecentlyPlayedSongsPlaylist();
        playlist.add(1, recentPlayed);
    }

    /**
     * Destroys this adapter to free up resources
     */
    public void destroyAdapter() {
        // After this call the adapter holds no data list, so getItemCount and binding can no
        // longer run; call it only once the list is no longer shown.
        intermediateListFragment = null;
        if (albumList != null) {
            albumList.clear();
        }
        albumList = null;
        // A play hands Player.nowPlayingList a copy, so these clears leave the queue.
        if (songList != null) {
            songList.clear();
        }
        songList = null;
        if (dataList != null) {
            dataList.clear();
        }
        dataList = null;
        menuItems = null;
        artistName = null;
        if (songsByAlbum != null) {
            songsByAlbum.clear();
        }
        songsByAlbum = null;
        if (playlist != null) {
            playlist.clear();
        }
        playlist = null;
        if (adapter != null) {
            // The nested PlayListAdapter is released as well before its reference is dropped.
            adapter.destroyAdapter();
        }
        adapter = null;
        activity = null;
    }
}

/*
 * Shows the albums or songs of one genre in a RecyclerView below a header placeholder row, and
 * starts playback or edits playlists from row taps and a per-row popup menu. The constructor fills
 * dataList from Player.songs for the tab type. On the SONGS tab it also copies the entries into
 * songList, which playback and play-next index with the same zero-based position stored in each
 * row's view tags. Binding the first data row loads its artwork into the parallax header picture.
 * Popup actions call initData to reload playlists from MainActivity.mDataBase before the
 * add-to-playlist and create-playlist dialogs, which share the playlist, adapter and songsByAlbum
 * fields.
 */
package in.zalnetec.player.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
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
import in.zalnetec.player.fragment.GenresDetailListFragment;
import in.zalnetec.player.listener.OnDialogCloseListener;
import in.zalnetec.player.notification.Player;
import in.zalnetec.player.observablescrollview.ObservableRecyclerView;
import in.zalnetec.player.parallax.KenBurnsSupportView;
import in.zalnetec.player.service.MusicService;
import in.zalnetec.player.util.AppUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Adapter position 0 is the header, so every data row's adapter position is one more than its
 * index in dataList.
 */
public class GenresDetailsAdapter extends RecyclerView.Adapter<GenresDetailsAdapter.GenresDetailsViewHolder> {

    /**
     * View types
     */
    private static final int TYPE_HEADER = 0;
    /**
     * The same two values are stored in GenresDetailsViewHolder.holderId to tell the two holder
     * kinds apart.
     */
    private static final int TYPE_ITEM = 1;
    GenresDetailListFragment gdListFragment;
    KenBurnsSupportView mHeaderPicture;
    DetailMenuItems menuItems;
    /**
     * Shared across rows: each bind and each click overwrites it, so the click listeners reassign
     * it from their stored position before they use it.
     */
    private Object data;
    ArrayList<AlbumInfo> albumList;
    /**
     * Typed copy of the genre's songs for the SONGS tab; it stays empty on the ALBUMS tab.
     */
    ArrayList<Song> songList;
    /**
     * Holds AlbumInfo entries on the ALBUMS tab and Song entries on the SONGS tab.
     */
    ArrayList<Object> dataList;
    String genres;
    /**
     * Set when an album row is played or added to a playlist; the create-playlist dialog reads it
     * for non-Song data.
     */
    ArrayList<Song> songsByAlbum = null;
    /**
     * Overwritten on every bind and used for both the header picture and the row thumbnail.
     */
    Uri albumArtUri=null;
    /**
     * Rebuilt by initData with the two built-in playlists at the front; the create dialog checks
     * new names against it.
     */
    private ArrayList<Playlist> playlist = new ArrayList<>();
    /**
     * Kept so both the cancel button and the PlayListAdapter close callback can dismiss the dialog
     * that show() returned.
     */
    private AlertDialog alertAddToPlaylistDialog = null;
    /**
     * Replaced on each initData, so a song or album set on it lasts only until the next initData.
     */
    private PlayListAdapter adapter;
    private Activity activity;
    

    /**
     * tabType must be ALBUMS or SONGS; any other value leaves dataList null, and getItemCount then
     * throws a NullPointerException.
     */
    public GenresDetailsAdapter(GenresDetailListFragment gdListFragment, DetailMenuItems tabType, String genres, KenBurnsSupportView mHeaderPicture) {
        this.gdListFragment = gdListFragment;
        this.menuItems = tabType;
        this.genres = genres;
        this.mHeaderPicture = mHeaderPicture;
        songList=new ArrayList<>();
        if (tabType.equals(DetailMenuItems.ALBUMS)) {
           dataList= Player.songs.getAlbumsByGenre(this.genres);
        } else if(tabType.equals(DetailMenuItems.SONGS)) {
            dataList=Player.songs.getSongByGenres(this.genres);
            // Each entry is cast to Song, so getSongByGenres must return only Song objects or a
            // ClassCastException is thrown.
            for(Object data:dataList)
            {
                Song song=(Song)data;
                songList.add(song);
            }

        }

        // The activity is captured here because GenresDetailsViewHolder reads it while holders are
        // created.
        activity=gdListFragment.getActivity();

    }

    @Override
    public int getItemViewType(int position) {
        // With three items, positions 0 to 3 exist: 0 is the header and 1 to 3 are data rows.
        return isPositionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    /**
     * Returns true if the position is the header view
     *
     * @param position
     * @return
     */
    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    @Override
    public int getItemCount() {
        // The extra one counts the header; an empty genre gives a count of 1, which is the header
        // alone.
        return dataList.size() + 1;
    }

    @Override
    public void onBindViewHolder(GenresDetailsViewHolder holder, int position) {
        // Header holders (TYPE_HEADER) have no text or image views, so only data rows are bound.
        if (holder.holderId == TYPE_ITEM) {
            // Maps the adapter position to a dataList index, so position 1 reads dataList[0].
            data=dataList.get(position-1);
            String title = "";
            String albumName = "";
            String artistName = "";
            // This index, not the adapter position, is stored in the tags and used against
            // dataList and songList in the click handlers.
            int songPlayPosition = position - 1;
            // For an album, both the title and albumName come from the album's name, and that name
            // is what the click passes to the detail screen.
            if(data instanceof AlbumInfo) {
                AlbumInfo albumInfo=(AlbumInfo)data;
                title = albumInfo.albumName;
                 albumName = albumInfo.albumName;
                 artistName = albumInfo.albmArtist;
                albumArtUri = albumInfo.artworkUri;
            }else if(data instanceof Song)
            {
                Song song=(Song)data;
                title = song.getTitle();
                 albumName = song.getAlbum();
                 artistName = song.getArtist();
                albumArtUri = song.getAlbumArtUri();
            }

            holder.txtSongTile.setText(title);
            holder.txtSongDescription.setText(artistName);

            // Only the row at adapter position 1 sets the header, so binding that row again after
            // scrolling reloads the header picture.
            if (position == 1) {
                if (albumArtUri != null) {
                    try {
                        // Decodes a 200x200 bitmap from the artwork URI; any exception falls back
                        // to the grey music-note drawable at the same size.
                        Bitmap bitmap = AppUtils.loadArtWorkForNotification(MusicPlayerApplication.getContext(), albumArtUri, 200, 200);
                        mHeaderPicture.setBitmaps(bitmap, bitmap);
                    } catch (Exception e) {
                        Bitmap bitmaps = AppUtils.decodeSampledBitmapFromResource(gdListFragment.getActivity().getResources(), R.drawable.ic_music_note_grey, 200, 200);
                        mHeaderPicture.setBitmaps(bitmaps, bitmaps);

                    }
                } else {
                    Bitmap bitmaps = AppUtils.decodeSampledBitmapFromResource(gdListFragment.getActivity().getResources(), R.drawable.ic_music_note_grey, 200, 200);
                    mHeaderPicture.setBitmaps(bitmaps, bitmaps);

                }
            }

            // thumbnail(0.1f) shows a tenth-size version while the full image loads, with the
            // music-note drawable as the placeholder.
            Glide.with(MusicPlayerApplication.getContext()).load(albumArtUri).placeholder(R.drawable.ic_music_note_grey).thumbnail(0.1f).into(holder.imgProfilePic);

            // The icon is set again on every bind because onViewRecycled clears it.
            holder.imgMoreOverflow.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_context));

            // The row's values travel as view tags, so a click reads the values of the row last
            // bound to this view.
            holder.container.setTag(R.integer.key_holder_song, albumName);
            holder.container.setTag(R.integer.key_holder_position, songPlayPosition);
            holder.container.setTag(R.integer.key_holder_tab_type, menuItems);
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String albArtName = v.getTag(R.integer.key_holder_song).toString();
                    DetailMenuItems tabType = (DetailMenuItems) v.getTag(R.integer.key_holder_tab_type);
                    // This is the dataList index, so it can go straight into dataList.get without
                    // the header offset.
                    int position = (int) v.getTag(R.integer.key_holder_position);
                    data=dataList.get(position);
                    if (tabType.equals(DetailMenuItems.ALBUMS)) {
                        Intent intent = new Intent(gdListFragment.getActivity(), AlbumDetailActivity.class);
                        intent.putExtra("albumTitle", albArtName);
                        // The artwork extra is the URI string, or a null string extra when the
                        // album has no artwork.
                        intent.putExtra("albumArtUri", ((AlbumInfo)data).artworkUri != null ? ((AlbumInfo)data).artworkUri.toString() : null);
                        gdListFragment.getActivity().startActivity(intent);
                    } else if(tabType.equals(DetailMenuItems.SONGS)) {
                        // The now-playing list gets a copy of this adapter's songList, so
                        // destroyAdapter's clear leaves it. Setting the position before
                        // setCopyOfNowPlayingList and playSong selects the tapped song.
                        Player.nowPlayingList = new ArrayList<>(songList);
                        Player.musicService.currentSongPosition = position;
                        Player.musicService.setCopyOfNowPlayingList();
                        Player.musicService.playSong();
                    }
                }
            });

            // The overflow icon carries the same three tags, and the popup handlers read the
            // position back from this view.
            holder.imgMoreOverflow.setTag(R.integer.key_holder_song, albumName);
            holder.imgMoreOverflow.setTag(R.integer.key_holder_position, songPlayPosition);
            holder.imgMoreOverflow.setTag(R.integer.key_holder_tab_type, menuItems);
            holder.imgMoreOverflow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DetailMenuItems tag = (DetailMenuItems) v.getTag(R.integer.key_holder_tab_type);
                    int position = (int) v.getTag(R.integer.key_holder_position);
                    data=dataList.get(position);
                    // data is the row's item, passed in as a final parameter so the menu handlers
                    // keep it even after the shared field changes.
                    customPopupMenu(holder.imgMoreOverflow, menuItems, position, data);
                }
            });

        }
    }

    @Override
    public GenresDetailsViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v;
        GenresDetailsAdapter.GenresDetailsViewHolder vhHeader=null;
        // getItemViewType returns only 0 or 1, so one of these two branches always runs and a
        // holder is returned.
        if (viewType == TYPE_ITEM) {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_layout, viewGroup, false);
            vhHeader = new GenresDetailsViewHolder(v, viewType);
        } else if (viewType == TYPE_HEADER) {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_header_placeholder, viewGroup, false);
            vhHeader = new GenresDetailsViewHolder(v, viewType);
        }

        return vhHeader;
    }


    /******************* Show pop up menu ***************/

    private void customPopupMenu(View v, DetailMenuItems menuItems, final int position, final Object data) {
//creating a popup menu
        Context wrapper = new ContextThemeWrapper(gdListFragment.getActivity(), R.style.PopupMenu);
        // The ContextThemeWrapper applies the PopupMenu style to the menu.
        PopupMenu popup = new PopupMenu(wrapper, v);
//inflating menu from xml resource
        popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());


        MenuItem menuItemPopupDelete = popup.getMenu().findItem(R.id.popup_delete);
        MenuItem menuItemPopupEditPlaylist = popup.getMenu().findItem(R.id.action_edit_playlist);
        MenuItem menuItemPopupAddToQueue = popup.getMenu().findItem(R.id.popup_add_to_queue);


        // Delete, edit-playlist and add-to-queue are hidden for every row; ringtone and play-next
        // are shown on the SONGS tab.
        menuItemPopupDelete.setVisible(false);
        menuItemPopupEditPlaylist.setVisible(false);
        menuItemPopupAddToQueue.setVisible(false);
        if (menuItems.equals(DetailMenuItems.SONGS)) {
            popup.getMenu().findItem(R.id.popup_ringtone).setVisible(true);
            popup.getMenu().findItem(R.id.popup_play_next).setVisible(true);
        }
//adding click listener
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Each handled id returns true to consume the click; any other id falls through to
                // false.
                switch (item.getItemId()) {
                    case R.id.popup_delete:
                        return true;

                    case R.id.popup_add_to_queue:
                        return true;

                    case R.id.popup_play_next:
                        int currentSongPosition = Player.musicService.getCurrentSongPosition();
                        // When the service is stopped at position 0, the chosen song plays at once
                        // by file path instead of being queued.
                        if (currentSongPosition == 0 && Player.musicService.serviceState == MusicService.PlayerState.Stopped) {

                            // The position comes from the overflow icon's tag and indexes
                            // songList.
                            int position = (int) v.getTag(R.integer.key_holder_position);
                            Song songToPlayNext = songList.get(position);
                            Player.musicService.playSong(songToPlayNext.getFilePath());
                        } else {

                            int position = (int) v.getTag(R.integer.key_holder_position);
                            Song songToPlayNext = songList.get(position);
                            // The queue gets a list of its own, so the insert leaves the
                            // list that a screen shows as it is.
                            Player.nowPlayingList = new ArrayList<>(Player.nowPlayingList);
                            // Inserts right after the current song: if song 4 is playing, the
                            // chosen song goes in at index 5 and plays next.
                            Player.nowPlayingList.add(currentSongPosition + 1, songToPlayNext);
                            Player.removeDuplicateEntriesFromNowPlayingList();
                            // The service copy is taken after the insert and the duplicate
                            // removal, so it gets the final list.
                            Player.musicService.setCopyOfNowPlayingList();
                        }

                        return true;

                    case R.id.popup_add_to_playlist:
                        // The dialog receives the row's item, either a Song or an AlbumInfo, and
                        // handles each kind.
                        openAddToPlaylistDialog(data);
                        return true;

                    case R.id.popup_play:
                        // initData builds a new PlayListAdapter first, so adapter is not null when
                        // setArrSongs is called for an album below.
                        initData();
                        String albArtName = v.getTag(R.integer.key_holder_song).toString();
                        DetailMenuItems tabType = (DetailMenuItems) v.getTag(R.integer.key_holder_tab_type);
                        // The stored position is used only on the SONGS branch; an album always
                        // starts at index 0.
                        int position = (int) v.getTag(R.integer.key_holder_position);
                        if (tabType.equals(DetailMenuItems.ALBUMS)){
                            // For an album row, all of that album's songs become the now-playing
                            // list, starting from its first song.
                            songsByAlbum = Player.songs.getSongsByAlbum(((AlbumInfo)data).albumName);
                            adapter.setArrSongs(songsByAlbum);
                            Player.nowPlayingList=new ArrayList<>(songsByAlbum);
                            Player.musicService.currentSongPosition = 0;
                            Player.musicService.setCopyOfNowPlayingList();
                            Player.musicService.playSong();
                        } else if (tabType.equals(DetailMenuItems.SONGS)) {
                            // Same steps as tapping a song row: a copy of songList becomes the
                            // queue and the tapped index is selected.
                            Player.nowPlayingList = new ArrayList<>(songList);
                            Player.musicService.currentSongPosition = position;
                            Player.musicService.setCopyOfNowPlayingList();
                            Player.musicService.playSong();
                        }

                        return true;

                    case R.id.popup_ringtone:
                        // The item is cast to Song; on the SONGS tab, where ringtone is made
                        // visible, every row's data is a Song.
                        AppUtils.setAsRingtone((Song) data, activity);
                        return true;


                }
                return false;
            }
        });

        //displaying the popup
        popup.show();

    }// customPopupMenu end

    /*******
     *************  Dialog for add to playlist
     **/
    private void openAddToPlaylistDialog(final Object obj) {
        // initData reloads playlists from the database and creates the PlayListAdapter that this
        // dialog's list shows.
        initData();
        LayoutInflater li = LayoutInflater.from(activity);
        View promptView = li.inflate(R.layout.dialog_add_to_playlist, null);
        final AlertDialog.Builder alert = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
        // The dialog cannot be canceled from outside, so it closes only through its buttons or the
        // adapter's close callback.
        alert.setCancelable(false);
        alert.setTitle(activity.getResources().getString(R.string.lbl_add_to_playlist));
        alert.setView(promptView);
        ObservableRecyclerView recyclerViewPlaylist = (ObservableRecyclerView) promptView.findViewById(R.id.recyclerViewPlaylist);
        recyclerViewPlaylist.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(activity);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerViewPlaylist.setLayoutManager(llm);

        // A Song row adds one song; any other item is treated as an AlbumInfo, and the album's
        // songs are kept in songsByAlbum for the create dialog.
        if(obj instanceof Song){
            adapter.setSong((Song) obj);
        }else{
            songsByAlbum=Player.songs.getSongsByAlbum(((AlbumInfo)obj).albumName);
            adapter.setArrSongs(songsByAlbum);
        }


        // The close callback uses alertAddToPlaylistDialog, which is assigned by alert.show()
        // before the user can tap a playlist.
        adapter.setDialogCloseListener(new OnDialogCloseListener() {
            @Override
            public void closeDailog(boolean isClose) {
                alertAddToPlaylistDialog.dismiss();
            }
        });

        recyclerViewPlaylist.setAdapter(adapter);
        alert.setPositiveButton(activity.getResources().getString(R.string.lbl_create_playlist).toUpperCase(Locale.getDefault()), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // obj is passed on so the new playlist receives the same song or album songs.
                openCreatePlaylistDialog(false, obj);
            }
        });
        alert.setNegativeButton(activity.getResources().getString(R.string.lbl_cancel).toUpperCase(Locale.getDefault()), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
                alertAddToPlaylistDialog.dismiss();
            }
        });
        alertAddToPlaylistDialog = alert.show();


    }


    /*******
     *************  Dialog for create playlist
     **/
    private void openCreatePlaylistDialog(boolean isError,  final Object data) {

        // Shows the create-playlist form; an empty name reopens it with isError set, and a name
        // already in playlist only shows a toast.
        LayoutInflater li = LayoutInflater.from(activity);
        View promptView = li.inflate(R.layout.dialog_new_playlist, null);
        final AlertDialog.Builder alert = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
        alert.setCancelable(false);
        alert.setTitle(activity.getResources().getString(R.string.lbl_new_playlist));
        alert.setView(promptView);
        final EditText edtPlaylistName = (EditText) promptView.findViewById(R.id.edtPlaylistName);
        // isError is true when the dialog reopens after an empty name, and it marks the name field
        // as required.
        if (isError) {
            edtPlaylistName.setError(activity.getResources().getString(R.string.lbl_name_required));
        }
        final EditText edtPlaylistDescription = (EditText) promptView.findViewById(R.id.edtPlaylistDescription);
        edtPlaylistName.requestFocus();
        alert.setPositiveButton(activity.getResources().getString(R.string.lbl_create_playlist).toUpperCase(Locale.getDefault()), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String newPlaylistName = edtPlaylistName.getText().toString();
                String newPlaylistDesc = edtPlaylistDescription.getText().toString();
                // An empty name skips all checks and reopens this dialog with the error shown.
                if (!newPlaylistName.isEmpty()) {
                    boolean isPlaylistExists = false;
                    // Names are compared without regard to case against the list from the last
                    // initData, including the two built-in playlists.
                    for (Playlist plst : playlist) {
                        if (plst.getName().equalsIgnoreCase(newPlaylistName)) {
                            isPlaylistExists = true;
                            break;
                        }
                    }
                    if (!isPlaylistExists) {
                        // A name of only spaces passes the isEmpty check but adds nothing here.
                        if (newPlaylistName != null && newPlaylistName.trim().length() > 0) {
                            boolean isPlaylistUpdated=false;
                            if(data instanceof Song) {
                                // The song is added only when the database exists and the song is
                                // not already in the named playlist; setPlaylist's result is
                                // stored in MainActivity.mIsPlaylistUpdated.
                                if (MainActivity.mDataBase != null && !MainActivity.mDataBase.isInPlaylist(newPlaylistName, ((Song)data).getId())) {
                                    MainActivity.mIsPlaylistUpdated = MainActivity.mDataBase.setPlaylist(newPlaylistName, newPlaylistDesc, ((Song)data).getId());
                                    initData();

                                    dialog.dismiss();
                                }
                            }else{
                                // Relies on songsByAlbum having been set when the add-to-playlist
                                // dialog opened for this album.
                                for (Song s : songsByAlbum){
                                if (MainActivity.mDataBase != null && !MainActivity.mDataBase.isInPlaylist(newPlaylistName, s.getId())) {
                                    MainActivity.mIsPlaylistUpdated = MainActivity.mDataBase.setPlaylist(newPlaylistName, newPlaylistDesc, s.getId());
                                    // Becomes true once any setPlaylist call succeeds and stays
                                    // true; results false, true, false give true and the added
                                    // toast.
                                    if (!isPlaylistUpdated) {
                                        isPlaylistUpdated = MainActivity.mIsPlaylistUpdated;
                                    }
                                }
                            }
                                if (isPlaylistUpdated) {
                                    Toast.makeText(activity, ""+activity.getResources().getString(R.string.lbl_songs_added_to_playlist), Toast.LENGTH_SHORT).show();
                                    initData();
                                }else{
                                    Toast.makeText(activity, ""+activity.getResources().getString(R.string.lbl_songs_already_added_to_playlist), Toast.LENGTH_SHORT).show();
                                }
                                dialog.dismiss();
                            }
                        }


                    } else {
                        Toast.makeText(activity, "" + activity.getResources().getString(R.string.lbl_plst_exists), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    // Opens a new create dialog with the error flag and the same data.
                    openCreatePlaylistDialog(true,data);
                }

            }
        });

        alert.setNegativeButton(activity.getResources().getString(R.string.lbl_cancel).toUpperCase(Locale.getDefault()), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });
        alert.show();
    }

    /**
     * Needs MainActivity.mDataBase to be non-null, because getAllPlaylist is called on it without
     * a check.
     */
    private void initData() {
        playlist = MainActivity.mDataBase.getAllPlaylist();
        lastAddedAndRecentPlayed();
        // The new adapter wraps the rebuilt playlist list, so the dialog list shows the two
        // built-in entries first.
        adapter = new PlayListAdapter(activity, playlist, true);

    }

    public void lastAddedAndRecentPlayed() {
        Playlist lastAddedSongsPlaylist = MainActivity.mDataBase.getLastAddedSongsPlaylist();
        // Inserting at 0 and then at 1 puts the last-added playlist first and the recently-played
        // playlist second.
        playlist.add(0, lastAddedSongsPlaylist);
        Playlist recentPlayed = MainActivity.mDataBase.getRecentlyPlayedSongsPlaylist();
        playlist.add(1, recentPlayed);
    }


    @Override
    public void onViewRecycled(GenresDetailsViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder.holderId == TYPE_ITEM) {
            // Dropping the drawables releases the loaded images; onBindViewHolder sets both again
            // before the row is shown.
            holder.imgProfilePic.setImageDrawable(null);
            holder.imgMoreOverflow.setImageDrawable(null);
        }
    }

    /**
     * Each list is cleared before its reference is dropped, and the PlayListAdapter is told to
     * release as well; any later bind, click or dialog then finds null fields.
     */
    public void destroyAdapter(){
        gdListFragment=null;
        if(albumList!=null){
            albumList.clear();
        }
        albumList=null;
        if(songList!=null){
            songList.clear();
        }
        songList=null;
        if(dataList!=null){
            dataList.clear();
        }
        dataList=null;
        mHeaderPicture=null;
        menuItems=null;
        genres = null;
        if(songsByAlbum!=null){
            songsByAlbum.clear();
        }
        songsByAlbum=null;
        if(playlist!=null){
            playlist.clear();
        }
        playlist=null;
        if(adapter!=null){
            adapter.destroyAdapter();
        }
        adapter=null;
        activity=null;



    }
    /**
     * holderId tells data rows (TYPE_ITEM) from the header (TYPE_HEADER). onBindViewHolder and
     * onViewRecycled check it before touching the item views.
     */
    class GenresDetailsViewHolder extends RecyclerView.ViewHolder {
        /**
         * TYPE_ITEM holders have the card views set; TYPE_HEADER holders have only frmLytHeader
         * set.
         */
        int holderId;
        protected FrameLayout container;
        protected TextView txtSongTile;
        protected TextView txtSongDescription;
        protected ImageView imgProfilePic;
        protected ImageView imgMoreOverflow;
        protected FrameLayout frmLytHeader;

        /**
         * viewType decides which views are looked up, matching the layout chosen in
         * onCreateViewHolder.
         */
        public GenresDetailsViewHolder(View v, int viewType) {
            super(v);
            if (viewType == TYPE_ITEM) {
                container = (FrameLayout) v.findViewById(R.id.item_layout_container);
                // Runs right after container is found because it sets the container's background,
                // and it reads the adapter's activity field, which the constructor set.
                applyThemeChangedToListSelector();
                txtSongTile = (TextView) v.findViewById(R.id.txtSongTile);
                txtSongDescription = (TextView) v.findViewById(R.id.txtSongDescription);
                imgProfilePic = (ImageView) v.findViewById(R.id.imgProfilePic);
                imgMoreOverflow = (ImageView) v.findViewById(R.id.imgMoreOverflow);

                holderId = TYPE_ITEM;
            }

            else {
                frmLytHeader = (FrameLayout) v.findViewById(R.id.frmLytHeader);
                holderId = TYPE_HEADER;
            }
        }

        /**
         * Colors the row's pressed and selected states with the app theme color, or with
         * default_theme_color when getThemeColor returns -1. Before Lollipop it sets a new
         * StateListDrawable; on Lollipop and later it recolors the existing ripple.
         */
        @SuppressLint("NewApi")
        private void applyThemeChangedToListSelector() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // The activity is cast to AbstractActivity, so the hosting activity must extend
                // it.
                if (((AbstractActivity)activity).getPlayerApplication().getThemeColor() != -1) {
                    StateListDrawable stateListDrawable = new StateListDrawable();
                    stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(((AbstractActivity)activity).getPlayerApplication().getThemeColor()));
                    stateListDrawable.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(((AbstractActivity)activity).getPlayerApplication().getThemeColor()));
                    setDrawableToFrameLayout(stateListDrawable);
                } else {
                    StateListDrawable stateListDrawable = new StateListDrawable();
                    stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(activity.getResources().getColor(R.color.default_theme_color)));
                    stateListDrawable.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(activity.getResources().getColor(R.color.default_theme_color)));
                    setDrawableToFrameLayout(stateListDrawable);
                }
            } else {

                // On API 21 and later this cast needs the card container's background to be a
                // RippleDrawable.
                RippleDrawable background = (RippleDrawable) container.getBackground();
                if (((AbstractActivity)activity).getPlayerApplication().getThemeColor() != -1) {
                    ColorStateList colorStateList = new ColorStateList(
                            new int[][]{
                                    new int[]{android.R.attr.state_pressed},
                                    new int[]{android.R.attr.state_selected}
                            },
                            new int[]{
                                    ((AbstractActivity)activity).getPlayerApplication().getThemeColor(),
                                    ((AbstractActivity)activity).getPlayerApplication().getThemeColor()
                            });
                    background.setColor(colorStateList);
                } else {
                    ColorStateList colorStateList = new ColorStateList(
                            new int[][]{
                                    new int[]{android.R.attr.state_pressed},
                                    new int[]{android.R.attr.state_selected}
                            },
                            new int[]{
                                    activity.getResources().getColor(R.color.default_theme_color),
                                    activity.getResources().getColor(R.color.default_theme_color)
                            });
                    background.setColor(colorStateList);
                }

            }

        }

        private void setDrawableToFrameLayout(StateListDrawable stateListDrawable) {
            // setBackground exists from Jelly Bean on; older versions use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                container.setBackground(stateListDrawable);
            } else {
                container.setBackgroundDrawable(stateListDrawable);
            }
        }
    }


}

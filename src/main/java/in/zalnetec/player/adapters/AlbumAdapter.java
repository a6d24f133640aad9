/*
 * Shows the albums from Player.songs as cards in a RecyclerView and handles what a user does with
 * each album. For each card it loads the artwork with Glide and shows the song count and artist.
 * Tapping a card opens AlbumDetailActivity. The overflow icon opens a popup that can play the
 * whole album or add its songs to a playlist. The albums list is taken once, in the constructor.
 * Each row's album and position travel to the click listeners as view tags. The songsByAlbum field
 * is set when the add-to-playlist dialog opens and is read later by the create-playlist dialog, so
 * those two must run in that order. destroyAdapter drops every reference, and the adapter can't be
 * used afterwards.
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
import android.util.Log;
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
import in.zalnetec.player.fragment.AlbumListFragment;
import in.zalnetec.player.indexablerecyclerview.BubbleTextGetter;
import in.zalnetec.player.listener.OnDialogCloseListener;
import in.zalnetec.player.listener.OnViewChangeListener;
import in.zalnetec.player.notification.Player;
import in.zalnetec.player.observablescrollview.ObservableRecyclerView;

import java.util.ArrayList;
import java.util.Locale;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> implements BubbleTextGetter {

    boolean isInPlaylist = false;

    /**
     * Assigned straight from Player.songs.getAlbums() with no copy made here, so destroyAdapter's
     * clear() empties that same list object.
     */
    ArrayList<AlbumInfo> albumList;
    AlbumListFragment albumFragment;

    OnViewChangeListener viewChangeListener;
    /**
     * Taken once from the fragment in the constructor. The view holders cast it to
     * AbstractActivity to read the theme color, so the hosting activity must be one.
     */
    Activity localActivity=null;
    /**
     * Holds the songs of the album the popup last acted on. It is filled by the play action or by
     * openAddToPlaylistDialog, and openCreatePlaylistDialog adds exactly these songs.
     */
    ArrayList<Song> songsByAlbum=null;
    /**
     * Filled by initData with the stored playlists, with the last-added and recently-played
     * playlists placed first. The create dialog checks it for duplicate names.
     */
    private ArrayList<Playlist> playlist = new ArrayList<>();
    /**
     * Kept so the PlayListAdapter close callback and the Cancel button can dismiss the dialog that
     * is showing.
     */
    private AlertDialog alertAddToPlaylistDialog = null;
    /**
     * A new instance is built on every initData call, so each add-to-playlist dialog gets a fresh
     * one.
     */
    private PlayListAdapter adapter;

    /**
     * The fragment must already be attached, because getActivity() is read here and the result is
     * kept in localActivity.
     */
    public AlbumAdapter(AlbumListFragment albumFragment,OnViewChangeListener viewChangeListener, boolean isInPlaylist){
        this.albumFragment=albumFragment;
        this.viewChangeListener=viewChangeListener;
        this.isInPlaylist=isInPlaylist;
        albumList= Player.songs.getAlbums();
        localActivity=albumFragment.getActivity();
    }

    @Override
    public int getItemCount() {
        return albumList.size();
    }

    @Override
    public void onBindViewHolder(final AlbumViewHolder holder, final int position) {
                // Captured as final so the row click listener passes along the artwork of the
                // album bound at this moment.
                final  Uri  albumArtUri  = albumList.get(position).artworkUri;
                Log.i("albumArtUri====>",albumArtUri+"");
                // Both icons are set again on every bind because onViewRecycled sets them to null.
                holder.imgMoreOverflow.setImageDrawable(albumFragment.getActivity().getResources().getDrawable(R.drawable.ic_context));
                holder.imgPlaceHolder.setImageDrawable(albumFragment.getActivity().getResources().getDrawable(R.drawable.ic_music_note_grey));
                // When there is no artwork Glide is skipped. A recycled holder's picture was
                // already cleared in onViewRecycled, so it doesn't keep a previous album's art.
                if(albumArtUri!=null)
                Glide.with(MusicPlayerApplication.getContext()).load(albumArtUri).into(holder.imgProfilePic);

               holder.txtSongTile.setText(albumList.get(position).albumName);

                // This local variable shadows the songsByAlbum field, so binding a row never
                // changes the songs the popup or dialogs use.
                ArrayList<Song> songsByAlbum= Player.songs.getSongsByAlbum(albumList.get(position).albumName);

                int songsCount=songsByAlbum.size();

                // Only a count of exactly one uses the singular label; zero and counts of two or
                // more use the plural. For example, 3 songs gives "3 <lbl_song_s> | <albmArtist>".
                if(songsCount==1)
                holder.txtSongDescription.setText(String.valueOf(songsCount)+" "+albumFragment.getActivity().getResources().getString(R.string.lbl_song)+" | "+albumList.get(position).albmArtist);
                else
                holder.txtSongDescription.setText(String.valueOf(songsCount)+" "+albumFragment.getActivity().getResources().getString(R.string.lbl_song_s)+" | "+albumList.get(position).albmArtist);



        // The album and position are stored as tags on both clickable views, and the listeners
        // read them back from the view that was clicked.
        holder.container.setTag(R.integer.key_holder_song, albumList.get(position));
        holder.container.setTag(R.integer.key_holder_position, position);

        holder.imgMoreOverflow.setTag(R.integer.key_holder_song, albumList.get(position));
        holder.imgMoreOverflow.setTag(R.integer.key_holder_position, position);

        holder.imgMoreOverflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlbumInfo info = (AlbumInfo)v.getTag(R.integer.key_holder_song);
                // The position is read from the tag and passed on, but customPopupMenu doesn't use
                // it.
                int pos=(Integer)v.getTag(R.integer.key_holder_position);
                customPopupMenu(holder.imgMoreOverflow, info, pos);
            }
        });

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the detail screen with the album name from the container's tag and the
                // artwork URI as a string, or a null extra when the album has no artwork.
                Intent i = new Intent(albumFragment.getActivity(),AlbumDetailActivity.class);
                i.putExtra("albumTitle",((AlbumInfo) v.getTag(R.integer.key_holder_song)).albumName);
                i.putExtra("albumArtUri",albumArtUri != null ? albumArtUri.toString() : null);
                albumFragment.getActivity().startActivity(i);
            }
        });
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
                // Every view type inflates card_layout. Passing the parent with attachToRoot false
                // lets the layout params resolve while RecyclerView does the attaching itself.
                View v = LayoutInflater.from(albumFragment.getActivity()).inflate(R.layout.card_layout, viewGroup, false);
                AlbumViewHolder vhItem = new AlbumViewHolder(v, viewType);
        return vhItem;
    }

    /**
     * A non-static inner class, so it can reach the outer adapter's localActivity while it applies
     * the theme.
     */
    class AlbumViewHolder extends RecyclerView.ViewHolder {
        protected FrameLayout container;
        protected TextView txtSongTile;
        protected TextView txtSongDescription;
        protected ImageView imgProfilePic;
        protected ImageView imgMoreOverflow;
        protected ImageView imgPlaceHolder;

        public AlbumViewHolder(View v,int viewType) {
            super(v);
            container=(FrameLayout)v.findViewById(R.id.item_layout_container);
            // Runs right after container is found, since theming needs only that view and runs
            // once per holder, not on each bind.
            applyThemeChangedToListSelector();
            txtSongTile =  (TextView) v.findViewById(R.id.txtSongTile);
            txtSongDescription = (TextView)  v.findViewById(R.id.txtSongDescription);
            imgProfilePic = (ImageView) v.findViewById(R.id.imgProfilePic);
            imgMoreOverflow = (ImageView) v.findViewById(R.id.imgMoreOverflow);
            imgPlaceHolder = (ImageView) v.findViewById(R.id.imgPlaceHolder);
        }
        @SuppressLint("NewApi")
        private void applyThemeChangedToListSelector() {
            // Below Lollipop the background is replaced with a StateListDrawable. Pressed and
            // selected states use the app's theme color, or default_theme_color when
            // getThemeColor() returns -1.
            if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                if(((AbstractActivity)localActivity).getPlayerApplication().getThemeColor() != -1) {
                    StateListDrawable stateListDrawable = new StateListDrawable();
                    stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(((AbstractActivity)localActivity).getPlayerApplication().getThemeColor()));
                    stateListDrawable.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(((AbstractActivity)localActivity).getPlayerApplication().getThemeColor()));

                    setDrawableToFrameLayout(stateListDrawable);
                } else {
                    StateListDrawable stateListDrawable = new StateListDrawable();
                    stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(localActivity.getResources().getColor(R.color.default_theme_color)));
                    stateListDrawable.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(localActivity.getResources().getColor(R.color.default_theme_color)));
                    setDrawableToFrameLayout(stateListDrawable);

                }
            } else {
                // From Lollipop on, the container's existing background is cast to RippleDrawable
                // and only its color is changed. card_layout's container must therefore have a
                // ripple background, or the cast throws a ClassCastException.
                RippleDrawable background = (RippleDrawable) container.getBackground();

                // The same -1 check as in the branch above decides between the app's theme color
                // and default_theme_color for the ripple.
                if(((AbstractActivity)localActivity).getPlayerApplication().getThemeColor() != -1) {
                    ColorStateList colorStateList = new ColorStateList(
                            new int[][]{
                                    new int[]{android.R.attr.state_pressed},
                                    new int[]{android.R.attr.state_selected},
                            },
                            new int[]{
                                    ((AbstractActivity)localActivity).getPlayerApplication().getThemeColor(),
                                    ((AbstractActivity)localActivity).getPlayerApplication().getThemeColor()

                            }
                    );
                    background.setColor(colorStateList);
                } else {
                    ColorStateList colorStateList = new ColorStateList(
                            new int[][]{
                                    new int[]{android.R.attr.state_pressed},
                                    new int[]{android.R.attr.state_selected},
                            },
                            new int[]{
                                    localActivity.getResources().getColor(R.color.default_theme_color),
                                    localActivity.getResources().getColor(R.color.default_theme_color)

                            }
                    );
                    background.setColor(colorStateList);
                }
            }
        }
        /**
         * View.setBackground only exists from Jelly Bean on, so older versions fall back to
         * setBackgroundDrawable.
         */
        private void setDrawableToFrameLayout(StateListDrawable stateListDrawable) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                container.setBackground(stateListDrawable);
            } else {
                container.setBackgroundDrawable(stateListDrawable);
            }

        }
    }
    @Override
    public String getTextToShowInBubble(int pos) {
        // Supplies the fast-scroll bubble with the first character of the album name; for example,
        // "Abbey Road" gives "A". An empty name gives an empty string.
        return albumList.get(pos).albumName.length() > 0 ? Character.toString(albumList.get(pos).albumName.charAt(0)) : "";
    }
    /**
     * The popup is styled through a ContextThemeWrapper with R.style.PopupMenu. The delete,
     * edit-playlist and add-to-queue items of the shared popup_menu are hidden, so play and add to
     * playlist remain.
     */
    private void customPopupMenu(final View v, final AlbumInfo albumInfo, Integer position) {
        Context wrapper = new ContextThemeWrapper(albumFragment.getActivity(), R.style.PopupMenu);
        PopupMenu popup = new PopupMenu(wrapper, v);
        popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());
        final MenuItem menuItemPopupDelete = popup.getMenu().findItem(R.id.popup_delete);
        final MenuItem menuItemPopupEditPlaylist = popup.getMenu().findItem(R.id.action_edit_playlist);
        final MenuItem menuItemPopupAddToQueue = popup.getMenu().findItem(R.id.popup_add_to_queue);
        menuItemPopupDelete.setVisible(false);
        menuItemPopupEditPlaylist.setVisible(false);
        menuItemPopupAddToQueue.setVisible(false);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.popup_play:
                        songsByAlbum= Player.songs.getSongsByAlbum(albumInfo.albumName);

                        // A copy of the album's songs replaces Player.nowPlayingList before the two
                        // service calls that follow, so destroyAdapter's clear leaves the queue.
                        Player.nowPlayingList = new ArrayList<>(songsByAlbum);
                        // Set to the album's first song before the service copies the now-playing
                        // list and starts playback.
                        Player.musicService.currentSongPosition = 0;
                        Player.musicService.setCopyOfNowPlayingList();
                        Player.musicService.playSong();
                        return true;
                    case R.id.popup_add_to_playlist:
                        openAddToPlaylistDialog(albumInfo);
                        return true;
                    case R.id.popup_add_to_queue:
                        return true;
                    case R.id.popup_delete:
                        return true;
                    default:
                        // Any id not handled here returns false, which leaves the click
                        // unconsumed.
                        return false;
                }
            }
        });
        popup.show();
    }
    private void openAddToPlaylistDialog(final AlbumInfo albumInfo) {
        // Must run first: it builds the adapter used just below and reloads the playlists from the
        // database each time the dialog opens.
        initData();
        View promptView = LayoutInflater.from(localActivity).inflate(R.layout.dialog_add_to_playlist, null);
        AlertDialog.Builder alert = new AlertDialog.Builder(localActivity,R.style.AppCompatAlertDialogStyle);
        // Not cancelable, so only the Cancel button or the PlayListAdapter close callback can
        // close it.
        alert.setCancelable(false);
        alert.setTitle(localActivity.getResources().getString(R.string.lbl_add_to_playlist));
        alert.setView(promptView);

        ObservableRecyclerView recyclerViewPlaylist = (ObservableRecyclerView)promptView.findViewById(R.id.recyclerViewPlaylist);
        recyclerViewPlaylist.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(localActivity);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerViewPlaylist.setLayoutManager(llm);
        // Loads the field rather than a local, because the create-playlist path that can follow
        // adds these same songs.
        songsByAlbum= Player.songs.getSongsByAlbum(albumInfo.albumName);
        adapter.setArrSongs(songsByAlbum);
        // The callback uses alertAddToPlaylistDialog, which alert.show() assigns before the user
        // can tap anything in the list.
        adapter.setDialogCloseListener(new OnDialogCloseListener() {
            @Override
            public void closeDailog(final boolean isClose) {
                alertAddToPlaylistDialog.dismiss();
            }
        });
        recyclerViewPlaylist.setAdapter(adapter);

        alert.setPositiveButton(localActivity.getResources().getString(R.string.lbl_create_playlist).toUpperCase(Locale.getDefault()), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The AlertDialog closes itself on this button, then the new-playlist dialog opens
                // with no error shown.
                openCreatePlaylistDialog(false, albumInfo);
            }
        });
        alert.setNegativeButton(localActivity.getResources().getString(R.string.lbl_cancel).toUpperCase(Locale.getDefault()), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                alertAddToPlaylistDialog.dismiss();
            }
        });
        // show() returns the AlertDialog it builds; it is stored so the callbacks above can
        // dismiss it.
        alertAddToPlaylistDialog = alert.show();

    }
    /**
     * Builds the new-playlist dialog. When isError is true, the name field opens with the "name
     * required" error already shown.
     */
    private void openCreatePlaylistDialog(boolean isError, final AlbumInfo albumInfo) {
        View promptView = LayoutInflater.from(localActivity).inflate(R.layout.dialog_new_playlist, null);
        AlertDialog.Builder alert = new AlertDialog.Builder(localActivity,R.style.AppCompatAlertDialogStyle);
        alert.setCancelable(false);
        alert.setTitle(localActivity.getResources().getString(R.string.lbl_new_playlist));
        alert.setView(promptView);
        final EditText edtPlaylistName = (EditText)promptView.findViewById(R.id.edtPlaylistName);
        if(isError) {
            edtPlaylistName.setError(localActivity.getResources().getString(R.string.lbl_name_required));
        }
        final EditText edtPlaylistDescription = (EditText)promptView.findViewById(R.id.edtPlaylistDescription);
        edtPlaylistName.requestFocus();
        alert.setPositiveButton(localActivity.getResources().getString(R.string.lbl_create_playlist).toUpperCase(Locale.getDefault()), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String newPlaylistName = edtPlaylistName.getText().toString();
                String newPlaylistDesc = edtPlaylistDescription.getText().toString();
                // A name made only of whitespace counts as empty and takes the else branch.
                if(!newPlaylistName.trim().isEmpty()){
                    boolean isPlaylistExists = false;
                    // The name is checked against every entry of playlist without regard to case,
                    // including the two entries lastAddedAndRecentPlayed puts first. For example,
                    // "rock" matches an existing "Rock".
                    for(Playlist plst : playlist) {
                        if(plst.getName().equalsIgnoreCase(newPlaylistName)) {
                            isPlaylistExists = true;
                            break;
                        }
                    }
                    if(!isPlaylistExists) {
                        if(newPlaylistName != null && newPlaylistName.trim().length() > 0) {
                            boolean isPlaylistUpdatedLocal=false;
                            // Only songs not already in the named playlist are written.
                            // MainActivity.mIsPlaylistUpdated keeps the result of the last write,
                            // while isPlaylistUpdatedLocal becomes true if any write succeeds. For
                            // example, with 5 songs of which 2 are present, 3 writes run, and one
                            // success is enough for the success toast. With no database, nothing
                            // is written and the "already added" toast shows.
                            for(Song s : songsByAlbum) {
                                if(MainActivity.mDataBase != null && !MainActivity.mDataBase.isInPlaylist(newPlaylistName, s.getId())) {
                                    MainActivity.mIsPlaylistUpdated = MainActivity.mDataBase.setPlaylist(newPlaylistName, newPlaylistDesc, s.getId());
                                    if(isPlaylistUpdatedLocal==false && MainActivity.mIsPlaylistUpdated)
                                        isPlaylistUpdatedLocal=true;
                                }
                            }
                            if(isPlaylistUpdatedLocal) {
                                Toast.makeText(localActivity, "" + localActivity.getResources().getString(R.string.lbl_songs_added_to_playlist), Toast.LENGTH_SHORT).show();
                                // Reloads playlist and rebuilds adapter so the new playlist is
                                // there the next time a dialog opens.
                                initData();
                            } else {
                                Toast.makeText(localActivity, "" + localActivity.getResources().getString(R.string.lbl_songs_already_added_to_playlist), Toast.LENGTH_SHORT).show();
                            }
                            dialog.dismiss();
                        }
                    } else {
                        Toast.makeText(localActivity, "" + localActivity.getResources().getString(R.string.lbl_plst_exists), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // AlertDialog buttons close the dialog on click, so an empty or blank name
                    // reopens a fresh dialog that shows the "name required" error.
                    openCreatePlaylistDialog(true, albumInfo);
                }
            }
        });
        // The handler does nothing, because the dialog closes itself when the button is pressed.
        alert.setNegativeButton(localActivity.getResources().getString(R.string.lbl_cancel).toUpperCase(Locale.getDefault()), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        alert.show();
    }
    /**
     * Reads MainActivity.mDataBase without a null check, so the database must be open before any
     * playlist dialog is shown.
     */
    private void initData() {
        playlist = MainActivity.mDataBase.getAllPlaylist();
        lastAddedAndRecentPlayed();
        adapter = new PlayListAdapter(playlist,albumFragment,true);
    }
    public void lastAddedAndRecentPlayed(){
        Playlist lastAddedSongsPlaylist = MainActivity.mDataBase.getLastAddedSongsPlaylist();
        // Inserting at 0 and then 1 orders the list as last added, recently played, then the
        // stored playlists. It relies on playlist having just been reloaded, because repeated
        // calls on the same list would insert the two entries again.
        playlist.add(0,lastAddedSongsPlaylist);
        Playlist recentPlayed = MainActivity.mDataBase.getRecentlyPlayedSongsPlaylist();
        playlist.add(1,recentPlayed);
    }
    @Override
    public void onViewRecycled(AlbumViewHolder holder) {
        super.onViewRecycled(holder);
        holder.imgProfilePic.setImageDrawable(null);
        holder.imgMoreOverflow.setImageDrawable(null);
        holder.imgPlaceHolder.setImageDrawable(null);

    }
    /**
     * Clears and nulls every list, listener and nested adapter, and calls destroyAdapter on the
     * PlayListAdapter. After this, getItemCount and binding would hit null fields, so it must only
     * be called once the RecyclerView no longer uses this adapter.
     */
    public void destroyAdapter(){
        albumFragment=null;
        if(albumList!=null)
            albumList.clear();
        albumList=null;
        viewChangeListener=null;
        localActivity=null;
        if(songsByAlbum!=null)
            songsByAlbum.clear();
        songsByAlbum=null;
        if(playlist!=null)
            playlist.clear();
        playlist=null;
        if(adapter!=null)
            adapter.destroyAdapter();
        adapter=null;
        alertAddToPlaylistDialog=null;

    }
}

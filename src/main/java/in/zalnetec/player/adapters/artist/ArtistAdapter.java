/*
 * Shows artists as cards in a RecyclerView and handles the actions each card offers. Rows are
 * AlbumInfo entries in artistList; binding fills the title and artwork and stores the row on its
 * views, and a card tap opens ArtistDetailActivity with the artist name and artwork URI. The
 * overflow menu can play all of the artist's songs or add them to a playlist, and both paths first
 * call initData, which reloads playlists from MainActivity.mDataBase and builds a fresh
 * PlayListAdapter. songsByArtist is shared by the menu handlers and the create-playlist dialog, so
 * it holds the songs of the artist whose menu was last used.
 */
package in.zalnetec.player.adapters.artist;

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

import in.zalnetec.player.AbstractActivity;
import in.zalnetec.player.ArtistDetailActivity;
import in.zalnetec.player.MainActivity;
import in.zalnetec.player.MusicPlayerApplication;
import in.zalnetec.player.R;
import in.zalnetec.player.adapters.PlayListAdapter;
import in.zalnetec.player.datamodel.AlbumInfo;
import in.zalnetec.player.datamodel.Playlist;
import in.zalnetec.player.datamodel.Song;
import in.zalnetec.player.indexablerecyclerview.BubbleTextGetter;
import in.zalnetec.player.listener.OnDialogCloseListener;
import in.zalnetec.player.notification.Player;
import in.zalnetec.player.observablescrollview.ObservableRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 *@This is {@link ArtistAdapter} Class.
 * For displaying artist items in card view.
 */
public class ArtistAdapter extends RecyclerView.Adapter<ArtistAdapter.ArtistViewHolder> implements BubbleTextGetter {
    /**
     * Context for resources, dialogs and intents. The view holder casts it to AbstractActivity to
     * read the theme colour, so both constructors must receive an activity of that type.
     */
    Activity localActivity = null;
    /**
     * Filled by the play and add-to-playlist paths. It is read later by the create-playlist
     * dialog, which is reached only from the add-to-playlist dialog, so it is always set by then.
     */
    ArrayList<Song> songsByArtist = null;
    private List<ArtistInfo> artistInfoList;
    private List<AlbumInfo> artistList;
    /**
     * Null in search mode. initData uses this to choose which PlayListAdapter constructor to call.
     */
    ArtistFragment artistFragment;
    /**
     * Replaced on every initData. The create-playlist dialog checks new names against it,
     * including the two built-in lists at its front.
     */
    private ArrayList<Playlist> playlist = new ArrayList<>();
    /**
     * Rebuilt by each initData, so every dialog or play action gets its own playlist adapter.
     */
    private PlayListAdapter adapter;
    /**
     * Set from alert.show(), so both the Cancel button and the playlist adapter's close callback
     * can dismiss the dialog that is currently open.
     */
    private AlertDialog alertAddToPlaylistDialog = null;

    /**
     * Constructor for search results. There is no fragment, so initData builds the playlist
     * adapter from the activity, and artistInfoList stays null.
     */
    public ArtistAdapter(ArrayList<AlbumInfo> artistsSearched, Activity searchActivity) {
        this.artistList = artistsSearched;
        localActivity = searchActivity;
    }

    /**
     * Constructor for the library screen. Rows come from Player.songs.getArtists(), not from
     * artistInfoList, which is only held here and cleared in destroyAdapter.
     */
    public ArtistAdapter(List<ArtistInfo> artistInfoList, ArtistFragment artistFragment) {
        super();
        this.artistInfoList = artistInfoList;
        this.artistFragment = artistFragment;
        this.artistList = Player.songs.getArtists();
        localActivity = artistFragment.getActivity();
    }

    @Override
    public int getItemCount() {
        // Follows artistList, which the search constructor takes as passed and the library
        // constructor reads from Player.songs.
        return artistList.size();
    }

    /**
     * Binds one artist card. The grey note always goes on the placeholder view, and artwork is
     * loaded into a separate view only when the artist has an artwork URI; else that view is
     * cleared.
     */
    @Override
    public void onBindViewHolder(final ArtistViewHolder holder, int position) {
        final String artist = artistList.get(position).artistName;
        final Uri albumArtUri = artistList.get(position).artworkUri;
        Log.i("albumArtUri====>", "" + albumArtUri);
        holder.imgPlaceHolder.setImageDrawable(localActivity.getResources().getDrawable(R.drawable.ic_music_note_grey));
        if (albumArtUri != null) {
            Glide.with(MusicPlayerApplication.getContext()).load(albumArtUri).into(holder.imgProfilePic);
        } else {
            // A recycled card drops the previous artist's picture and any load still under way.
            Glide.clear(holder.imgProfilePic);
        }
        holder.txtSongTile.setText(artist);
        holder.txtSongDescription.setVisibility(View.GONE);

        // Keyed tags let one view carry both the row object and its position. The overflow
        // listener reads them at click time, so a recycled view always reports the row it was last
        // bound to.
        holder.container.setTag(R.integer.key_holder_song, artistList.get(position));
        holder.container.setTag(R.integer.key_holder_position, position);
        holder.imgMoreOverflow.setTag(R.integer.key_holder_song, artistList.get(position));
        holder.imgMoreOverflow.setTag(R.integer.key_holder_position, position);

        holder.imgMoreOverflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values come from the tags, not from the bind-time position, which is why the
                // tags are refreshed on every bind.
                AlbumInfo info = (AlbumInfo) v.getTag(R.integer.key_holder_song);
                int pos = (int) v.getTag(R.integer.key_holder_position);
                customPopupMenu(holder.imgMoreOverflow, info, pos);
            }
        });
        // The unkeyed tag holds the artist name for the card click. It is separate from the keyed
        // tags set above.
        holder.container.setTag(artist);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String artist = (String) v.getTag();
                Intent intent = new Intent(localActivity, ArtistDetailActivity.class);
                intent.putExtra("artistName", artist);
                // The URI captured at bind time is sent as a string, or as null when the artist
                // has no artwork.
                intent.putExtra("albumArtUri", albumArtUri != null ? albumArtUri.toString() : null);
                localActivity.startActivity(intent);
            }
        });

    }

    @Override
    public ArtistAdapter.ArtistViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The item is inflated without attaching it, because RecyclerView adds the view itself.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_layout_artist, viewGroup, false);
        ArtistViewHolder vhItem = new ArtistViewHolder(itemView, i);
        return vhItem;
    }

    @Override
    public String getTextToShowInBubble(int pos) {
        // Returns the first character of the artist name for the fast-scroll bubble, so "Adele"
        // shows "A". An empty name shows an empty bubble instead of failing on charAt(0).
        return artistList.get(pos).artistName.length() > 0 ? Character.toString(artistList.get(pos).artistName.charAt(0)) : "";
    }

    /**
     * Finds the card's views once, then styles the touch feedback of the container.
     */
    class ArtistViewHolder extends RecyclerView.ViewHolder {
        protected TextView txtSongTile, txtSongDescription;
        protected ImageView imgProfilePic, imgMoreOverflow, imgPlaceHolder;
        protected FrameLayout container;

        public ArtistViewHolder(View v, int viewType) {
            super(v);
            container = (FrameLayout) v.findViewById(R.id.item_layout_container);
            // Needs only container, which is found on the line above. That is why this call can
            // come before the other lookups.
            applyThemeChangedToListSelector();
            txtSongTile = (TextView) v.findViewById(R.id.txtSongTile);
            txtSongDescription = (TextView) v.findViewById(R.id.txtSongDescription);
            imgProfilePic = (ImageView) v.findViewById(R.id.imgProfilePic);
            imgMoreOverflow = (ImageView) v.findViewById(R.id.imgMoreOverflow);
            imgPlaceHolder = (ImageView) v.findViewById(R.id.imgPlaceHolder);
        }

        @SuppressLint("NewApi")
        private void applyThemeChangedToListSelector() {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                if (((AbstractActivity) localActivity).getPlayerApplication().getThemeColor() != -1) {
                    StateListDrawable stateListDrawable = new StateListDrawable();
                    stateListDrawable.addState(new int[]{android.R.attr.state_pressed},
                            new ColorDrawable(((AbstractActivity) localActivity).getPlayerApplication().getThemeColor()));
                    stateListDrawable.addState(new int[]{android.R.attr.state_selected},
                            new ColorDrawable(((AbstractActivity) localActivity).getPlayerApplication().getThemeColor()));
                    setDrawableToFrameLayout(stateListDrawable);
                } else {
                    StateListDrawable stateListDrawable = new StateListDrawable();
                    stateListDrawable.addState(new int[]{android.R.attr.state_pressed},
                            new ColorDrawable(localActivity.getResources().getColor(R.color.default_theme_color)));
                    stateListDrawable.addState(new int[]{android.R.attr.state_selected},
                            new ColorDrawable(localActivity.getResources().getColor(R.color.default_theme_color)));
                    setDrawableToFrameLayout(stateListDrawable);
                }
            } else {
                // On Lollipop and later the layout's container background must be a
                // RippleDrawable, or this cast throws.
                RippleDrawable background = (RippleDrawable) container.getBackground();
                if (((AbstractActivity) localActivity).getPlayerApplication().getThemeColor() != -1) {

                    // The ripple gets the same theme colour for both the pressed and the selected
                    // state.
                    ColorStateList colorStateList = new ColorStateList(
                            new int[][]{
                                    new int[]{android.R.attr.state_pressed},
                                    new int[]{android.R.attr.state_selected}
                            },
                            new int[]{
                                    ((AbstractActivity) localActivity).getPlayerApplication().getThemeColor(),
                                    ((AbstractActivity) localActivity).getPlayerApplication().getThemeColor(),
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
                                    localActivity.getResources().getColor(R.color.default_theme_color),
                                    localActivity.getResources().getColor(R.color.default_theme_color),
                            }
                    );
                    background.setColor(colorStateList);
                }
            }
        }

        /**
         * setBackground exists only from API 16. Older versions use the deprecated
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

    /**
     * Builds the overflow menu with the PopupMenu style applied through a ContextThemeWrapper. It
     * hides the delete, edit-playlist and add-to-queue items before showing the menu.
     */
    private void customPopupMenu(View v, final AlbumInfo albumInfo, final int pos) {
        Context wrapper = new ContextThemeWrapper(localActivity, R.style.PopupMenu);
        PopupMenu popup = new PopupMenu(wrapper, v);
        MenuInflater menuInflater = popup.getMenuInflater();
        menuInflater.inflate(R.menu.popup_menu, popup.getMenu());

        MenuItem menuItemPopupDelete = popup.getMenu().findItem(R.id.popup_delete);
        MenuItem menuItemPopupEditPlaylist = popup.getMenu().findItem(R.id.action_edit_playlist);
        MenuItem menuItemPopupAddToQueue = popup.getMenu().findItem(R.id.popup_add_to_queue);
        menuItemPopupDelete.setVisible(false);
        menuItemPopupEditPlaylist.setVisible(false);
        menuItemPopupAddToQueue.setVisible(false);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.popup_add_to_queue:
                        return true;
                    case R.id.popup_play:
                        // Must run first, because it creates the adapter that receives the songs
                        // on the next lines.
                        initData();
                        // The query returns plain Objects. Each one is cast to Song, so any
                        // non-Song element would throw ClassCastException.
                        ArrayList<Object> songsByArtistObj = Player.songs.getSongsByArtist(albumInfo.artistName);
                        songsByArtist = new ArrayList<>();
                        for (Object data : songsByArtistObj) {
                            Song song = (Song) data;
                            songsByArtist.add(song);
                        }
                        adapter.setArrSongs(songsByArtist);
                        // The now-playing list must be replaced before the service copies it and
                        // starts playback. Otherwise the copy would hold the previous list. It gets
                        // a copy, so the playlist adapter's destroyAdapter clear leaves the queue.
                        Player.nowPlayingList = new ArrayList<>(songsByArtist);
                        // Position 0 starts playback at the artist's first song.
                        Player.musicService.currentSongPosition = 0;
                        Player.musicService.setCopyOfNowPlayingList();
                        Player.musicService.playSong();
                        return true;
                    case R.id.popup_delete:
                        return true;
                    case R.id.popup_add_to_playlist:
                        openAddToPlaylistDialog(albumInfo);
                        return true;
                }
                // Ids not handled above return false, so the click is left unconsumed.
                return false;
            }
        });
        popup.show();
    }

    /**
     * Opens a non-cancelable dialog that lists the playlists built by initData. The list adapter
     * is handed the artist's songs and a close listener that dismisses this dialog. The positive
     * button opens the create-playlist dialog for the same artist, and the negative button
     * dismisses this one.
     */
    private void openAddToPlaylistDialog(final AlbumInfo albumInfo) {
        initData();
        View promptView = LayoutInflater.from(localActivity).inflate(R.layout.dialog_add_to_playlist, null);
        AlertDialog.Builder alert = new AlertDialog.Builder(localActivity, R.style.AppCompatAlertDialogStyle);
        alert.setCancelable(false);
        alert.setTitle(localActivity.getResources().getString(R.string.lbl_add_to_playlist));
        alert.setView(promptView);

        ObservableRecyclerView recyclerViewPlaylist = (ObservableRecyclerView) promptView.findViewById(R.id.recyclerViewPlaylist);
        recyclerViewPlaylist.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(localActivity);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerViewPlaylist.setLayoutManager(llm);
        ArrayList<Object> songsByArtistObj = Player.songs.getSongsByArtist(albumInfo.artistName);
        songsByArtist = new ArrayList<>();
        for (Object data : songsByArtistObj) {
            Song song = (Song) data;
            songsByArtist.add(song);
        }
        adapter.setArrSongs(songsByArtist);
        adapter.setDialogCloseListener(new OnDialogCloseListener() {
            @Override
            public void closeDailog(boolean isClose) {
                // The field is assigned by alert.show() at the end of this method, which runs
                // before the user can trigger this callback.
                alertAddToPlaylistDialog.dismiss();
            }
        });

        recyclerViewPlaylist.setAdapter(adapter);

        alert.setPositiveButton(localActivity.getResources().getString(R.string.lbl_create_playlist).toUpperCase(Locale.getDefault()), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The builder's button closes this dialog before the create dialog opens.
                openCreatePlaylistDialog(false, albumInfo);
            }
        });
        alert.setNegativeButton(localActivity.getResources().getString(R.string.lbl_cancel).toUpperCase(Locale.getDefault()), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                alertAddToPlaylistDialog.dismiss();
            }
        });
        alertAddToPlaylistDialog = alert.show();
    }

    /**
     * Asks for a name and a description and creates the playlist from songsByArtist. When isError
     * is true the dialog is a reopened one after an empty name, so it shows the name-required
     * error. A name that matches an existing playlist, ignoring case, only shows a toast.
     */
    private void openCreatePlaylistDialog(final boolean isError, final AlbumInfo albumInfo) {
        View promptView = LayoutInflater.from(localActivity).inflate(R.layout.dialog_new_playlist, null);
        AlertDialog.Builder alert = new AlertDialog.Builder(localActivity, R.style.AppCompatAlertDialogStyle);
        alert.setCancelable(false);
        alert.setTitle(localActivity.getResources().getString(R.string.lbl_new_playlist));
        alert.setView(promptView);
        final EditText edtPlaylistName = (EditText) promptView.findViewById(R.id.edtPlaylistName);
        if (isError) {
            edtPlaylistName.setError(localActivity.getResources().getString(R.string.lbl_name_required));
        }

        final EditText edtPlaylistDescription = (EditText) promptView.findViewById(R.id.edtPlaylistDescription);
        edtPlaylistName.requestFocus();
        alert.setPositiveButton(localActivity.getResources().getString(R.string.lbl_create_playlist).toUpperCase(Locale.getDefault()), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String newPlaylistName = edtPlaylistName.getText().toString();
                String newPlaylistDesc = edtPlaylistDescription.getText().toString();
                // An empty name opens a fresh copy of this dialog with the error set, because the
                // builder's button has already closed the current one.
                if (!newPlaylistName.isEmpty()) {
                    boolean isPlaylistExists = false;
                    // The comparison ignores case, so "Rock" clashes with an existing "rock",
                    // including the two built-in lists.
                    for (Playlist plst : playlist) {
                        if (plst.getName().equalsIgnoreCase(newPlaylistName)) {
                            isPlaylistExists = true;
                            break;
                        }
                    }
                    if (!isPlaylistExists) {
                        // A name made only of spaces passes isEmpty but fails this check. It then
                        // writes nothing and shows no message.
                        if (newPlaylistName != null && newPlaylistName.trim().length() > 0) {
                            boolean isPlaylistUpdatedLocal = false;
                            for (Song s : songsByArtist) {
                                // Skips songs already in the named playlist. If the database is
                                // null, nothing is written and no toast appears.
                                if (MainActivity.mDataBase != null && !MainActivity.mDataBase.isInPlaylist(newPlaylistName, s.getId())) {
                                    // mIsPlaylistUpdated keeps only the result of the last write,
                                    // while the local flag records whether any write succeeded.
                                    // For three songs whose writes return true, false and false,
                                    // the shared flag ends false but the toast still shows.
                                    MainActivity.mIsPlaylistUpdated = MainActivity.mDataBase.setPlaylist(newPlaylistName, newPlaylistDesc, s.getId());
                                    if (!isPlaylistUpdatedLocal && MainActivity.mIsPlaylistUpdated) {
                                        isPlaylistUpdatedLocal = true;
                                    }
                                }
                            }
                            dialog.dismiss();
                            // Reloads playlist so that later name checks see the playlist just
                            // created.
                            initData();
                            if (isPlaylistUpdatedLocal) {
                                Toast.makeText(localActivity, "" + localActivity.getResources().getString(R.string.lbl_songs_added_to_playlist), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        Toast.makeText(localActivity, "" + localActivity.getResources().getString(R.string.lbl_plst_exists), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    openCreatePlaylistDialog(true, albumInfo);
                }
            }
        });
        // The handler is empty because the builder's button already closes the dialog.
        alert.setNegativeButton(localActivity.getResources().getString(R.string.lbl_cancel).toUpperCase(Locale.getDefault()), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        alert.show();
    }

    /**
     * The order matters: the database list is loaded first, the two built-in playlists are then
     * put in front, and only then is the adapter built over that combined list. With a fragment
     * the fragment-based constructor is used; in search mode the activity-based one is used.
     */
    private void initData() {
        playlist = MainActivity.mDataBase.getAllPlaylist();
        lastAddedAndRecentPlayed();
        if (artistFragment != null) {
            adapter = new PlayListAdapter(playlist, artistFragment, true);
        } else {
            adapter = new PlayListAdapter(localActivity, playlist, true);
        }
    }

    public void lastAddedAndRecentPlayed() {
        Playlist lastAddedSongsPlaylist = MainActivity.mDataBase.getLastAddedSongsPlaylist();
        // Index 0 holds the last-added list and index 1 the recently played list, which shifts the
        // database playlists to index 2 and later.
        playlist.add(0, lastAddedSongsPlaylist);
        Playlist recentPlayed = MainActivity.mDataBase.getRecentlyPlayedSongsPlaylist();
        playlist.add(1, recentPlayed);
    }

    /**
     * Empties each list in place before dropping the reference, so any other holder of the same
     * list objects sees them empty. After this, item count and binding cannot be used, because
     * artistList is null.
     */
    public void destroyAdapter() {
        artistFragment = null;
        if(artistInfoList != null) {
            artistInfoList.clear();
        }
        artistInfoList = null;
        if(artistList != null) {
            artistList.clear();
        }
        artistList = null;
        if(playlist != null) {
            playlist.clear();
        }
        playlist = null;
        if(adapter != null)
            adapter.destroyAdapter();
        adapter = null;
    }


}

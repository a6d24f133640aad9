/*
 * Shows each playlist as a card with a two-by-two grid of up to four artwork thumbnails, a
 * localized title and a song count, and decides at bind time what a tap on the row does. In picker
 * mode (isDailog with a song or song list set), tapping a user playlist adds those songs through
 * the shared MainActivity.mDataBase. It then rebuilds the list with the two built-in playlists
 * re-inserted at positions 0 and 1 and tells the dialog owner to close. Otherwise a tap opens
 * PlaylistDetailActivity. The overflow menu offers rename and delete dialogs that write to the
 * same database and then refresh all rows.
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
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import in.zalnetec.player.AbstractActivity;
import in.zalnetec.player.MainActivity;
import in.zalnetec.player.MusicPlayerApplication;
import in.zalnetec.player.R;
import in.zalnetec.player.datamodel.Playlist;
import in.zalnetec.player.datamodel.Song;
import in.zalnetec.player.fragment.PlayListListFragment;
import in.zalnetec.player.indexablerecyclerview.BubbleTextGetter;
import in.zalnetec.player.listener.OnDialogCloseListener;
import in.zalnetec.player.listener.OnViewChangeListener;
import in.zalnetec.player.notification.Player;
import in.zalnetec.player.playlist.PlaylistDetailActivity;
import in.zalnetec.player.util.AppUtils;
import in.zalnetec.player.util.ImageCallBack;
import in.zalnetec.player.util.ImageLoader;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Also implements BubbleTextGetter so the indexed scroller can show each playlist's first letter.
 */
public class PlayListAdapter extends RecyclerView.Adapter<PlayListAdapter.PlayListViewHolder> implements BubbleTextGetter {
    private static final String TAG = PlayListAdapter.class.getSimpleName();
    /**
     * Number of thumbnail slots filled for the row being bound; reset to 0 at the start of every
     * bind and capped at 4.
     */
    int imgCount = 0;
    /**
     * When true, rows act as an add-to-playlist picker instead of opening playlist details; the
     * third constructor leaves it false.
     */
    boolean isDailog = false;
    /**
     * Used for resources, inflation, dialogs and toasts; the row selector code casts it to
     * AbstractActivity, so it must be one.
     */
    Activity localActivity = null;
    /**
     * Single song to add in picker mode; it is checked before arrSongs, so it wins when both are
     * set.
     */
    private Song song = null;
    private OnDialogCloseListener dialogCloseListener = null;
    private ArrayList<Song> arrSongs = null;
    /**
     * Rows shown; picker click handlers replace this reference with a fresh list loaded from the
     * database.
     */
    ArrayList<Playlist> playlist;
    /**
     * Only stored and cleared in this class; the second and third constructors take the activity
     * from it.
     */
    Fragment playListListFragment;
    OnViewChangeListener viewChangeListener;

    /**
     * Binds directly to an activity; no fragment is kept.
     */
    public PlayListAdapter(Activity activity, ArrayList<Playlist> playlist, boolean isDailog) {
        this.localActivity = activity;
        this.playlist = playlist;
        this.isDailog = isDailog;
    }

    /**
     * Takes the activity from the fragment, so the fragment must already be attached when the
     * adapter is built.
     */
    public PlayListAdapter(ArrayList<Playlist> playlist, Fragment fragment, boolean isDailog) {
        this.playListListFragment = fragment;
        this.playlist = playlist;
        this.isDailog = isDailog;
        localActivity = playListListFragment.getActivity();
    }

    /**
     * Leaves isDailog false, so every row opens the playlist detail screen on tap.
     */
    public PlayListAdapter(ArrayList<Playlist> playlist, PlayListListFragment playListListFragment, OnViewChangeListener viewChangeListener) {
        this.playListListFragment = playListListFragment;
        this.viewChangeListener = viewChangeListener;
        this.playlist = playlist;
        localActivity = playListListFragment.getActivity();
    }

    @Override
    public int getItemCount() {
        // Reads the current list, which click handlers may have swapped for a reloaded one.
        return playlist.size();
    }

    @Override
    public void onBindViewHolder(final PlayListViewHolder holder, final int i) {
        // Every view is reset before art is loaded, because recycled holders still carry the
        // previous playlist's images, tags and listeners.
        final Playlist pl = playlist.get(i);

        // imgProfilePic is hidden by the holder but still gets the placeholder.
        holder.imgProfilePic.setImageDrawable(AppUtils.getDrawableResource(R.drawable.ic_music_note_grey));
        holder.imgView1.setImageDrawable(null);
        holder.imgView2.setImageDrawable(null);
        holder.imgView3.setImageDrawable(null);
        holder.imgView4.setImageDrawable(null);
        // A video thumbnail still loading for the previous playlist finds its id gone.
        holder.imgView1.setTag(null);
        holder.imgView2.setTag(null);
        holder.imgView3.setTag(null);
        holder.imgView4.setTag(null);

        // The four imgView11 to imgView44 views get the grey note drawable on every bind, while
        // imgView1 to imgView4 start empty and are filled only for songs with artwork.
        holder.imgView11.setImageDrawable(AppUtils.getDrawableResource(R.drawable.ic_music_note_grey));
        holder.imgView22.setImageDrawable(AppUtils.getDrawableResource(R.drawable.ic_music_note_grey));
        holder.imgView33.setImageDrawable(AppUtils.getDrawableResource(R.drawable.ic_music_note_grey));
        holder.imgView44.setImageDrawable(AppUtils.getDrawableResource(R.drawable.ic_music_note_grey));
        // Visible by default; rows 0 and 1 hide it further down.
        holder.imgMoreOverflow.setVisibility(View.VISIBLE);

        // Walks the song ids in order and fills slots 1 to 4 with the first four songs that
        // resolve and have an album-art URI. Example: ids [A without art, B video, C audio] skip
        // A, put B into imgView1 through the video loader and C into imgView2 through Glide,
        // ending with imgCount 2.
        imgCount = 0;
        // Collects the art URIs of the filled slots so the detail screen can show the same images.
        final ArrayList<String> artUriList = new ArrayList<>();
        for (Long songId : pl.getSongIds()) {
            // Ids that the global song list no longer resolves are skipped rather than failing the
            // bind.
            Song song = Player.songs.getSongById(songId);
            holder.imgProfilePic.setTag(null);
            if (song == null || song.getAlbumArtUri() == null)
                continue;
            long id = song.getId();
            // The limit is tested after the skip test, so songs without art never use up a slot.
            if (imgCount == 4)
                break;
            if (imgCount == 0) {
                // Video items are tagged with their id before the asynchronous load so
                // loadVideoArtWork can reject a late result; audio art goes straight to Glide with
                // the application context.
                if ("VIDEO".equals(song.getMediaType())) {
                    holder.imgView1.setTag(id);
                    loadVideoArtWork(id, holder.imgView1);
                } else {
                    Glide.with(MusicPlayerApplication.getContext())
                            .load(song.getAlbumArtUri())
                            .into(holder.imgView1);
                }

            } else if (imgCount == 1) {
                if ("VIDEO".equals(song.getMediaType())) {
                    holder.imgView2.setTag(id);
                    loadVideoArtWork(id, holder.imgView2);
                } else {
                    Glide.with(MusicPlayerApplication.getContext())
                            .load(song.getAlbumArtUri())
                            .into(holder.imgView2);
                }
            } else if (imgCount == 2) {
                if ("VIDEO".equals(song.getMediaType())) {
                    holder.imgView3.setTag(id);
                    loadVideoArtWork(id, holder.imgView3);
                } else {
                    Glide.with(MusicPlayerApplication.getContext())
                            .load(song.getAlbumArtUri())
                            .into(holder.imgView3);
                }
            } else if (imgCount == 3) {
                if ("VIDEO".equals(song.getMediaType())) {
                    holder.imgView4.setTag(id);
                    loadVideoArtWork(id, holder.imgView4);
                } else {
                    Glide.with(MusicPlayerApplication.getContext())
                            .load(song.getAlbumArtUri())
                            .into(holder.imgView4);
                }
            }
            // Only songs that filled a slot reach here, so the list holds at most four URIs in the
            // same order as imgView1 to imgView4.
            artUriList.add(song.getAlbumArtUri().toString());
            imgCount++;
        }
        // The built-in playlists are stored under fixed internal names and get localized titles;
        // other names are shown as stored.
        holder.txtSongTile.setText(pl.getName());
        if (pl.getName().equals("LastAddedSongs")) {
            holder.txtSongTile.setText(localActivity.getResources().getString(R.string.lbl_last_added_songs));
        } else if (pl.getName().equals("RecentlyPlayedSong")) {
            holder.txtSongTile.setText(localActivity.getResources().getString(R.string.lbl_last_played_songs));
        }
        // The singular label is used only for exactly one song, so an empty playlist reads as 0
        // with the plural label.
        holder.txtSongDescription.setText(playlist.get(i).getSongIds().size() + " " + ((playlist.get(i).getSongIds().size() == 1) ? localActivity.getResources().getString(R.string.lbl_song) : localActivity.getResources().getString(R.string.lbl_song_s)));
        // The row's playlist id is kept on the container as its tag.
        holder.container.setTag(pl.getID());

        // The first two entries are the built-in playlists and cannot receive songs, so a recycled
        // row drops the listener its previous playlist had.
        holder.container.setOnClickListener(null);
        // song and arrSongs are read here at bind time, so they must be set before the rows bind
        // for the picker behavior to apply.
        if (isDailog && song != null) {
            if (i != 0 && i != 1) {
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Looks up by the bound position in whatever list the field holds at tap
                        // time.
                        Playlist pl = playlist.get(i);
                        // A song already in the target playlist is not added again and only
                        // triggers the already-added toast.
                        if (MainActivity.mDataBase != null && !MainActivity.mDataBase.isInPlaylist(pl.getName(), song.getId())) {
                            MainActivity.mIsPlaylistUpdated = MainActivity.mDataBase.setPlaylist(pl.getName(), pl.getDescription(), song.getId());
                            if (MainActivity.mIsPlaylistUpdated) {
                                Toast.makeText(localActivity, "" + localActivity.getResources().getString(R.string.lbl_song_added_to_playlist), Toast.LENGTH_SHORT).show();
                            }
                            // After a write the list is reloaded from the database and the two
                            // built-in playlists are put back at 0 and 1, keeping them aligned
                            // with the rows that get no tap handler.
                            playlist = MainActivity.mDataBase.getAllPlaylist();
                            Playlist lastAddedSongsPlaylist = MainActivity.mDataBase.getLastAddedSongsPlaylist();
                            playlist.add(0, lastAddedSongsPlaylist);
                            Playlist recentPlayed = MainActivity.mDataBase.getRecentlyPlayedSongsPlaylist();
                            playlist.add(1, recentPlayed);
                            // Passing true tells the dialog owner that a playlist was changed.
                            if (dialogCloseListener != null)
                                dialogCloseListener.closeDailog(true);
                            notifyDataSetChanged();
                        } else {
                            Toast.makeText(localActivity, "" + localActivity.getResources().getString(R.string.lbl_song_already_added_to_playlist), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        } else if (isDailog && arrSongs != null) {
            if (i != 0 && i != 1) {
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Set on the first successful insert and never cleared, so one new song
                        // among many is enough for the added toast. Example: three songs, two
                        // already present and one inserted, gives true.
                        boolean isPlaylistUpdatedLocal = false;
                        Playlist pl = playlist.get(i);
                        for (Song s : arrSongs) {
                            // Songs already present are skipped one by one; the rest are inserted
                            // individually.
                            if (MainActivity.mDataBase != null && !MainActivity.mDataBase.isInPlaylist(pl.getName(), s.getId())) {
                                MainActivity.mIsPlaylistUpdated = MainActivity.mDataBase.setPlaylist(pl.getName(), pl.getDescription(), s.getId());
                                if (!isPlaylistUpdatedLocal) {
                                    if (MainActivity.mIsPlaylistUpdated) {
                                        isPlaylistUpdatedLocal = true;
                                    }
                                }
                            }
                        }
                        // Reload, re-insertion of the built-ins, dialog close and refresh happen
                        // whether or not any song was inserted.
                        playlist = MainActivity.mDataBase.getAllPlaylist();
                        Playlist lastAddedSongsPlaylist = MainActivity.mDataBase.getLastAddedSongsPlaylist();
                        playlist.add(0, lastAddedSongsPlaylist);
                        Playlist recentPlayed = MainActivity.mDataBase.getRecentlyPlayedSongsPlaylist();
                        playlist.add(1, recentPlayed);
                        if (dialogCloseListener != null)
                            dialogCloseListener.closeDailog(true);
                        notifyDataSetChanged();
                        if (isPlaylistUpdatedLocal) {
                            Toast.makeText(localActivity, "" + localActivity.getResources().getString(R.string.lbl_songs_added_to_playlist), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(localActivity, "" + localActivity.getResources().getString(R.string.lbl_songs_already_added_to_playlist), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        } else {
            // Outside picker mode every row, rows 0 and 1 included, opens the detail screen with
            // the playlist and the thumbnail URIs gathered above.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Playlist pl = playlist.get(i);
                    Intent intent = new Intent(localActivity, PlaylistDetailActivity.class);
                    intent.putExtra("data", pl);
                    intent.putStringArrayListExtra("imgList", artUriList);
                    localActivity.startActivity(intent);
                }
            });
        }
        // Rows 0 and 1 hide the overflow button, so the rename and delete menu is not offered for
        // them.
        if (i == 0 || i == 1) {
            Log.i(TAG, "" + i);
            holder.imgMoreOverflow.setVisibility(View.INVISIBLE);
        }
        holder.imgMoreOverflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the bound position, which the edit and delete dialogs later use to index
                // the list.
                customPopupMenu(holder.imgMoreOverflow, i);
            }
        });
    }

    /**
     * Asks the shared ImageLoader for the video thumbnail of id. The callback applies the bitmap
     * only if the view's tag still equals that id, so a recycled view that was re-tagged or
     * cleared to null ignores the stale result. Callers must set the tag before calling.
     */
    private void loadVideoArtWork(long id, ImageView imgViewInto) {
        ImageLoader.INSTANCE.displayBitmap(id, imgViewInto, new ImageCallBack() {
            @Override
            public void imageDownloadingFinished(Long id, Bitmap image, ImageView imageView) {
                Long tag = (Long) imageView.getTag();
                if (id.equals(tag)) {
                    imageView.setImageBitmap(image);
                }
            }
        });
    }

    @Override
    public PlayListViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated with the parent for layout params but not attached, as RecyclerView attaches
        // rows itself.
        View v = LayoutInflater.from(localActivity).inflate(R.layout.card_layout, viewGroup, false);
        PlayListViewHolder vhItem = new PlayListViewHolder(v, viewType);
        return vhItem;
    }

    /**
     * Inner, non-static holder, so it can read the adapter's localActivity when styling the row
     * selector.
     */
    class PlayListViewHolder extends RecyclerView.ViewHolder {
        protected FrameLayout container;
        protected TextView txtSongTile;
        protected TextView txtSongDescription;
        protected ImageView imgProfilePic;
        protected RelativeLayout rlImageContainer;
        protected ImageView imgView1;
        protected ImageView imgView2;
        protected ImageView imgView3;
        protected ImageView imgView4;
        protected ImageView imgView11;
        protected ImageView imgView22;
        protected ImageView imgView33;
        protected ImageView imgView44;
        protected ImageView imgMoreOverflow;

        public PlayListViewHolder(View v, int viewType) {
            super(v);
            container = (FrameLayout) v.findViewById(R.id.item_layout_container);
            // Must follow the container lookup, since the selector code styles the container's
            // background.
            applyThemeChangedToListSelector();
            txtSongTile = (TextView) v.findViewById(R.id.txtSongTile);
            txtSongDescription = (TextView) v.findViewById(R.id.txtSongDescription);
            imgProfilePic = (ImageView) v.findViewById(R.id.imgProfilePic);
            // The single picture is always hidden and the four-image grid always shown, so every
            // row uses the grid.
            imgProfilePic.setVisibility(View.GONE);
            rlImageContainer = (RelativeLayout) v.findViewById(R.id.rlImageContainer);
            rlImageContainer.setVisibility(View.VISIBLE);
            imgView1 = (ImageView) v.findViewById(R.id.imgView1);
            imgView2 = (ImageView) v.findViewById(R.id.imgView2);
            imgView3 = (ImageView) v.findViewById(R.id.imgView3);
            imgView4 = (ImageView) v.findViewById(R.id.imgView4);

            imgView11 = (ImageView) v.findViewById(R.id.imgView11);
            imgView22 = (ImageView) v.findViewById(R.id.imgView22);
            imgView33 = (ImageView) v.findViewById(R.id.imgView33);
            imgView44 = (ImageView) v.findViewById(R.id.imgView44);
            imgMoreOverflow = (ImageView) v.findViewById(R.id.imgMoreOverflow);
        }

        @SuppressLint("NewApi")
        private void applyThemeChangedToListSelector() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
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
                RippleDrawable background = (RippleDrawable) container.getBackground();
                if (((AbstractActivity) localActivity).getPlayerApplication().getThemeColor() != -1) {
                    ColorStateList colorStateList = new ColorStateList(
                            new int[][]{
                                    new int[]{android.R.attr.state_pressed},
                                    new int[]{android.R.attr.state_selected}
                            },
                            new int[]{
                                    ((AbstractActivity) localActivity).getPlayerApplication().getThemeColor(),
                                    ((AbstractActivity) localActivity).getPlayerApplication().getThemeColor()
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
                                    localActivity.getResources().getColor(R.color.default_theme_color)
                            }
                    );
                    background.setColor(colorStateList);

                }
            }
        }

        /**
         * setBackground exists from Jelly Bean on; older platforms need setBackgroundDrawable.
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
    public String getTextToShowInBubble(int position) {
        // Uses the raw stored name, so the built-ins show the first letter of their internal names
        // rather than of their localized titles; an empty name gives an empty bubble.
        return playlist.get(position).getName().length() > 0 ? Character.toString(playlist.get(position).getName().charAt(0)) : "";
    }

    private void customPopupMenu(View v, final int index) {
        // The themed wrapper applies the PopupMenu style to the menu.
        Context wrapper = new ContextThemeWrapper(localActivity, R.style.PopupMenu);
        PopupMenu popup = new PopupMenu(wrapper, v);
        popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());
        MenuItem menuItemPopupPlay = popup.getMenu().findItem(R.id.popup_play);
        MenuItem menuItemPopupAddToPlaylist = popup.getMenu().findItem(R.id.popup_add_to_playlist);
        MenuItem menuItemPopupAddToQueue = popup.getMenu().findItem(R.id.popup_add_to_queue);
        // The shared popup_menu carries song actions that do not apply to a playlist; they are
        // hidden, and their ids are still consumed below.
        menuItemPopupPlay.setVisible(false);
        menuItemPopupAddToPlaylist.setVisible(false);
        menuItemPopupAddToQueue.setVisible(false);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_edit_playlist:
                        // false opens the name field without an error.
                        openEditPlaylistDialog(false, index);
                        return true;
                    case R.id.popup_delete:
                        showDeletePlaylistDialogView(index);
                        return true;
                    case R.id.popup_play:
                    case R.id.popup_add_to_playlist:
                    case R.id.popup_add_to_queue:
                        return true;
                    default:
                        return false;
                }
            }
        });
        popup.show();
    }

    public Song getSong() {
        return song;
    }

    /**
     * Must be set before rows bind for picker rows to add this song on tap.
     */
    public void setSong(Song song) {
        this.song = song;
    }

    public OnDialogCloseListener getDialogCloseListener() {
        return dialogCloseListener;
    }

    /**
     * Read only when a picker row is tapped, so it may be set after binding.
     */
    public void setDialogCloseListener(OnDialogCloseListener dialogCloseListener) {
        this.dialogCloseListener = dialogCloseListener;
    }

    /**
     * Mutates the stored Playlist in place and refreshes all rows; it writes nothing to the
     * database, so callers must do that themselves.
     */
    public void updatePlaylist(String newPlaylistName, String newPlaylistDesc, int index) {
        Playlist playlistUpdate = playlist.get(index);
        playlistUpdate.setName(newPlaylistName);
        playlistUpdate.setDescription(newPlaylistDesc);
        playlist.set(index, playlistUpdate);
        notifyDataSetChanged();
    }

    /**
     * Prefills the fields with the playlist's current name and description, using empty text when
     * the description is null. An empty name reopens a fresh dialog with the error set, because
     * the builder's buttons dismiss the dialog on click. A name of only spaces, such as two
     * blanks, passes the empty test, fails the trim test and saves nothing.
     */
    private void openEditPlaylistDialog(boolean isError, final int index) {
        LayoutInflater li = LayoutInflater.from(localActivity);
        View promptView = li.inflate(R.layout.dialog_new_playlist, null);
        AlertDialog.Builder alert = new AlertDialog.Builder(localActivity, R.style.AppCompatAlertDialogStyle);
        alert.setCancelable(false);
        alert.setTitle(localActivity.getResources().getString(R.string.lbl_new_playlist));
        alert.setView(promptView);
        final EditText edtPlaylistName = (EditText) promptView.findViewById(R.id.edtPlaylistName);
        if (isError)
            edtPlaylistName.setError(localActivity.getResources().getString(R.string.lbl_name_required));
        final EditText edtPlaylistDescription = (EditText) promptView.findViewById(R.id.edtPlaylistDescription);
        edtPlaylistName.requestFocus();

        // Held so the old name is still available to the database call when the button is pressed.
        final Playlist playlistLocal = playlist.get(index);

        edtPlaylistName.setText(playlistLocal.getName());
        if (playlistLocal.getDescription() != null) {
            edtPlaylistDescription.setText(playlistLocal.getDescription());
        } else {
            edtPlaylistDescription.setText("");
        }

        alert.setPositiveButton(localActivity.getResources().getString(R.string.lbl_edit_playlist).toUpperCase(Locale.getDefault()), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String newPlaylistName = edtPlaylistName.getText().toString();
                String newPlaylistDesc = edtPlaylistDescription.getText().toString();
                if (newPlaylistName.isEmpty()) {
                    openEditPlaylistDialog(true, index);
                } else if (newPlaylistName != null && newPlaylistName.trim().length() > 0) {
                    // Without a database nothing is written and the in-memory entry is left
                    // unchanged.
                    if (MainActivity.mDataBase != null) {
                        // The database call runs before updatePlaylist, which renames this same
                        // object and would change the name used to find the row; the in-memory
                        // rename happens whatever the call returns.
                        MainActivity.mIsPlaylistUpdated = MainActivity.mDataBase.updatePlaylistNameDescription(playlistLocal.getName(), newPlaylistName, newPlaylistDesc);
                        updatePlaylist(newPlaylistName, newPlaylistDesc, index);
                        dialog.dismiss();
                    }
                }
            }
        });
        alert.setNegativeButton(localActivity.getResources().getString(R.string.lbl_cancel).toUpperCase(Locale.getDefault()), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        alert.show();
    }

    public ArrayList<Song> getArrSongs() {
        return arrSongs;
    }

    /**
     * Used only when no single song is set; like setSong it must be set before binding.
     */
    public void setArrSongs(ArrayList<Song> arrSongs) {
        this.arrSongs = arrSongs;
    }

    /**
     * Delete Playlist Dialog
     */

    private void showDeletePlaylistDialogView(final int index) {
        LayoutInflater li = LayoutInflater.from(localActivity);
        View promptView = li.inflate(R.layout.delete_dialog_playlist, null);
        AlertDialog.Builder alert = new AlertDialog.Builder(localActivity, R.style.AppCompatAlertDialogStyle);
        alert.setCancelable(false);
        alert.setTitle(localActivity.getResources().getString(R.string.lbl_delete_playlist));
        alert.setView(promptView);

        alert.setPositiveButton(localActivity.getResources().getString(R.string.lbl_delete_text).toUpperCase(Locale.getDefault()), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Deletes by name and removes the row from the list only when the database reports
                // success; the list is refreshed either way.
                Playlist playlistLocal = playlist.get(index);
                MainActivity.mIsPlaylistUpdated = MainActivity.mDataBase.deletePlaylist(playlistLocal.getName());
                if (MainActivity.mIsPlaylistUpdated) {
                    playlist.remove(index);
                }
                dialog.dismiss();
                notifyDataSetChanged();
            }
        });
        alert.setNegativeButton(localActivity.getResources().getString(R.string.lbl_cancel).toUpperCase(Locale.getDefault()), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        alert.show();
    }

    /**
     * Drops the fragment and empties the song and playlist lists before releasing them; clear()
     * empties the list object itself, which may be the one passed to the constructor. Call it only
     * once the adapter is no longer displayed, since getItemCount reads the list.
     */
    public void destroyAdapter() {
        playListListFragment = null;
        if (playlist != null) {
            playlist.clear();
        }
        playlist = null;
        if (arrSongs != null) {
            arrSongs.clear();
        }
        arrSongs = null;
    }
}

/*
 * Shows a list of songs as cards with album art, title, a mm:ss duration and the album, and turns
 * taps on those cards into playback. A row tap replaces the shared Player.nowPlayingList with this
 * adapter's list, or with a fresh copy of the library, then has Player.musicService play from the
 * tapped index. The overflow menu adds play, play next, add to playlist, tag editing, ringtone and
 * sharing, and the playlist dialogs work on the playlist field and nested PlayListAdapter that
 * initData rebuilds from MainActivity.mDataBase before each use. The queue, the service and the
 * database are static state shared with the rest of the app. After destroyAdapter the adapter
 * keeps only nulls and must not be bound or counted again.
 */
package in.zalnetec.player.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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
import in.zalnetec.player.MainActivity;
import in.zalnetec.player.MusicPlayerApplication;
import in.zalnetec.player.R;
import in.zalnetec.player.datamodel.Playlist;
import in.zalnetec.player.datamodel.Song;
import in.zalnetec.player.indexablerecyclerview.BubbleTextGetter;
import in.zalnetec.player.listener.OnDialogCloseListener;
import in.zalnetec.player.notification.Player;
import in.zalnetec.player.observablescrollview.ObservableRecyclerView;
import in.zalnetec.player.search.SearchActivity;
import in.zalnetec.player.search.SearchDetailActivity;
import in.zalnetec.player.service.MusicService;
import in.zalnetec.player.util.AppUtils;
import in.zalnetec.player.util.ImageCallBack;
import in.zalnetec.player.util.ImageLoader;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Each bound row stores its Song and its index as view tags, and the click listeners read them
 * back at click time. As a BubbleTextGetter it also supplies the first letter of a title for the
 * fast-scroll bubble.
 */
public class SongAdapter extends RecyclerView.Adapter<SongAdapter.SongViewHolder> implements BubbleTextGetter
{
    /**
     * Must be an AbstractActivity at run time, because the row selector code casts it to reach the
     * application's theme color.
     */
    FragmentActivity activity;
    /**
     * Pads each duration part to two digits, so 5 becomes "05" and 12 stays "12".
     */
    NumberFormat numberFormat = new DecimalFormat("00");
    /**
     * Rebuilt by initData: the database playlists, with the last-added and recently-played lists
     * inserted at indexes 0 and 1.
     */
    private ArrayList<Playlist> playlist = new ArrayList<>();
    /**
     * Set only when the add-to-playlist dialog is shown, so the close listener and the cancel
     * button can dismiss that same dialog.
     */
    private AlertDialog alertAddToPlaylistDialog = null;
    private PlayListAdapter adapter;
    /**
     * True only through the second constructor; it makes this list the queue itself and keeps
     * destroyAdapter from clearing it.
     */
    private boolean isPlayerFragment = false;
    /**
     * Scratch values overwritten on every bind; they carry nothing from one row to the next.
     */
    private long secondsTotalDuration;
    private long minutesTotalDuration;
    ArrayList<Song> songList;
    private Fragment songListFragment;
    long totalDuration;

    /**
     * Shows the whole library, taking the list object that Player.songs.getSongs() returns.
     */
    public SongAdapter(FragmentActivity activity, Fragment songListFragment)
    {
        this.activity = activity;
        this.songListFragment = songListFragment;
        this.songList = Player.songs.getSongs();
    }

    /**
     * Shows a given list; with isPlayerFragment set, that list is used as the queue itself when a
     * row is played.
     */
    public SongAdapter(FragmentActivity activity, ArrayList<Song> songList, boolean isPlayerFragment, Fragment songListFragment)
    {
        this.activity = activity;
        this.songList = songList;
        this.isPlayerFragment = isPlayerFragment;
        this.songListFragment = songListFragment;
    }

    /**
     * Used by the search screens; no fragment is set, so initData builds the playlist adapter from
     * the activity. The activity must be a FragmentActivity or the cast throws.
     */
    public SongAdapter(ArrayList<Song> songsSearched, Activity searchActivity)
    {
        this.songList = songsSearched;
        activity = (FragmentActivity)searchActivity;
    }

    /**
     * Called on each play action, so the queue is chosen from the list as it stands at click time
     * rather than at bind time.
     */
    private void updateSongAdapterData()
    {
        // The player fragment and the search screens keep the list they were given. Every other
        // screen reloads the full library. The player fragment's list is the queue itself; the
        // other screens hand the queue a copy, so destroyAdapter's clear leaves it.
        if(isPlayerFragment || activity instanceof SearchActivity || activity instanceof SearchDetailActivity)
            Player.nowPlayingList = isPlayerFragment ? this.songList : new ArrayList<>(this.songList);
        else
        {
            this.songList = Player.songs.getSongs();
            Player.nowPlayingList = new ArrayList<>(this.songList);
        }
    }

    /**
     * This method initialize all the default information before processing further.
     */
    private void initData()
    {
        // Reloading from the database before lastAddedAndRecentPlayed runs keeps the two special
        // entries from being inserted twice when initData runs again.
        playlist = MainActivity.mDataBase.getAllPlaylist();
        lastAddedAndRecentPlayed();
        // The fragment form is preferred when there is one; the search constructor leaves the
        // fragment null, so the activity form is used there.
        if(songListFragment != null)
            adapter = new PlayListAdapter(playlist, songListFragment, true);
        else
            adapter = new PlayListAdapter(activity, playlist, true);
    }

    /**
     * This method puts the last added and recently played playlists from the database at the top of the playlist list.
     */
    public void lastAddedAndRecentPlayed()
    {
        // Inserting at 0 and then at 1 shifts the database playlists down by two. Calling this
        // again on the same list inserts both entries a second time.
        Playlist lastAddedSongsPlaylist = MainActivity.mDataBase.getLastAddedSongsPlaylist();
        playlist.add(0,lastAddedSongsPlaylist);
        Playlist recentPlayed = MainActivity.mDataBase.getRecentlyPlayedSongsPlaylist();
        playlist.add(1,recentPlayed);
    }

    @Override
    public int getItemCount()
    {
        // songList is null after destroyAdapter, so this throws if called then.
        return this.songList.size();
    }

    @Override
    public void onBindViewHolder(final SongViewHolder holder, int i)
    {
        // Each bind first puts the note placeholder in place; the art view is filled by one of the
        // two loaders below.
        final Song song = songList.get(i);
        Uri albumArtUri = songList.get(i).getAlbumArtUri();
        holder.imgPlaceHolder.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_music_note_grey));
        // Only items whose media type is "AUDIO" and that have an album art URI go through Glide;
        // any other item goes through ImageLoader by id.
        if("AUDIO".equals(song.getMediaType()) && albumArtUri != null)
        {
            /**
             * Loading the albumArt with Glide if we found the albumUri.
             */
            Glide.with(MusicPlayerApplication.getContext())
                    .load(albumArtUri)
                    .into(holder.imgProfilePic);
        }
        else
        {
            /**
             * Otherwise the image is loaded through ImageLoader and only shown if the imageView
             * is still tagged with this song's id.
             */
            final Long id = song.getId();
            // Holders are reused while scrolling, so the id tag lets the callback tell whether
            // this view still shows the song the bitmap was loaded for.
            holder.imgProfilePic.setTag(id);
            ImageLoader.INSTANCE.displayBitmap(id, holder.imgProfilePic, new ImageCallBack() {
                @Override
                public void imageDownloadingFinished(Long id, Bitmap image, ImageView imageView) {
                    // A load that finishes after the holder has been rebound to another song sees
                    // a different tag and leaves the image alone.
                    Long tag = (Long) imageView.getTag();
                    if (id.equals(tag))
                    {
                        imageView.setImageBitmap(image);
                    }
                }
            });
        }
        holder.txtSongTile.setText(song.getTitle());
        totalDuration = song.getDuration();
        // For 245000 ms this gives 245 s, so seconds 5 and minutes 4, shown as "04:05". Minutes
        // are taken modulo 60, so hours do not appear.
        secondsTotalDuration = totalDuration / 1000 % 60;
        minutesTotalDuration = (totalDuration / (1000 * 60)) % 60;
        String strTotalTime = numberFormat.format(minutesTotalDuration) + ":" + numberFormat.format(secondsTotalDuration);
        holder.txtSongDescription.setText(strTotalTime+ " | " +song.getAlbum());

        // Both the row and the overflow icon carry the song and its index, so each listener reads
        // its own view's tags and does not depend on the holder's later contents.
        holder.container.setTag(R.integer.key_holder_song, song);
        holder.container.setTag(R.integer.key_holder_position, i);
        holder.imgMoreOverflow.setTag(R.integer.key_holder_song, song);
        holder.imgMoreOverflow.setTag(R.integer.key_holder_position, i);
        holder.imgMoreOverflow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The anchor view passed in is the overflow icon, whose position tag the menu's
                // play actions read later.
                customPopupMenu(holder.imgMoreOverflow, (Song) v.getTag(R.integer.key_holder_song), (int) v.getTag(R.integer.key_holder_position));
            }
        });
        holder.container.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The queue is replaced first so that the index set next points into the list that
                // was just installed.
                updateSongAdapterData();
                Player.musicService.currentSongPosition = (int) v.getTag(R.integer.key_holder_position);
                // Called after the queue and the index are set, so the copy and playSong both see
                // the newly chosen list and position.
                Player.musicService.setCopyOfNowPlayingList();
                Player.musicService.playSong();
                // In landscape the now-playing list is hidden by broadcast once playback starts.
                if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                    broadCastHideNowPlayingList();
            }
        });
    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        // Inflated with attachToRoot false, because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_layout, viewGroup, false);
        SongViewHolder vhItem = new SongViewHolder(v, i);
        return vhItem;
    }

    class SongViewHolder extends RecyclerView.ViewHolder
    {
        protected FrameLayout container;
        protected TextView txtSongTile;
        protected TextView txtSongDescription;
        protected ImageView imgProfilePic;
        protected ImageView imgMoreOverflow;
        protected ImageView imgPlaceHolder;

        public SongViewHolder(View v, int i)
        {
            super(v);
            // container must be found before applyThemeChangedToListSelector runs, because that
            // method reads and changes its background.
            container = (FrameLayout) v.findViewById(R.id.item_layout_container);
            applyThemeChangedToListSelector();
            txtSongTile = (TextView) v.findViewById(R.id.txtSongTile);
            txtSongDescription = (TextView) v.findViewById(R.id.txtSongDescription);
            imgProfilePic = (ImageView) v.findViewById(R.id.imgProfilePic);
            imgMoreOverflow = (ImageView) v.findViewById(R.id.imgMoreOverflow);
            imgPlaceHolder = (ImageView) v.findViewById(R.id.imgPlaceHolder);
        }

        @SuppressLint("NewApi")
        private void applyThemeChangedToListSelector()
        {
            // Before Lollipop the row gets a StateListDrawable background; from Lollipop on, the
            // row's existing RippleDrawable is recolored instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            {
                // A theme color other than -1 is used for the pressed and selected states;
                // otherwise the default_theme_color resource is used.
                if (((AbstractActivity) activity).getPlayerApplication().getThemeColor() != -1)
                {
                    StateListDrawable stateListDrawable = new StateListDrawable();
                    stateListDrawable.addState(new int[]{android.R.attr.state_pressed},
                            new ColorDrawable(((AbstractActivity) activity).getPlayerApplication().getThemeColor()));
                    stateListDrawable.addState(new int[]{android.R.attr.state_selected},
                            new ColorDrawable(((AbstractActivity) activity).getPlayerApplication().getThemeColor()));
                    setDrawableToFrameLayout(stateListDrawable);
                }
                else
                {
                    StateListDrawable stateListDrawable = new StateListDrawable();
                    stateListDrawable.addState(new int[]{android.R.attr.state_pressed},
                            new ColorDrawable(activity.getResources().getColor(R.color.default_theme_color)));
                    stateListDrawable.addState(new int[]{android.R.attr.state_selected},
                            new ColorDrawable(activity.getResources().getColor(R.color.default_theme_color)));
                    setDrawableToFrameLayout(stateListDrawable);
                }
            }
            else
            {
                // The row layout's container background must be a RippleDrawable on these
                // versions, or this cast throws.
                RippleDrawable background = (RippleDrawable) container.getBackground();
                if (((AbstractActivity) activity).getPlayerApplication().getThemeColor() != -1)
                {
                    ColorStateList colorStateList = new ColorStateList(
                            new int[][]{
                                    new int[]{android.R.attr.state_pressed},
                                    new int[]{android.R.attr.state_selected},
                            },
                            new int[]{
                                    ((AbstractActivity) activity).getPlayerApplication().getThemeColor(),
                                    ((AbstractActivity) activity).getPlayerApplication().getThemeColor()
                            }
                    );
                    // Pressed and selected both map to the same color; other states are left to
                    // the ripple's defaults.
                    background.setColor(colorStateList);
                }
                else
                {
                    ColorStateList colorStateList = new ColorStateList(
                            new int[][]{
                                    new int[]{android.R.attr.state_pressed},
                                    new int[]{android.R.attr.state_selected},
                            },
                            new int[]{
                                    activity.getResources().getColor(R.color.default_theme_color),
                                    activity.getResources().getColor(R.color.default_theme_color)
                            }
                    );
                    background.setColor(colorStateList);
                }
            }
        }

        private void setDrawableToFrameLayout(StateListDrawable stateListDrawable)
        {
            // setBackground exists from Jelly Bean on; older versions use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            {
                container.setBackground(stateListDrawable);
            }
            else
            {
                container.setBackgroundDrawable(stateListDrawable);
            }
        }
    }

    /**
     * This method creates custom popup menu for playing, playing next, adding to playlist, editing tags, setting ringtone and also sharing.
     * @param v
     * @param song
     * @param position
     */
    private void customPopupMenu(View v, final Song song, final int position)
    {
        // The theme wrapper applies the PopupMenu style to the menu without changing the
        // activity's theme.
        Context wrapper = new ContextThemeWrapper(activity, R.style.PopupMenu);
        PopupMenu popup = new PopupMenu(wrapper, v);
        popup.getMenuInflater().inflate(R.menu.song_list_popup_menu, popup.getMenu());
        // The ringtone and play-next items are made visible here, whatever the menu resource sets
        // for them.
        popup.getMenu().findItem(R.id.popup_ringtone).setVisible(true);
        popup.getMenu().findItem(R.id.popup_play_next).setVisible(true);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                switch (item.getItemId())
                {
                    case R.id.popup_play:
                        {
                            // Works like a row tap, and also reloads the playlist data; it sends
                            // no landscape hide broadcast.
                            initData();
                            updateSongAdapterData();
                            Player.musicService.currentSongPosition = (int) v.getTag(R.integer.key_holder_position);
                            Player.musicService.setCopyOfNowPlayingList();
                            Player.musicService.playSong();
                            return true;
                        }

                    case R.id.popup_play_next:
                        {
                            int currentSongPosition = Player.musicService.getCurrentSongPosition();
                            // With the queue at index 0 and the service stopped, the selected file
                            // is played at once and the queue is left unchanged.
                            if(currentSongPosition == 0 && Player.musicService.serviceState == MusicService.PlayerState.Stopped)
                            {
                                int positionOfSelectedSong = (int) v.getTag(R.integer.key_holder_position);
                                // The index comes from the anchor's tag, so it refers to this
                                // adapter's list, not to the queue.
                                Song songToPlayNext = songList.get(positionOfSelectedSong);
                                Player.musicService.playSong(songToPlayNext.getFilePath());
                            }
                            else
                            {
                                int positionOfSelectedSong = (int)v.getTag(R.integer.key_holder_position);
                                Song songToPlayNext = songList.get(positionOfSelectedSong);
                                // The queue gets a list of its own, so the insert leaves the
                                // list that a screen shows as it is; the queue view shows the
                                // queue itself and redraws.
                                if(!isPlayerFragment)
                                    Player.nowPlayingList = new ArrayList<>(Player.nowPlayingList);
                                // The song goes right after the current one: with the current
                                // index at 3 it is inserted at 4 and later items shift by one.
                                Player.nowPlayingList.add(currentSongPosition+1, songToPlayNext);
                                // Runs after the insert, and the service copy is refreshed only
                                // after that, so the copy holds the list as it stands once
                                // duplicates are handled.
                                Player.removeDuplicateEntriesFromNowPlayingList();
                                Player.musicService.setCopyOfNowPlayingList();
                                notifyDataSetChanged();
                            }
                            return true;
                        }

                    case R.id.popup_add_to_playlist:
                    {
                        openAddToPlaylistDialog(song);
                        return true;
                    }

                    case R.id.popup_add_to_queue:
                        return true;

                    case R.id.popup_delete:
                        return true;

                    case R.id.popup_edit_tag:
                    {
                        View promptView = LayoutInflater.from(activity).inflate(R.layout.song_edit_custom_dialog, null);

                        AlertDialog.Builder alert = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
                        alert.setCancelable(false);
                        alert.setTitle(activity.getResources().getString((R.string.lbl_edit_tag)));
                        alert.setView(promptView);
                        final EditText editSongTitle = (EditText)promptView.findViewById(R.id.editSongTitle);
                        editSongTitle.setText(song.getTitle());
                        final EditText editSongArtist = (EditText)promptView.findViewById(R.id.editSongArtist);
                        editSongArtist.setText(song.getArtist());
                        final EditText editSongAlbum = (EditText)promptView.findViewById(R.id.editSongAlbum);
                        editSongAlbum.setText(song.getAlbum());
                        alert.setPositiveButton(activity.getResources().getString(R.string.lbl_ok).toUpperCase(Locale.getDefault()), new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                // The edits are written to the list entry at the bound index and
                                // to the song passed in; these are the same object when the list
                                // has not changed since binding.
                                songList.get(position).setTitle(editSongTitle.getText().toString());
                                songList.get(position).setArtist(editSongArtist.getText().toString());
                                songList.get(position).setAlbum(editSongAlbum.getText().toString());

                                song.setTitle(editSongTitle.getText().toString());
                                song.setArtist(editSongArtist.getText().toString());
                                song.setAlbum(editSongAlbum.getText().toString());

                                // The database update gets the edited song object, and the list is
                                // redrawn only after the update call returns.
                                Player.songs.updateSongMetadata(activity, song, "external");
                                dialog.dismiss();
                                notifyDataSetChanged();
                            }
                        });

                        // An empty handler is enough, because an AlertDialog button click
                        // dismisses the dialog anyway.
                        alert.setNegativeButton(activity.getResources().getString(R.string.lbl_cancel).toUpperCase(Locale.getDefault()), new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {

                            }
                        });
                        alert.show();
                        return true;
                    }

                    case R.id.popup_ringtone:
                        // Takes the whole song; AppUtils decides how it becomes the ringtone.
                        AppUtils.setAsRingtone(song, activity);
                        return true;

                    case R.id.popup_share:
                        // Only the title and artist go into the shared text; no file is attached.
                        String strTitle = song.getTitle();
                        String strArtist = song.getArtist();
                        showShareDialog(strTitle, strArtist);
                        return true;
                }
                return false;
            }
        });
        popup.show();
    }

    @Override
    public String getTextToShowInBubble(int pos)
    {
        Song song = songList.get(pos);
        // "Yellow" gives "Y"; an empty title gives an empty bubble.
        return song.getTitle().length() > 0 ? Character.toString(song.getTitle().charAt(0)) : "";
    }

    /**
     * This method is responsible for adding a particular song to the selected playlist from customized dialog.
     * @param song
     */
    private void openAddToPlaylistDialog(final Song song)
    {
        // Rebuilds the playlist list and makes a new PlayListAdapter, so each dialog shows the
        // database's current playlists.
        initData();
        View promptView = LayoutInflater.from(activity).inflate(R.layout.dialog_add_to_playlist, null);
        AlertDialog.Builder alert = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
        alert.setCancelable(false);
        alert.setTitle(activity.getResources().getString((R.string.lbl_add_to_playlist)));
        alert.setView(promptView);
        ObservableRecyclerView recyclerViewPlaylist = (ObservableRecyclerView) promptView.findViewById(R.id.recyclerViewPlaylist);
        recyclerViewPlaylist.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(activity);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerViewPlaylist.setLayoutManager(llm);
        // The nested adapter is given the song that a tap on one of its playlists should add.
        adapter.setSong(song);
        // The listener dismisses alertAddToPlaylistDialog, which is assigned only when the dialog
        // is shown at the end of this method, so it must not fire before then.
        adapter.setDialogCloseListener(new OnDialogCloseListener() {
            @Override
            public void closeDailog(boolean isClose) {
                    alertAddToPlaylistDialog.dismiss();
            }
        });
        recyclerViewPlaylist.setAdapter(adapter);
        // The create button hands the same song on, so the new playlist starts with it.
        alert.setPositiveButton(activity.getResources().getString(R.string.lbl_create_playlist).toUpperCase(Locale.getDefault()), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                openCreatePlaylistDialog(false, song);
            }
        });

        alert.setNegativeButton(activity.getResources().getString(R.string.lbl_cancel).toUpperCase(Locale.getDefault()), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                alertAddToPlaylistDialog.dismiss();
            }
        });
        // Keeping the shown dialog lets the close listener and the cancel button dismiss it.
        alertAddToPlaylistDialog = alert.show();
    }

    /**
     * This method is responsible for creating the playlist from a custom dialog for the app.
     * @param isError
     * @param song
     */
    private void openCreatePlaylistDialog(boolean isError, final Song song)
    {
        View promptView = LayoutInflater.from(activity).inflate(R.layout.dialog_new_playlist, null);
        AlertDialog.Builder alert = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
        alert.setCancelable(false);
        alert.setTitle(activity.getResources().getString((R.string.lbl_new_playlist)));
        alert.setView(promptView);
        final EditText edtPlaylistName = (EditText) promptView.findViewById(R.id.edtPlaylistName);
        // isError is true only when this method calls itself after an empty name, so the new
        // dialog opens with the "name required" error.
        if(isError)
        {
            edtPlaylistName.setError(activity.getResources().getString(R.string.lbl_name_required));
        }
        final EditText edtPlaylistDescription = (EditText) promptView.findViewById(R.id.edtPlaylistDescription);
        edtPlaylistName.requestFocus();
        alert.setPositiveButton(activity.getResources().getString(R.string.lbl_create_playlist).toUpperCase(Locale.getDefault()), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String newPlaylistName = edtPlaylistName.getText().toString();
                String newPlaylistDesc = edtPlaylistDescription.getText().toString();
                // An empty name opens a fresh create dialog with the error shown instead of
                // writing anything.
                if(!newPlaylistName.isEmpty())
                {
                    boolean isPlaylistExists = false;
                    // The check ignores case and includes the two special entries, so with "Rock"
                    // present, typing "rock" shows the exists toast.
                    for(Playlist plst : playlist)
                    {
                        if(plst.getName().equalsIgnoreCase(newPlaylistName))
                        {
                            isPlaylistExists = true;
                            break;
                        }
                    }
                    if(!isPlaylistExists)
                    {
                        // A name of only spaces passes the isEmpty check but not the trim check,
                        // so nothing is written and no message is shown.
                        if (newPlaylistName != null && newPlaylistName.trim().length() > 0 && MainActivity.mDataBase != null)
                        {
                            // If the song is already in a playlist of that name, nothing is
                            // written.
                            if (!MainActivity.mDataBase.isInPlaylist(newPlaylistName, song.getId()))
                            {
                                // The database result is kept in MainActivity.mIsPlaylistUpdated,
                                // and initData then reloads the list so later name checks see the
                                // new playlist.
                                MainActivity.mIsPlaylistUpdated = MainActivity.mDataBase.setPlaylist(newPlaylistName, newPlaylistDesc, song.getId());
                                initData();
                                dialog.dismiss();
                            }
                        }
                    }
                    else
                    {
                        Toast.makeText(activity, "" + activity.getResources().getString(R.string.lbl_plst_exists), Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    // Opens a new dialog rather than keeping the old one, because the button click
                    // has already closed it.
                    openCreatePlaylistDialog(true, song);
                }
            }
        });
        alert.setNegativeButton(activity.getResources().getString(R.string.lbl_cancel).toUpperCase(Locale.getDefault()), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {

            }
        });
        alert.show();
    }

    public void broadCastHideNowPlayingList()
    {
        /**
         * Broadcasts an intent asking the receiver to hide the now playing list.
         */
        Intent intent = new Intent();
        intent.setAction("in.zalnetec.player.HIDE_LIST");
        AppUtils.sendImplicitBroadcast(activity, intent);
    }

    /**
     * This method opens a dialog to share the song through any messenger or media on phone.
     * @param strTitle
     * @param strArtist
     */
    private void showShareDialog(String strTitle, String strArtist)
    {
        String message = "";
        // An artist of only spaces counts as empty; title "Song" gives Now playing: then "Song" on
        // the next line, and with artist "Band" it adds by Band after the title.
        if(strArtist.trim().isEmpty())
        {
            message = "Now playing: \n" +
                    "\"" + strTitle + "\"";
        }
        else
        {
            message = "Now playing: \n" +
                    "\"" + strTitle + "\" by " + strArtist;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The app_link string resource is appended on its own line after the message.
        intent.putExtra(Intent.EXTRA_TEXT, message + "\nDownload this app from " + activity.getString(R.string.app_link));
        activity.startActivity(Intent.createChooser(intent, "Share to"));
    }

    /**
     * This method is responsible for freeing up the memory of the songlist adapter.
     */
    public void destroyAdapter()
    {
        // After this the adapter holds nulls and must not be bound or counted again. The player
        // fragment's list is the live queue, so it is dropped, not cleared.
        if (songList != null && !isPlayerFragment)
            songList.clear();
        songList = null;
        activity = null;
        if (playlist != null)
            playlist.clear();
        playlist = null;
        // The nested playlist adapter is released too before its reference is dropped.
        if (adapter!= null)
            adapter.destroyAdapter();
        adapter = null;
        songListFragment = null;
    }
}

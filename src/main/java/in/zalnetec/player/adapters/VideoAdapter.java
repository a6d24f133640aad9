/*
 * Binds a list of video songs to RecyclerView rows that show the title, a mm:ss duration with the
 * album, and artwork loaded by song id, and plays the whole list starting from the tapped row.
 * Tapping a row, or choosing Play in its overflow menu, first rebuilds Player.nowPlayingList
 * through updateSongAdapterData, then sets the service position, has the service copy the queue,
 * and starts playback. The overflow menu can also edit tags, share a text message through a
 * chooser, and add the song to a playlist through a dialog. That dialog's PlayListAdapter is
 * rebuilt from the database by initData on every opening. Playlist creation reuses the playlist
 * field that initData loads to reject names already taken, and destroyAdapter releases the lists,
 * activity and nested adapter.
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
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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

import in.zalnetec.player.AbstractActivity;
import in.zalnetec.player.MainActivity;
import in.zalnetec.player.R;
import in.zalnetec.player.datamodel.Playlist;
import in.zalnetec.player.datamodel.Song;
import in.zalnetec.player.indexablerecyclerview.BubbleTextGetter;
import in.zalnetec.player.listener.NavigationDrawerUpdateArtwork;
import in.zalnetec.player.listener.OnDialogCloseListener;
import in.zalnetec.player.notification.Player;
import in.zalnetec.player.observablescrollview.ObservableRecyclerView;
import in.zalnetec.player.search.SearchActivity;
import in.zalnetec.player.search.SearchDetailActivity;
import in.zalnetec.player.slidinguppanel.SlidingUpPanelLayout;
import in.zalnetec.player.util.ImageCallBack;
import in.zalnetec.player.util.ImageLoader;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Rows come from songList, and getTextToShowInBubble supplies the letter for the scroll bubble of
 * the indexable list.
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> implements BubbleTextGetter {
    private static final String TAG = VideoAdapter.class.getSimpleName();

    /**
     * Pads each minute and second value to two digits, so 4 minutes 5 seconds formats as 04:05.
     */
    NumberFormat numberFormat = new DecimalFormat("00");
    FragmentActivity activity;
    private PlayListAdapter adapter;
    /**
     * Scratch values that every bind overwrites, so they only ever hold the figures of the row
     * bound last.
     */
    private long secondsTotalDuration;
    private long minutesTotalDuration;
    long totalDuration;
    /**
     * Playlists from the database, with last-added and recently-played inserted at indexes 0 and
     * 1. initData fills it, and playlist creation checks it for name clashes.
     */
    private ArrayList<Playlist> playlist;
    /**
     * Holds the add-to-playlist dialog once shown, so the PlayListAdapter close callback and the
     * Cancel button can dismiss it. It is set only after alert.show() returns.
     */
    private AlertDialog alertAddToPlaylistDialog = null;
    /**
     * True when songList is the live queue: it then becomes Player.nowPlayingList directly, and
     * destroyAdapter leaves its contents alone.
     */
    private boolean isPlayerFragment = false;
    ArrayList<Song> songList;
    /**
     * When set, playlist adapters are built with this fragment rather than with the activity.
     */
    private Fragment songListFragment;

    /**
     * Library screen constructor: rows are the library's video songs, and isPlayerFragment stays
     * false, so every play reloads them first.
     */
    public VideoAdapter(FragmentActivity activity,Fragment songListFragment) {
        this.activity = activity;
        this.playlist = new ArrayList<>();

        this.songListFragment = songListFragment;
        songList = Player.songs.getVideoSongs();
    }

    /**
     * Uses the given list as the rows; pass true for isPlayerFragment only when that list is the
     * queue itself.
     */
    public VideoAdapter(FragmentActivity activity, ArrayList<Song> songList, boolean isPlayerFragment, Fragment songListFragment){
        this.activity = activity;
        this.playlist = new ArrayList<>();
        this.songList = songList;
        this.isPlayerFragment = isPlayerFragment;
        this.songListFragment =songListFragment;
    }
    /**
     * Search constructor: the activity must be a FragmentActivity or the cast throws. No fragment
     * is set, so initData builds the playlist adapter from the activity.
     */
    public VideoAdapter(ArrayList<Song> songsSearched, Activity searchActivity, NavigationDrawerUpdateArtwork navigationDrawerUpdateArtwork) {
        this.playlist = new ArrayList<>();
        this.songList = songsSearched;
        this.activity = (FragmentActivity) searchActivity;
    }
    /**
     * Player, search and search-detail screens play the list they were given. Every other screen
     * reloads the library's video songs first, so the queue matches the full list. The player's
     * list is the queue itself; the other screens hand the queue a copy, which destroyAdapter
     * leaves as it is.
     */
    private void updateSongAdapterData(){
        if (isPlayerFragment || activity instanceof SearchActivity || activity instanceof SearchDetailActivity){
            Player.nowPlayingList = isPlayerFragment ? songList : new ArrayList<>(songList);
        } else {
            songList = Player.songs.getVideoSongs();
            Player.nowPlayingList = new ArrayList<>(songList);
        }
    }

    /**
     * Rebuilds both the playlist list and the PlayListAdapter on each call, so the dialog shows
     * the database contents as of its opening. It must run before adapter is used, because adapter
     * starts out null.
     */
    private void initData() {
        playlist = MainActivity.mDataBase.getAllPlaylist();
        lastAddedAndRecentPlayed();
        if (songListFragment!= null){
            adapter = new PlayListAdapter(playlist,songListFragment, true);
        }  else  {
            adapter = new PlayListAdapter(activity, playlist, true);
        }

    }
    /**
     * Inserting at index 0 and then at index 1 puts last-added first and recently played second,
     * ahead of the stored playlists.
     */
    public void lastAddedAndRecentPlayed() {
        Playlist lastAddedSongsPlaylist = MainActivity.mDataBase.getLastAddedSongsPlaylist();
        playlist.add(0, lastAddedSongsPlaylist);
        Playlist recentPlayed = MainActivity.mDataBase.getRecentlyPlayedSongsPlaylist();
        playlist.add(1, recentPlayed);
    }
    @Override
    public int getItemCount() {
        return songList.size();
    }

    @Override
    public void onBindViewHolder(final VideoViewHolder holder, final int position) {
        final Song song = songList.get(position);
        Log.i(TAG,"video path= "+song.getFilePath());
        final long id = song.getId();
        // Tagging the image view with the song id lets the async callback below tell whether this
        // holder was reused for another song before the bitmap arrived.
        holder.imgProfilePic.setTag(id);
        song.getAlbumArtUri();

        // The placeholder icon is set on every bind, before the artwork request is made.
        holder.imgPlaceHolder.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_music_note_grey));
        ImageLoader.INSTANCE.displayBitmap(id, holder.imgProfilePic, new ImageCallBack() {
            @Override
            public void imageDownloadingFinished(Long id, Bitmap image, ImageView imageView) {
                Long tag = (Long) imageView.getTag();
                // Applies the bitmap only if the view still carries the requested id; a late
                // result for a reused row is dropped.
                if (id.equals(tag)) {
                    imageView.setImageBitmap(image);
                }
            }
        });

        holder.txtSongTile.setText(song.getTitle());
        totalDuration = song.getDuration();
        // Duration is in milliseconds: 245000 gives 245 s, so seconds 5 and minutes 4, shown as
        // 04:05. Minutes are taken modulo 60, so 3725000 ms shows 02:05.
        secondsTotalDuration = totalDuration / 1000 % 60;
        minutesTotalDuration = totalDuration / (60 * 1000) % 60;

        String strTotalTime = (numberFormat.format(minutesTotalDuration)+":"+numberFormat.format(secondsTotalDuration));
        holder.txtSongDescription.setText(strTotalTime + " | " + song.getAlbum());
        // Song and position are stored on the views under resource-id keys, so the click listeners
        // read the values of the row as bound at that moment.
        holder.container.setTag(R.integer.key_holder_song, song);
        holder.container.setTag(R.integer.key_holder_position, position);
        holder.imgMoreOverflow.setTag(R.integer.key_holder_song, song);
        holder.imgMoreOverflow.setTag(R.integer.key_holder_position, position);

        holder.imgMoreOverflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The song and position come from the tapped view's tags at click time, not from
                // this bind's captured values.
                customPopupMenu(holder.imgMoreOverflow, (Song) v.getTag(R.integer.key_holder_song), (int) v.getTag(R.integer.key_holder_position));
            }
        });

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters: the queue is set first, then the position into it, and only then
                // does the service copy the queue and play.
                updateSongAdapterData();
                Player.musicService.currentSongPosition =(int) v.getTag(R.integer.key_holder_position);
                Player.musicService.setCopyOfNowPlayingList();
                Player.musicService.playSong();
                // Only MainActivity has the sliding panel to expand; other screens just start
                // playback.
                if(activity instanceof MainActivity) {
                    ((MainActivity) activity).getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                }
            }
        });
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself, while the parent is
        // still passed so layout params resolve.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_layout, viewGroup, false);
        VideoViewHolder vhItem = new VideoViewHolder(v, viewType);
        return vhItem;
    }

    /**
     * Each handled item sets handled to true; any other menu id returns false, so the event passes
     * on.
     */
    private void customPopupMenu(final View v, final Song song, final int position) {
        // Wrapping the activity in the PopupMenu style themes the popup without changing the
        // activity's own theme.
        Context wrapper = new ContextThemeWrapper(activity, R.style.PopupMenu);
        PopupMenu popup = new PopupMenu(wrapper, v);
        popup.getMenuInflater().inflate(R.menu.song_list_popup_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            public boolean onMenuItemClick(MenuItem item) {
                boolean handled = false;
                switch (item.getItemId()) {
                    case R.id.popup_play:
                        // Same start sequence as a row tap, with the position read from the
                        // overflow view's tag; initData also reloads the playlists first.
                        initData();
                        updateSongAdapterData();
                        Player.musicService.currentSongPosition = (int) v.getTag(R.integer.key_holder_position);
                        Player.musicService.setCopyOfNowPlayingList();
                        Player.musicService.playSong();
                        handled = true;
                        break;
                    case R.id.popup_add_to_queue:
                        handled = true;
                        break;
                    case R.id.popup_add_to_playlist:
                        openAddToPlaylistDialog(song);
                        handled = true;
                        break;
                    case R.id.popup_edit_tag:
                        LayoutInflater li = LayoutInflater.from(activity);
                        // Inflated with a null parent because the dialog hosts this view.
                        View promptView = li.inflate(R.layout.song_edit_custom_dialog, null);
                        AlertDialog.Builder alert = new AlertDialog.Builder(activity,R.style.AppCompatAlertDialogStyle);
                        // Not cancelable, so the dialog closes only through OK or Cancel.
                        alert.setCancelable(false);
                        alert.setTitle(activity.getResources().getString(R.string.lbl_edit_tag));
                        alert.setView(promptView);
                        final EditText editSongTitle = (EditText) promptView.findViewById(R.id.editSongTitle);
                        editSongTitle.setText(song.getTitle());
                        final EditText editSongArtist = (EditText) promptView.findViewById(R.id.editSongArtist);
                        editSongArtist.setText(song.getArtist());
                        final EditText editSongAlbum = (EditText) promptView.findViewById(R.id.editSongAlbum);
                        editSongAlbum.setText(song.getAlbum());
                        // setup a dialog window
                        alert.setPositiveButton(activity.getResources().getString(R.string.lbl_ok).toUpperCase(Locale.getDefault()),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Position indexes songList, the rows shown here; the
                                        // queue holds the same song objects.
                                        songList.get(position).setTitle(editSongTitle.getText().toString());
                                        songList.get(position).setArtist(editSongArtist.getText().toString());
                                        songList.get(position).setAlbum(editSongAlbum.getText().toString());
                                        song.setTitle(editSongTitle.getText().toString());
                                        song.setArtist(editSongArtist.getText().toString());
                                        song.setAlbum(editSongAlbum.getText().toString());
                                        // The edited song is written back through Player.songs,
                                        // and notifyDataSetChanged then redraws the rows with the
                                        // new title and album.
                                        Player.songs.updateSongMetadata(activity, song, "external");
                                        dialog.dismiss();
                                        notifyDataSetChanged();
                                    }
                                });
                        alert.setNegativeButton(activity.getResources().getString(R.string.lbl_cancel).toUpperCase(Locale.getDefault()),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                });
                        alert.show();
                        handled = true;
                        break;

                    case R.id.popup_share:
                        // Title and artist are read now, when the item is clicked, so any earlier
                        // tag edit is included.
                        String strTitle = song.getTitle();
                        final String strArtist = song.getArtist();
                        showShareDialog(strTitle, strArtist);
                        handled = true;
                        break;


                    case R.id.popup_delete:
                        handled = true;
                        break;
                }
                return handled;
            }
        });
        popup.show();
    }

    /**
     * Returns the first character of the title, so "Blue" gives "B"; a title that is empty or one
     * character long gives "".
     */
    public String getTextToShowInBubble(int pos) {
        Song song = songList.get(pos);
        return song.getTitle().length() > 1 ? Character.toString(song.getTitle().charAt(0)) : "";
    }

    /**
     * initData runs first because it creates the adapter this dialog binds. Picking a playlist in
     * the list closes the dialog through the close listener, and Create Playlist opens the naming
     * dialog for the same song.
     */
    private void openAddToPlaylistDialog(final Song song) {
        initData();
        LayoutInflater li = LayoutInflater.from(activity);
        View promptView = li.inflate(R.layout.dialog_add_to_playlist, null);
        final AlertDialog.Builder alert = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
        alert.setCancelable(false);
        alert.setTitle(activity.getResources().getString(R.string.lbl_add_to_playlist));
        alert.setView(promptView);
        ObservableRecyclerView recyclerViewPlaylist = (ObservableRecyclerView) promptView.findViewById(R.id.recyclerViewPlaylist);
        // The list is given a fixed size and a vertical LinearLayoutManager before its adapter is
        // attached.
        recyclerViewPlaylist.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(activity);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerViewPlaylist.setLayoutManager(llm);
        adapter.setSong(song);
        adapter.setDialogCloseListener(new OnDialogCloseListener() {
            @Override
            public void closeDailog(boolean isClose) {
                alertAddToPlaylistDialog.dismiss();
            }
        });
        recyclerViewPlaylist.setAdapter(adapter);
        alert.setPositiveButton(activity.getResources().getString(R.string.lbl_create_playlist).toUpperCase(Locale.getDefault()),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        openCreatePlaylistDialog(false, song);
                    }
                });
        alert.setNegativeButton(activity.getResources().getString(R.string.lbl_cancel).toUpperCase(Locale.getDefault()),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        alertAddToPlaylistDialog.dismiss();
                    }
                });
        // Stores the shown dialog so both dismiss paths above can reach it.
        alertAddToPlaylistDialog = alert.show();
    }

    /**
     * isError set to true marks the name field as required; it is used when the dialog reopens
     * after an empty name.
     */
    private void openCreatePlaylistDialog(boolean isError, final Song song) {
        LayoutInflater li = LayoutInflater.from(activity);
        View promptView = li.inflate(R.layout.dialog_new_playlist, null);
        final AlertDialog.Builder alert = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
        alert.setCancelable(false);
        alert.setTitle(activity.getResources().getString(R.string.lbl_new_playlist));
        alert.setView(promptView);
        final EditText edtPlaylistName = (EditText) promptView.findViewById(R.id.edtPlaylistName);
        if (isError) {
            edtPlaylistName.setError(activity.getResources().getString(R.string.lbl_name_required));
        }
        final EditText edtPlaylistDescription = (EditText) promptView.findViewById(R.id.edtPlaylistDescription);
        // Focus starts in the name field, the one value that is required.
        edtPlaylistName.requestFocus();
        // setup a dialog window
        alert.setPositiveButton(activity.getResources().getString(R.string.lbl_create_playlist).toUpperCase(Locale.getDefault()),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        String newPlaylistName = edtPlaylistName.getText().toString();
                        String newPlaylistDesc = edtPlaylistDescription.getText().toString();

                        // An empty name reopens this dialog with the error shown, because clicking
                        // the button has already closed this one.
                        if (!newPlaylistName.isEmpty()) {
                            boolean isPlaylistExists = false;
                            // The match ignores case, so "Rock" clashes with "rock", and it also
                            // covers the two built-in entries that initData adds.
                            for (Playlist plst : playlist) {
                                if (plst.getName().equalsIgnoreCase(newPlaylistName)) {
                                    isPlaylistExists = true;
                                    break;
                                }
                            }
                            if (!isPlaylistExists) {
                                // A name made only of spaces fails here, so nothing is saved and
                                // no message is shown. If a playlist by that name already holds
                                // this song, it is not added again.
                                if (newPlaylistName != null && newPlaylistName.trim().length() > 0 && MainActivity.mDataBase != null
                                        && !MainActivity.mDataBase.isInPlaylist(newPlaylistName, song.getId())) {
                                    // The result goes into MainActivity.mIsPlaylistUpdated, and
                                    // initData then reloads the list so later name checks see the
                                    // new playlist.
                                    MainActivity.mIsPlaylistUpdated = MainActivity.mDataBase.setPlaylist(newPlaylistName, newPlaylistDesc, song.getId());
                                    initData();
                                    dialog.dismiss();
                                }
                            } else {
                                // A clashing name shows this toast and does not reopen the dialog.
                                Toast.makeText(activity, "" + activity.getResources().getString(R.string.lbl_plst_exists), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            openCreatePlaylistDialog(true, song);
                        }
                    }
                });
        alert.setNegativeButton(activity.getResources().getString(R.string.lbl_cancel).toUpperCase(Locale.getDefault()),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
        alert.show();
    }

    /**
     * The artist part is left out when it is blank: title "Blue" with artist "  " gives Now
     * playing: "Blue" with no "by".
     */
    private void showShareDialog(String strTitle, String strArtist) {
        String message;
        if (strArtist.trim().isEmpty())
            message = "Now playing: \n\"" + strTitle + "\"";
        else
            message = "Now playing: \n\"" + strTitle + "\" by " + strArtist;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The app link string is added after the message on its own line.
        intent.putExtra(Intent.EXTRA_TEXT, message + "\nDownload this app from " + activity.getString(R.string.app_link));
        // createChooser makes the user pick the target app each time instead of using a saved
        // default.
        activity.startActivity(Intent.createChooser(intent, "Share to"));
    }
    /**
     * Clears the list object itself, which may be the list passed in or one from Player.songs; the
     * player's list is the live queue, so it is dropped, not cleared. Binding or counting items
     * after this throws, since songList becomes null.
     */
    public void destroyAdapter() {
        if (songList != null && !isPlayerFragment)
            songList.clear();
        songList = null;
        activity = null;
        if (playlist != null)
            playlist.clear();
        playlist = null;
        // The nested playlist adapter gets its own teardown before it is dropped.
        if (adapter != null )adapter.destroyAdapter();
        adapter = null;

        songListFragment = null;
    }

    /**
     * An inner class, so it can read the adapter's activity for theme colors.
     */
    class VideoViewHolder extends RecyclerView.ViewHolder {
        protected TextView txtSongTile;
        protected TextView txtSongDescription;
        protected ImageView imgProfilePic;
        protected ImageView imgMoreOverflow;
        protected FrameLayout container;
        protected ImageView imgPlaceHolder;

        public VideoViewHolder(View v, int viewType) {
            super(v);
            // container is looked up first because applyThemeChangedToListSelector sets its
            // background.
            container = (FrameLayout) v.findViewById(R.id.item_layout_container);
            applyThemeChangedToListSelector();
            txtSongTile = (TextView) v.findViewById(R.id.txtSongTile);
            txtSongDescription = (TextView) v.findViewById(R.id.txtSongDescription);
            imgProfilePic = (ImageView) v.findViewById(R.id.imgProfilePic);
            imgMoreOverflow = (ImageView) v.findViewById(R.id.imgMoreOverflow);
            imgPlaceHolder = (ImageView)v.findViewById(R.id.imgPlaceHolder);
        }

        /**
         * Colors the row's pressed and selected states with the app theme color, or with
         * default_theme_color when that value is -1. The activity must be an AbstractActivity,
         * since it is cast to reach the application. Before Lollipop a StateListDrawable replaces
         * the background; from Lollipop on, the container's existing background is changed in
         * place.
         */
        @SuppressLint("NewApi")
        private void applyThemeChangedToListSelector() {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                if (((AbstractActivity)activity).getPlayerApplication().getThemeColor()!=-1) {
                    StateListDrawable stateListDrawable = new StateListDrawable();
                    stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(((AbstractActivity)activity).getPlayerApplication().getThemeColor()));
                    stateListDrawable.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(((AbstractActivity)activity).getPlayerApplication().getThemeColor()));
                    setDrawableToFrameLayout(stateListDrawable);
                }
                else {
                    StateListDrawable stateListDrawable = new StateListDrawable();
                    stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(activity.getResources().getColor(R.color.default_theme_color)));
                    stateListDrawable.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(activity.getResources().getColor(R.color.default_theme_color)));
                    setDrawableToFrameLayout(stateListDrawable);
                }
            } else {
                // The cast throws unless the container's background in card_layout is a
                // RippleDrawable.
                RippleDrawable background = (RippleDrawable) container.getBackground();

                if (((AbstractActivity)activity).getPlayerApplication().getThemeColor()!=-1) {
                    ColorStateList colorStateList = new ColorStateList(
                            new int[][]{
                                    new int[]{android.R.attr.state_pressed},
                                    new int[]{android.R.attr.state_selected}
                            },
                            new int[]{
                                    ((AbstractActivity)activity).getPlayerApplication().getThemeColor(),
                                    ((AbstractActivity)activity).getPlayerApplication().getThemeColor()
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
                                    activity.getResources().getColor(R.color.default_theme_color),
                                    activity.getResources().getColor(R.color.default_theme_color)
                            }
                    );
                    background.setColor(colorStateList);
                }
            }
        }

        /**
         * setBackground exists only from Jelly Bean on; older releases use setBackgroundDrawable.
         */
        private void setDrawableToFrameLayout(StateListDrawable stateListDrawable) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {

                container.setBackground(stateListDrawable);
            } else {
                container.setBackgroundDrawable(stateListDrawable);
            }
        }
    }
}

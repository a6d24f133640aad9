/*
 * Lists the entries of one directory in a RecyclerView, showing sub-folders with a folder icon and
 * audio or video files with album art or thumbnails. A tap on a folder row steps into that folder;
 * a tap on a file row starts playback. The current directory is held in file and the entry names
 * in myList. myList is the caller's own list, so it is cleared and refilled in place when a folder
 * is entered, and the host is told of the new directory. Playback goes through the static Player
 * state: the folder's songs become Player.nowPlayingList, the service takes its copy, and the file
 * is played by path. The overflow popup adds play next, tag editing, ringtone, sharing and
 * add-to-playlist dialogs; destroyAdapter drops every reference and must be the last call.
 */
package in.zalnetec.player.folder;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ContextMenu;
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

import in.zalnetec.player.MainActivity;
import in.zalnetec.player.MusicPlayerApplication;
import in.zalnetec.player.R;
import in.zalnetec.player.adapters.PlayListAdapter;
import in.zalnetec.player.datamodel.Playlist;
import in.zalnetec.player.datamodel.Song;
import in.zalnetec.player.indexablerecyclerview.BubbleTextGetter;
import in.zalnetec.player.listener.OnDialogCloseListener;
import in.zalnetec.player.listener.OnViewChangeListener;
import in.zalnetec.player.notification.Player;
import in.zalnetec.player.observablescrollview.ObservableRecyclerView;
import in.zalnetec.player.service.MusicService;
import in.zalnetec.player.util.AppUtils;
import in.zalnetec.player.util.ImageCallBack;
import in.zalnetec.player.util.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Implements BubbleTextGetter to supply the letter shown in the scroll bubble, and
 * OnCreateContextMenuListener to supply a fixed four-item menu.
 */
public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> implements View.OnCreateContextMenuListener, BubbleTextGetter {
    /**
     * Entry names, not paths, of the directory in file. Row i shows myList.get(i), which is
     * resolved against file on every bind and tap.
     */
    List<String> myList;
    /**
     * The directory being shown. It is replaced when a sub-folder row is tapped, and every child
     * File in this class is built from it.
     */
    private File file;
    private Host host;
    private TextView tvActionBarTitle;
    /**
     * Key of the folder and media type that last filled Player.nowPlayingList, made of the parent
     * path plus " AUDIO" or " VIDEO". It starts empty, so the first file tap always builds the
     * list.
     */
    private String lastPlayedFolder = "";
    /**
     * Read by Play, play next and edit tag, which index it with the row position stored on the
     * overflow view.
     */
    private ArrayList<Song> folderSongList;
    /**
     * Looked up with a dot before the extension, so an extension mp3 is checked as ".mp3"; the set
     * must hold dotted entries to match.
     */
    private Set<String> audioFileTypes;
    private Set<String> videoFileTypes;
    /**
     * Backs the add-to-playlist dialog and the duplicate-name check. initData replaces it from the
     * database.
     */
    private ArrayList<Playlist> playlist = new ArrayList<>();
    /**
     * Built by initData over playlist. Its close callback dismisses alertAddToPlaylistDialog,
     * which holds the dialog returned by show().
     */
    private PlayListAdapter adapter;
    private AlertDialog alertAddToPlaylistDialog = null;
    private OnViewChangeListener viewChangeListener;

    /** The screen that shows the folders: the Folders tab's FolderFragment, or FolderActivity. */
    public interface Host {
        FragmentActivity getActivity();
        Resources getResources();
        /**
         * Called with each new directory the adapter steps into.
         */
        void setFile(File file);
        /**
         * Decides whether a child entry that AudioFilter accepted is listed when the user enters a
         * folder.
         */
        boolean hasMediaFiles(String path);
    }

    /**
     * Keeps the caller's myList by reference, so every refill here is seen by the caller. The
     * audio and video extension sets are read from Player.songs once, at construction.
     */
    public FolderAdapter(Host host, OnViewChangeListener viewChangeListener, List<String> myList, File file, TextView tvActionBarTitle) {
        this.host = host;
        this.viewChangeListener = viewChangeListener;
        this.myList = myList;
        this.file = file;
        this.tvActionBarTitle = tvActionBarTitle;

        this.audioFileTypes = Player.songs.audioFileTypes;
        this.videoFileTypes = Player.songs.videoFileTypes;
    }

    @Override
    public int getItemCount() {
        return this.myList.size();
    }

    @Override
    public void onBindViewHolder(final FolderViewHolder holder, final int i) {
        // isFile() is false for folders and also for names that no longer exist on disk, so such
        // rows take the folder branch.
        final File temp_file = new File(file, myList.get(i));
        // Only a video row waits for a thumbnail by this tag, so a late one skips other rows.
        holder.imgProfilePic.setTag(null);
        if(!temp_file.isFile()) {
            // Folder rows get no overflow menu and no placeholder, only the folder icon.
            holder.imgMoreOverflow.setVisibility(View.INVISIBLE);
            holder.imgPlaceHolder.setImageDrawable(null);
            holder.imgProfilePic.setImageDrawable(host.getResources().getDrawable(R.drawable.ic_folder_black_24dp));
        } else {
            try {
                // The parent is the directory this adapter shows; its path keys the song lookups
                // below.
                File parentFile = new File(temp_file.getParent());
                String fileExtension = AppUtils.getFileExtension(temp_file.getAbsolutePath());
                // A file with no extension skips all media handling and only gets its name and tap
                // listener below.
                if(!fileExtension.isEmpty()) {
                    fileExtension = "." + fileExtension;
                    // This field is reassigned on every file bind, so it holds the list from the
                    // most recently bound file row. The popup builds it again for its own row's
                    // media type before Play, play next and edit tag index into it by row position.
                    folderSongList = new ArrayList<>();
                    Song song = null;
                    if(audioFileTypes.contains(fileExtension)){
                        folderSongList = Player.songs.getSongByFilePath(parentFile.getAbsolutePath(), myList);
                        // The lookup returns songs in row order, so the row index i picks this
                        // file's own song.
                        song = folderSongList.get(i);
                        Uri albumArtUri = song.getAlbumArtUri();
                        // The grey note sits under the art and shows whenever no art is drawn over
                        // it.
                        holder.imgPlaceHolder.setImageDrawable(host.getResources().getDrawable(R.drawable.ic_music_note_grey));
                        if("AUDIO".equals(song.getMediaType()) && albumArtUri != null) {
                            Glide.with(MusicPlayerApplication.getContext())
                                    .load(albumArtUri)
                                    .into(holder.imgProfilePic);
                        } else {
                            // No art: the placeholder shows, not an earlier row's image.
                            Glide.clear(holder.imgProfilePic);
                            holder.imgProfilePic.setImageDrawable(null);
                        }
                    } else if(videoFileTypes.contains(fileExtension)){
                        folderSongList = Player.songs.getVideoSongByFilePath(parentFile.getAbsolutePath(), myList);
                        // The video path checks i against the list size. Past the end, song stays
                        // null, and the popup will then not open for this row.
                        if(i < folderSongList.size()) {
                            song = folderSongList.get(i);
                            song.getAlbumArtUri();
                            holder.imgPlaceHolder.setImageDrawable(host.getResources().getDrawable(R.drawable.ic_music_note_grey));
                            if("VIDEO".equals(song.getMediaType())) {
                                long id = song.getId();
                                // The id tag lets the callback below drop a bitmap meant for an
                                // earlier bind. For example, if a request for id 7 finishes after
                                // the view was re-tagged 9, the ids differ and the image is
                                // ignored.
                                holder.imgProfilePic.setTag(id);
                                ImageLoader.INSTANCE.displayBitmap(id, holder.imgProfilePic,
                                        new ImageCallBack() {
                                            @Override
                                            public void imageDownloadingFinished(Long requestedId, Bitmap image, ImageView view) {
                                                Long tagId = (Long) view.getTag();
                                                if (requestedId.equals(tagId)) {
                                                    view.setImageBitmap(image);
                                                }
                                            }
                                        });
                            }
                        }
                    }
                    // Shown for every file with an extension. For a file of neither type, song is
                    // null and customPopupMenu does nothing.
                    holder.imgMoreOverflow.setVisibility(View.VISIBLE);
                    // Separate keys let one view carry both values. The click listener reads them
                    // back, and play next reads the position tag again.
                    holder.imgMoreOverflow.setTag(R.integer.key_holder_song, song);
                    holder.imgMoreOverflow.setTag(R.integer.key_holder_position, i);
                    holder.imgMoreOverflow.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            customPopupMenu(holder.imgMoreOverflow, (Song) v.getTag(R.integer.key_holder_song), (Integer) v.getTag(R.integer.key_holder_position));
                        }
                    });
                }
            } catch (Exception e){
            }
        }
        // The title is the raw entry name, for files and folders alike.
        holder.txtSongTile.setText(myList.get(i));
        holder.container.setTag(myList.get(i));
        holder.container.setTag(R.integer.key_holder_position, i);
        // The listener captures i from this bind. Entering a folder calls notifyDataSetChanged, so
        // every row is rebound and gets fresh indices.
        holder.container.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Guards an empty list, for example after entering a folder in which no entry
                // passed the filters.
                if(myList != null && myList.size() > 0){
                    File temp_file = new File(file, myList.get(i));
                    if(!temp_file.isFile()) {
                        // The adapter's own directory is replaced here. getFile and the host,
                        // through setFile, then point at the child folder.
                        file = new File(file, myList.get(i));
                        Log.i("If ", "Temp file " + temp_file.getName());
                        tvActionBarTitle.setText(file.getAbsolutePath());
                        host.setFile(file);
                        // listFiles returns null when the path is not a readable directory, and
                        // the list is then left empty.
                        File[] list = file.listFiles(new AudioFilter());
                        // Emptied in place rather than replaced, so the caller's reference shows
                        // the new folder too.
                        myList.clear();

                        if (list != null) {
                            for (int index = 0; index < list.length; index++) {
                                String name = list[index].getName();
                                Log.i("For  ", "If Name  " + name);
                                // An entry is kept only if it passes AudioFilter and the
                                // host's hasMediaFiles check.
                                boolean isPresent = host.hasMediaFiles(list[index].getAbsolutePath());
                                if (isPresent) {
                                    myList.add(name);
                                }
                            }
                        }
                        // A full refresh, since both the rows and the count change.
                        notifyDataSetChanged();
                    } else {
                        try {
                            File parentFile = new File(temp_file.getParent());
                            String fileExtension = AppUtils.getFileExtension(temp_file.getAbsolutePath());
                            if(!fileExtension.isEmpty()) {
                                fileExtension = "." + fileExtension;
                                ArrayList<Song> songList = new ArrayList<>();
                                if(audioFileTypes.contains(fileExtension)){
                                    // The now-playing list is rebuilt only when the parent
                                    // folder's path or the media type differs, ignoring case,
                                    // from the last one played. A tap in the same folder on the
                                    // same type only moves the position.
                                    if(!lastPlayedFolder.equalsIgnoreCase(parentFile.getAbsolutePath() + " AUDIO")){
                                        // For example, an audio tap in /storage/Music stores
                                        // "/storage/Music AUDIO". A later video tap in the same
                                        // folder builds "/storage/Music VIDEO", misses the key and
                                        // reloads the list.
                                        lastPlayedFolder = parentFile.getAbsolutePath() + " AUDIO";
                                        Player.nowPlayingList = filesOnly(Player.songs.getSongByFilePath(parentFile.getAbsolutePath(), myList));
                                    }
                                } else if(videoFileTypes.contains(fileExtension)){
                                    if(!lastPlayedFolder.equalsIgnoreCase(parentFile.getAbsolutePath() + " VIDEO")){
                                        lastPlayedFolder = parentFile.getAbsolutePath() + " VIDEO";
                                        Player.nowPlayingList = filesOnly(Player.songs.getVideoSongByFilePath(parentFile.getAbsolutePath(), myList));
                                    }
                                }
                            }
                            // The queue holds the folder's files without its sub-folders, so
                            // the tapped file is found in it by its path. The copy is taken
                            // after the list is assigned and before playSong.
                            Player.musicService.setCopyOfNowPlayingList();
                            Player.musicService.playSong(temp_file.getAbsolutePath());
                        } catch (Exception e){
                        }
                    }
                }
            }
        });
    }

    @Override
    public FolderViewHolder onCreateViewHolder(
            ViewGroup viewGroup, int viewType) {
        // One card layout serves both folder and file rows; onBindViewHolder chooses the icon, art
        // and overflow for each row.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_layout, viewGroup, false);
        return new FolderViewHolder(v, viewType);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        // All four items share group 0, order 0 and the view's id as item id. They appear in the
        // order added, and their item ids do not tell them apart.
        menu.add(0, v.getId(), 0, host.getResources().getString(R.string.context_play));
        menu.add(0, v.getId(), 0, host.getResources().getString(R.string.lbl_add_to_playlist));
        menu.add(0, v.getId(), 0, host.getResources().getString(R.string.context_queue));
        menu.add(0, v.getId(), 0, host.getResources().getString(R.string.lbl_delete_text));
    }


    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    @Override
    public String getTextToShowInBubble(int pos) {
        // For example, "Rock" gives "R". A one-letter name such as "A" gives an empty bubble, as
        // does an empty name.
        return myList.get(pos).length() > 1 ? Character.toString(myList.get(pos).charAt(0)) : "";
    }

    //Song menu for more overflow item in list.
    private void customPopupMenu(final View v, final Song song, final int position) {
        // A null song, as on rows where no song was matched, opens no menu.
        if(song != null) {
            // The theme wrapper applies the PopupMenu style to this popup only.
            Context wrapper = new ContextThemeWrapper(host.getActivity(), R.style.PopupMenu);
            PopupMenu popup = new PopupMenu(wrapper, v);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.song_list_popup_menu, popup.getMenu());
            // The ringtone item appears only for audio, while play next is made visible for every
            // song.
            if(song.getMediaType().equalsIgnoreCase("AUDIO")) {
                popup.getMenu().findItem(R.id.popup_ringtone).setVisible(true);
            }
            popup.getMenu().findItem(R.id.popup_play_next).setVisible(true);
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    // The row's folder list of its own media type, not that of the row bound last.
                    String dir = new File(song.getFilePath()).getParent();
                    folderSongList = "VIDEO".equals(song.getMediaType()) ? Player.songs.getVideoSongByFilePath(dir, myList) : Player.songs.getSongByFilePath(dir, myList);
                    switch (item.getItemId()) {
                        case R.id.popup_play:
                            // Play reloads playlists through initData, replaces the queue with
                            // this folder's files, takes the service copy, then plays the row's
                            // song by path.
                            initData();
                            updateSongAdapterData();
                            Player.musicService.setCopyOfNowPlayingList();
                            Player.musicService.playSong(song.getFilePath());
                            return true;
                        case R.id.popup_add_to_queue:
                            return true;
                        case R.id.popup_delete:
                            return true;
                        case R.id.popup_add_to_playlist:
                            openAddToPlaylistDialog(song);
                            return true;
                        case R.id.popup_ringtone:
                            AppUtils.setAsRingtone(song, host.getActivity());
                            return true;
                        case R.id.popup_play_next:
                            int currentSongPosition = Player.musicService.getCurrentSongPosition();
                            // When the service is stopped at position 0, the chosen song is played
                            // at once instead of being inserted.
                            if(currentSongPosition == 0 && Player.musicService.serviceState == MusicService.PlayerState.Stopped){
                                    // The position tag is a row index, which matches
                                    // folderSongList because that list is row-indexed and was
                                    // rebuilt above for this row's folder and type.
                                    int tag = (int) v.getTag(R.integer.key_holder_position);
                                    Song songToPlayNext = folderSongList.get(tag);
                                    Player.musicService.playSong(songToPlayNext.getFilePath());
                            } else {
                                int tag = (int) v.getTag(R.integer.key_holder_position);
                                Song songToPlayNext = folderSongList.get(tag);
                                // The queue gets a list of its own, so the insert leaves the
                                // list that a screen shows as it is.
                                Player.nowPlayingList = new ArrayList<>(Player.nowPlayingList);
                                // For example, with the current song at position 3, the chosen
                                // song goes to index 4. Duplicates are then removed, and the
                                // service copy is refreshed only after both steps.
                                Player.nowPlayingList.add(currentSongPosition + 1, songToPlayNext);
                                Player.removeDuplicateEntriesFromNowPlayingList();
                                Player.musicService.setCopyOfNowPlayingList();
                            }
                            return true;
                        case R.id.popup_edit_tag:
                            LayoutInflater li = LayoutInflater.from(host.getActivity());
                            View promptView = li.inflate(R.layout.song_edit_custom_dialog, null);
                            AlertDialog.Builder alert = new AlertDialog.Builder(host.getActivity(), R.style.AppCompatAlertDialogStyle);
                            // Not cancelable, so back and outside touches do nothing; only OK and
                            // Cancel close it.
                            alert.setCancelable(false);
                            alert.setTitle(host.getActivity().getResources().getString(R.string.lbl_edit_tag));
                            alert.setView(promptView);

                            final EditText editSongTitle = (EditText) promptView.findViewById(R.id.editSongTitle);
                            // The three fields start from the song's current title, artist and
                            // album.
                            editSongTitle.setText(song.getTitle());
                            final EditText editSongArtist = (EditText) promptView.findViewById(R.id.editSongArtist);
                            editSongArtist.setText(song.getArtist());
                            final EditText editSongAlbum = (EditText) promptView.findViewById(R.id.editSongAlbum);
                            editSongAlbum.setText(song.getAlbum());

                            alert.setPositiveButton(host.getActivity().getResources().getString(R.string.lbl_ok).toUpperCase(Locale.getDefault()), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // The song object, shared by the lists and the queue, is edited
                                    // before it is written back with updateSongMetadata.
                                    folderSongList.get(position).setTitle(editSongTitle.getText().toString());
                                    folderSongList.get(position).setArtist(editSongArtist.getText().toString());
                                    folderSongList.get(position).setAlbum(editSongAlbum.getText().toString());
                                    song.setTitle(editSongTitle.getText().toString());
                                    song.setArtist(editSongArtist.getText().toString());
                                    song.setAlbum(editSongAlbum.getText().toString());
                                    Player.songs.updateSongMetadata(host.getActivity(), song, "external");
                                    dialog.dismiss();
                                    // Rebinds every row once the edit is saved.
                                    notifyDataSetChanged();
                                }
                            });

                            alert.setNegativeButton(host.getActivity().getResources().getString(R.string.lbl_cancel).toUpperCase(Locale.getDefault()), new DialogInterface.OnClickListener() {
                                // An empty handler is enough, because the builder's buttons close
                                // the dialog after onClick.
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            });

                            alert.show();
                            return true;
                        case R.id.popup_share:
                            String strTitle = song.getTitle();
                            String strArtist = song.getArtist();
                            showShareDialog(strTitle, strArtist);
                            return true;
                        default:
                            return false;
                    }
                }
            });
            popup.show();
        }
    }

    //Show Share option to allow user share via other application
    private void showShareDialog(String strTitle, String strArtist) {
        String message;
        // trim() makes an artist of only spaces count as missing. For title Song and artist Band,
        // the text reads Now playing, a new line, then "Song" by Band.
        if (strArtist.trim().isEmpty()) {
            message = "Now playing: \n\"" + strTitle;
        } else {
            message = "Now playing: \n\"" + strTitle + "\" by " + strArtist;
        }

        final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The app link from resources is appended on its own line after the message.
        intent.putExtra(android.content.Intent.EXTRA_TEXT, message + "\nDownload this app from " + host.getActivity().getString(R.string.app_link));
        // The chooser asks which app to share with each time.
        host.getActivity().startActivity(Intent.createChooser(intent, "Share to"));
    }

    /**
     * Looks up the card's views once per inflated card; every later bind reuses them.
     */
    class FolderViewHolder extends RecyclerView.ViewHolder {
        protected FrameLayout container;
        protected TextView txtSongTile;
        protected TextView txtSongDescription;
        protected ImageView imgProfilePic;
        protected ImageView imgMoreOverflow;
        protected ImageView imgPlaceHolder;

        public FolderViewHolder(View v, int viewType) {
            super(v);
            container = (FrameLayout) v.findViewById(R.id.item_layout_container);
            txtSongTile = (TextView) v.findViewById(R.id.txtSongTile);
            txtSongDescription = (TextView) v.findViewById(R.id.txtSongDescription);
            // The description is always hidden, so rows show only a title.
            txtSongDescription.setVisibility(View.GONE);
            imgProfilePic = (ImageView) v.findViewById(R.id.imgProfilePic);
            // Draws the icon at 60% of its laid-out size, for folder icons and art alike.
            imgProfilePic.setScaleX(0.60f);
            imgProfilePic.setScaleY(0.60f);
            imgMoreOverflow = (ImageView) v.findViewById(R.id.imgMoreOverflow);
            // Hidden until a file row is bound; a folder row hides it again when the view is
            // rebound.
            imgMoreOverflow.setVisibility(View.INVISIBLE);
            imgPlaceHolder = (ImageView) v.findViewById(R.id.imgPlaceHolder);
        }

        private void setDrawableToFrameLayout(StateListDrawable stateListDrawable) {
            // setBackground exists from API 16 (Jelly Bean), so older versions fall back to the
            // deprecated setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                container.setBackground(stateListDrawable);
            else
                container.setBackgroundDrawable(stateListDrawable);
        }
    }

    private void initData() {
        // The list is replaced from the database on each call. The two built-in playlists are then
        // put in front, and a new PlayListAdapter is built over the result.
        playlist = MainActivity.mDataBase.getAllPlaylist();
        lastAddedAndRecentPlayed();
        adapter = new PlayListAdapter(host.getActivity(), playlist, true);
    }

    public void lastAddedAndRecentPlayed() {
        //add last added
        Playlist lastAddedSongsPlaylist = MainActivity.mDataBase.getLastAddedSongsPlaylist();
        // Last added goes to index 0 and recently played to index 1, ahead of the stored
        // playlists. Each call inserts both again; initData calls it right after reloading, so
        // each load holds only one pair.
        playlist.add(0, lastAddedSongsPlaylist);
        Playlist recentPlayed = MainActivity.mDataBase.getRecentlyPlayedSongsPlaylist();
        playlist.add(1, recentPlayed);
    }

    private void updateSongAdapterData() {
        // A null list shows the general error dialog and leaves the queue as it was.
        if (folderSongList != null) {
            Player.nowPlayingList = filesOnly(folderSongList);
        } else {
            AppUtils.showErrorDialogMaterial(host.getActivity(),host.getActivity().getString(R.string.lbl_general_error), host.getActivity().getString(R.string.lbl_error));
        }
    }

    /** The folder's files for the queue: the row-indexed list without the sub-folders' nulls. */
    private static ArrayList<Song> filesOnly(ArrayList<Song> rows) {
        // Copies first, so the row-indexed source keeps its nulls for later lookups by position.
        // For example, [null, A, B] becomes [A, B]. removeAll with a singleton of null removes
        // every null, not only the first.
        ArrayList<Song> files = new ArrayList<>(rows);
        files.removeAll(Collections.singleton(null));
        return files;
    }

    private void openAddToPlaylistDialog(final Song song) {
        // Rebuilds playlist and adapter before the dialog binds them.
        initData();
        final LayoutInflater li = LayoutInflater.from(host.getActivity());
        View promptView = li.inflate(R.layout.dialog_add_to_playlist, null);
        AlertDialog.Builder alert = new AlertDialog.Builder(host.getActivity(), R.style.AppCompatAlertDialogStyle);
        alert.setCancelable(false);
        alert.setTitle(host.getActivity().getResources().getString(R.string.lbl_add_to_playlist));
        alert.setView(promptView);

        ObservableRecyclerView recyclerViewPlaylist = (ObservableRecyclerView) promptView.findViewById(R.id.recyclerViewPlaylist);
        recyclerViewPlaylist.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(host.getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerViewPlaylist.setLayoutManager(llm);
        // The song and a close callback are handed to PlayListAdapter; the callback dismisses this
        // dialog.
        adapter.setSong(song);
        adapter.setDialogCloseListener(new OnDialogCloseListener() {
            @Override
            public void closeDailog(boolean isClose) {
                // The field is set from alert.show() below. This callback can only run once the
                // dialog is on screen, so the field is set by then.
                alertAddToPlaylistDialog.dismiss();
            }
        });
        recyclerViewPlaylist.setAdapter(adapter);
        alert.setPositiveButton(host.getActivity().getResources().getString(R.string.lbl_create_playlist).toUpperCase(Locale.getDefault()), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Opens a second dialog that creates a new playlist holding this song.
                openCreatePlaylistDialog(false, song);
            }
        });

        alert.setNegativeButton(host.getActivity().getResources().getString(R.string.lbl_cancel).toUpperCase(Locale.getDefault()), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                alertAddToPlaylistDialog.dismiss();
            }
        });

        // Keeps the shown dialog so the callbacks above can dismiss it.
        alertAddToPlaylistDialog = alert.show();
    }

    private void openCreatePlaylistDialog(boolean isError, final Song song) {
        LayoutInflater li = LayoutInflater.from(host.getActivity());
        View promptView = li.inflate(R.layout.dialog_new_playlist, null);
        AlertDialog.Builder alert = new AlertDialog.Builder(host.getActivity(), R.style.AppCompatAlertDialogStyle);
        alert.setCancelable(false);
        alert.setTitle(host.getActivity().getResources().getString(R.string.lbl_new_playlist));
        alert.setView(promptView);

        final EditText edtPlaylistName = (EditText) promptView.findViewById(R.id.edtPlaylistName);
        // isError is true only when this dialog is reopened after an empty name, so the field
        // shows the required-name message.
        if(isError) {
            edtPlaylistName.setError(host.getActivity().getResources().getString(R.string.lbl_name_required));
        }
        final EditText edtPlaylistDescription = (EditText) promptView.findViewById(R.id.edtPlaylistDescription);
        edtPlaylistName.requestFocus();
        alert.setPositiveButton(host.getActivity().getResources().getString(R.string.lbl_create_playlist).toUpperCase(Locale.getDefault()), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String newPlaylistName = edtPlaylistName.getText().toString();
                String newPlaylistDesc = edtPlaylistDescription.getText().toString();
                // An empty name opens a fresh dialog with the error set, because the builder's
                // button closes this one after onClick.
                if (!newPlaylistName.isEmpty()) {
                    boolean isPlaylistExists = false;
                    // Names are compared ignoring case against the list from the last initData,
                    // which includes the two built-in playlists. For example, "rock" clashes with
                    // a stored "Rock".
                    for(Playlist plst : playlist) {
                        if(plst.getName().equalsIgnoreCase(newPlaylistName)){
                            isPlaylistExists = true;
                            break;
                        }
                    }
                    if(!isPlaylistExists) {
                        // A name of only spaces passes the empty check above but fails trim()
                        // here, so nothing is saved and no message shows.
                        if (newPlaylistName != null && newPlaylistName.trim().length() > 0 && MainActivity.mDataBase != null && !MainActivity.mDataBase.isInPlaylist(newPlaylistName, song.getId())) {
                            // The database result goes into MainActivity.mIsPlaylistUpdated, and
                            // initData reloads so that a later create sees the new name.
                            MainActivity.mIsPlaylistUpdated = MainActivity.mDataBase.setPlaylist(newPlaylistName, newPlaylistDesc, song.getId());
                            initData();
                            dialog.dismiss();
                        }
                    } else {
                        Toast.makeText(host.getActivity(), "" + host.getActivity().getResources().getString(R.string.lbl_plst_exists), Toast.LENGTH_SHORT).show();
                        // The return only ends onClick; the dialog still closes.
                        return;
                    }
                } else {
                    openCreatePlaylistDialog(true, song);
                }
            }
        });

        alert.setNegativeButton(host.getActivity().getResources().getString(R.string.lbl_cancel).toUpperCase(Locale.getDefault()), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        alert.show();
    }

    /**
     * Clears and nulls every list and reference. myList is the caller's list, so it is emptied for
     * the caller too. After this call the adapter must not be bound or counted again, since
     * getItemCount reads myList.
     */
    public void destroyAdapter() {
        if(myList != null) {
            myList.clear();
        }
        myList = null;
        this.host = null;
        this.viewChangeListener = null;
        this.file = null;
        this.tvActionBarTitle = null;
        if(folderSongList != null) {
            folderSongList.clear();
        }
        folderSongList = null;
        if(playlist != null) {
            playlist.clear();
        }
        playlist = null;
        if(adapter != null) {
            // The nested PlayListAdapter is torn down the same way before its reference is
            // dropped.
            adapter.destroyAdapter();
        }
        adapter = null;
        alertAddToPlaylistDialog = null;
        audioFileTypes = null;
        videoFileTypes = null;
    }
}

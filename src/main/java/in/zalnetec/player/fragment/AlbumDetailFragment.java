/*
 * Shows the songs of one album in a vertical list and starts playback from the tapped row. The
 * album name travels in the fragment arguments. onCreate reads it, fetches that album's songs from
 * the shared Player.songs store and creates the adapter, and onActivityCreated attaches the
 * adapter to the RecyclerView in the inflated layout. A tap copies the list into Player's
 * now-playing queue, sets the start index on the music service and asks the service to play.
 * onDestroy clears every field.
 */
package in.zalnetec.player.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.zalnetec.player.R;
import in.zalnetec.player.datamodel.Song;
import in.zalnetec.player.listener.OnViewChangeListener;
import in.zalnetec.player.notification.Player;
import in.zalnetec.player.viewholder.SongListViewHolder;

import java.util.ArrayList;

public class AlbumDetailFragment extends Fragment {

    /**
     * Inflated once and kept until onDestroy, so onCreateView hands back the same view when the
     * fragment returns from the back stack.
     */
    private View view;
    private String albumName;
    private ListAdapter listAdapter;
    /**
     * Filled in onCreate and read by the adapter for both the count and each row, so it must be
     * set before the adapter is attached.
     */
    private ArrayList<Song> songList;

    /**
     * The system rebuilds the fragment through this constructor, so the album name then comes only
     * from the arguments and the listener stays null.
     */
    public AlbumDetailFragment(){}

    private OnViewChangeListener viewChangeListener;

    public AlbumDetailFragment(String albumName, OnViewChangeListener viewChangeListener) {
        this.albumName = albumName;
        this.viewChangeListener = viewChangeListener;
        // The album goes into the arguments too, so a fragment the system rebuilds through the
        // empty constructor still knows it.
        Bundle b = new Bundle();
        b.putString("albumName", albumName);
        setArguments(b);
    }

    public static AlbumDetailFragment getInstance(String albumName, OnViewChangeListener viewChangeListener) {
        return new AlbumDetailFragment(albumName, viewChangeListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the name from the arguments rather than the field, so both constructors give the
        // same album. The arguments must have been set, as the two-argument constructor does.
        albumName = getArguments().getString("albumName");
        songList = Player.songs.getSongsByAlbum(albumName);
        listAdapter = new ListAdapter();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_album_detail, container, false);
        }
        return view;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so getView returns the inflated layout, and after onCreate, so
        // listAdapter already exists.
        RecyclerView viewAlbumSongList = (RecyclerView) getView().findViewById(R.id.albumSongList);
        viewAlbumSongList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        viewAlbumSongList.setLayoutManager(llm);
        viewAlbumSongList.setAdapter(listAdapter);
    }
    @Override
    public void onDestroy() {
        view = null;
        // Empties the list this fragment holds before the reference is dropped.
        if(songList != null)songList.clear();
        songList = null;
        albumName = null;
        viewChangeListener = null;
        listAdapter = null;
        super.onDestroy();
    }

    class ListAdapter extends RecyclerView.Adapter<SongListViewHolder> {
        @Override
        public int getItemCount() {
            // The row count equals the album's song count; a zero count shows an empty list.
            return songList.size();
        }

        @Override
        public void onBindViewHolder(SongListViewHolder holder, int position) {
            Song song = songList.get(position);
            holder.txtSongTile.setText(song.getTitle());
            // The description line is left blank for album rows.
            holder.txtSongDescription.setText("");
            // The song and its position ride on the row's container as tags, so the click listener
            // reads the position from the tapped view rather than from a captured variable.
            holder.container.setTag(R.integer.key_holder_song, song);
            holder.container.setTag(R.integer.key_holder_position, position);
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The now-playing list and start index are assigned before the two service
                    // calls that follow. The queue gets a copy, so onDestroy's clear() empties
                    // only this screen's list.
                    Player.nowPlayingList = new ArrayList<>(songList);
                    // The row position becomes the start index into the copied queue: tapping the
                    // third row gives 2, the third song of the album.
                    Player.musicService.currentSongPosition = (int) v.getTag(R.integer.key_holder_position);
                    Player.musicService.setCopyOfNowPlayingList();
                    Player.musicService.playSong();
                }
            });
        }

        @Override
        public SongListViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_detail_row, viewGroup, false);
            return new SongListViewHolder(itemView);
        }
    }
}

/*
 * Browses the device's external storage one folder at a time. It lists entries that AudioFilter
 * accepts and under which the media store knows audio or video. onActivityCreated starts at the
 * storage root, shows the path in the activity's title bar and runs FetchFolders, whose result
 * fills myList and creates the FolderAdapter. hasMediaFiles is the FolderAdapter.Host method, and
 * getFile and setFile expose the current folder. onBackPressed moves to the parent folder, updates
 * the title and the adapter, and runs FetchBackFolders, which refills the same myList in place and
 * notifies the adapter.
 */
package in.zalnetec.player.fragment;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import in.zalnetec.player.MainActivity;
import in.zalnetec.player.MusicPlayerApplication;
import in.zalnetec.player.R;
import in.zalnetec.player.folder.AudioFilter;
import in.zalnetec.player.folder.FolderAdapter;
import in.zalnetec.player.indexablerecyclerview.FastScroller;
import in.zalnetec.player.listener.OnViewChangeListener;
import in.zalnetec.player.observablescrollview.ObservableRecyclerView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FolderFragment extends Fragment implements FolderAdapter.Host {

    private ObservableRecyclerView recList;
    private FolderAdapter adapter;
    private View convertView;
    private FastScroller fastScroller;
    /**
     * The folder currently shown. It starts at the storage root and moves through onBackPressed
     * and setFile.
     */
    private File file;
    /**
     * The one list handed to the adapter. Later listings refill it in place rather than replacing
     * it, so the adapter keeps reading the same object.
     */
    private List<String> myList;
    private TextView txtActionBarTitle;
    /**
     * Absolute path of the storage root, which onBackPressed compares against to know when it is
     * at the top.
     */
    String root_sd;
    private OnViewChangeListener viewChangeListener;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cached view is reused when the fragment comes back.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.fragment_artist_view, container, false);
        }
        AdView adView = (AdView) convertView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        return convertView;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        recList = (ObservableRecyclerView) getView().findViewById(R.id.cardList);
        recList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recList.setLayoutManager(llm);

        // A new list and a reset to the root each time the activity is created.
        myList = new ArrayList<>();
        root_sd = Environment.getExternalStorageDirectory().getAbsolutePath();
        file = new File(root_sd);

        // The title is ellipsized at its start, so a long path keeps its deepest folders visible.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).getTxtActionBarTitle().setEllipsize(TextUtils.TruncateAt.START);
            ((MainActivity) getActivity()).getTxtActionBarTitle().setText(file.getAbsolutePath());
            txtActionBarTitle = ((MainActivity) getActivity()).getTxtActionBarTitle();
        }
        // The listing runs off the main thread because hasMediaFiles queries the media store once
        // or twice per entry.
        new FetchFolders(this).execute("");
    }

    /**
     * Lists the folder in the background, then fills myList and builds and attaches the adapter on
     * the main thread. The folder and the names are the task's own, so a teardown that nulls the
     * fields meanwhile leaves the listing running.
     */
    private class FetchFolders extends AsyncTask<String, Void, String> {

        /**
         * A weak reference, so a pending task does not hold the fragment. get() can return null
         * once the fragment has been collected.
         */
        private WeakReference<FolderFragment> mFragment;
        /**
         * Captured when the task is built, so the task lists the folder that was current at
         * execute time.
         */
        private final File dir = file;
        private final List<String> names = new ArrayList<>();
        public FetchFolders(FolderFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        protected String doInBackground(String... params) {
                // listFiles returns null when dir is not a readable directory. In that case
                // myList stays empty and the list shows no rows.
                File[] list = dir.listFiles(
                        new AudioFilter());
                if (list != null) {

                    // Each accepted entry costs an audio query, plus a video query when there is
                    // no audio.
                    for (int i = 0; i < list.length; i++) {
                        String name = list[i].getName();

                        boolean isPresent = hasMediaFiles(list[i]
                                .getAbsolutePath());
                        if (isPresent) {
                            names.add(name);
                        }
                    }
                }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // recList is null once onDestroy has run, so a listing that finishes after teardown is
            // dropped.
            if (recList != null) {
                myList.addAll(names);
                // The adapter gets the file field's value at post time and the title view saved in
                // onActivityCreated.
                adapter = new FolderAdapter(mFragment.get(), viewChangeListener, myList, file, txtActionBarTitle);
                recList.setAdapter(adapter);
                fastScroller = (FastScroller) convertView.findViewById(R.id.fastscroller);

                // The fast scroller is wired only when some folder passed, otherwise it is hidden.
                if(adapter.getItemCount() != 0) {
                    fastScroller.setRecyclerView(recList);
                } else {
                    fastScroller.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Checks whether the media store holds any audio or video file at the
     * given path or below it.
     *
     * @param path is the dir which has to be queried.
     * @return true if an audio or video file lies below the directory.
     */
    @Override
    public boolean hasMediaFiles(String path) {

        // The path itself, or LIKE with the path plus "/%", its own LIKE characters escaped:
        // "/sdcard/Music" matches "/sdcard/Music/a.mp3" but not "/sdcard/Music2/a.mp3". The
        // application's resolver serves a listing that outlives the screen.
        String selection = MediaStore.Audio.Media.DATA + " = ? or " + MediaStore.Audio.Media.DATA + " like ? escape '\\'";
        // Only the data column is asked for, since only whether any row exists matters.
        String[] projection = {MediaStore.Audio.Media.DATA};
        // Each backslash, percent or underscore in the path gets a backslash in front, then "/%"
        // is appended: "/sd/a_b" becomes "/sd/a\_b/%", so the underscore matches only itself.
        String[] selectionArgs = new String[]{path, path.replaceAll("[\\\\%_]", "\\\\$0") + "/%"};

        boolean hasAudio = false;
        Cursor cursor = MusicPlayerApplication.getContext().getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, selection, selectionArgs, null);

        // Audio is checked first, and the video query runs only when the audio cursor is null or
        // empty.
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) {
                cursor.close();
            }
            //File doesn't contain audio
            // Now search for videos
            selection = MediaStore.Video.Media.DATA + " = ? or " + MediaStore.Video.Media.DATA + " like ? escape '\\'";
            // The same selection arguments serve the video query, so the path matching is
            // identical.
            projection = new String[]{MediaStore.Video.Media.DATA};
            Cursor cursorVideo = MusicPlayerApplication.getContext().getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    projection, selection, selectionArgs, null);

            if (cursorVideo == null || cursorVideo.getCount() <= 0) {
                hasAudio = false;
                if (cursorVideo != null) {
                    cursorVideo.close();
                }
            } else {
                hasAudio = true;
                cursorVideo.close();
            }
        } else {
            hasAudio = true;
            cursor.close();
        }
        // True when either query returned at least one row.
        return hasAudio;
    }


    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    private class FetchBackFolders extends AsyncTask<String, Void, String> {
        private WeakReference<FolderFragment> mFragment;
        /**
         * onBackPressed sets file to the parent before building this task, so dir is the parent
         * folder.
         */
        private final File dir = file;
        private final List<String> names = new ArrayList<>();
        public FetchBackFolders(FolderFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }
        @Override
        protected String doInBackground(String... params) {

            // Lists into the task's own names. onPostExecute, on the main thread that the adapter
            // reads on, refills the existing myList in place and notifies the current adapter.
            File[] list = dir.listFiles(new AudioFilter());

            if (list != null) {
                for (int i = 0; i < list.length; i++) {
                    String name = list[i].getName();
                    boolean isPresent = hasMediaFiles(list[i]
                            .getAbsolutePath());
                    if (isPresent) {
                        names.add(name);
                    }
                }
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // Skipped when onDestroy has already nulled the adapter.
            if (adapter != null) {
                myList.clear();
                myList.addAll(names);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns true only when already at the root. With root "/storage/emulated/0" and file
     * ".../0/Music", the parent is chosen, the title and adapter move up, and it returns false.
     * The next press finds the path equal to the root and returns true. A folder with no parent
     * also gives false.
     */
    public boolean onBackPressed() {
        boolean result = true;
        try {
            String parent = file.getParent();
            if (file.getPath().contentEquals(root_sd)) {
                result = true;
                file = new File(root_sd);
                adapter.setFile(file);
            } else if (parent == null) {
                result = false;
            } else {
                result = false;
                file = new File(parent);
                ((MainActivity) getActivity()).getTxtActionBarTitle()
                        .setText(file.getAbsolutePath());
                adapter.setFile(file);
                new FetchBackFolders(this).execute("");
            }
        } catch (Exception e) {
            // Any exception in these steps also gives false.
            result = false;
        }
        return result;
    }
    @Override
    public void onDestroy() {
        // Nulling recList and adapter is what makes a still-running task skip its update.
        root_sd = null;
        if (recList != null) recList.setAdapter(null);
        recList = null;
        adapter = null;
        viewChangeListener = null;
        file = null;
        if (myList != null)  myList.clear();
        myList = null;
        convertView = null;
        fastScroller = null;
        super.onDestroy();
    }
}

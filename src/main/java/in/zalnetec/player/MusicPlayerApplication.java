/*
 * Process-wide state for the app, set up in onCreate, which stores the application context and
 * this instance in static fields that the static helpers depend on. User settings live in the
 * private preferences file "music_player_user_pref", opened lazily; each read returns -1 when
 * nothing is stored, and each write commits at once. Theme color, status color and sleep timer are
 * also mirrored in fields that their getters refresh from the preferences. The class also keeps a
 * registry of settings-change listeners and plain holders for search results, a blur bitmap and
 * the auto-off handler and runnable.
 */
package in.zalnetec.player;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import com.bumptech.glide.request.target.ViewTarget;

import in.zalnetec.player.datamodel.AlbumInfo;
import in.zalnetec.player.datamodel.Song;
import in.zalnetec.player.listener.InvalidSettingsRegistrationException;
import in.zalnetec.player.listener.OnSettingsChangedListener;

import java.util.ArrayList;

public class MusicPlayerApplication extends Application {

    private static SharedPreferences userPreff;
    /**
     * Cached after the first lookup; set to "" when the package lookup fails, so the lookup never
     * runs again.
     */
    private static String appVerison;

    private static Context context;
    private ArrayList<OnSettingsChangedListener> listSettingsChangedListener;

    private ArrayList<Song> songsSearched;
    private ArrayList<AlbumInfo> albumsSearched;
    private ArrayList<AlbumInfo> artistsSearched;

    /**
     * These three use -1 for "nothing stored", the same default their preference reads use.
     */
    private int themeColor = -1;
    private int statusColor = -1;
    private long sleepTimer = -1;

    private Handler handlerAutoOffMusic = null;
    private Runnable runnableAutoOffMusic = null;

    private Bitmap blurBitmap;
    private boolean isRegisteredLogin = false;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        MusicPlayerApplication.context = context;
    }

    public static String getAppVersion() {
        // The lookup needs getContext, so this only works after onCreate has run.
        if (appVerison == null) {
            PackageManager manager = MusicPlayerApplication.getContext()
                    .getPackageManager();
            PackageInfo info;
            try {
                info = manager.getPackageInfo(
                        MusicPlayerApplication.getContext().getPackageName(), 0);

                appVerison = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                Log.i("AppVersionFail", e.getMessage());
                appVerison = "";
            }
        }

        return appVerison;
    }

    /**
     * synchronized so concurrent first callers make a single assignment; getContext must already
     * be set by onCreate.
     */
    public static synchronized SharedPreferences getUserPrefSharedPreference() {
        if (userPreff == null) {
            userPreff = getContext().getSharedPreferences("music_player_user_pref", Context.MODE_PRIVATE);
        }

        return userPreff;
    }

    /**
     * Returns last selected navigation drawer item Index
     */
    public static int getNavigationDrawerSelectedItemPref() {
        int result = -1;
        SharedPreferences userPref = getUserPrefSharedPreference();
        if (userPref != null) {
            result = userPref
                    .getInt("selectedItem", -1);
        }
        return result;
    }

    public static void setNavigationDrawerSelectedItemPref(int selectedItem) {
        SharedPreferences.Editor editor = getUserPrefSharedPreference().edit();
        editor.putInt("selectedItem", selectedItem);
        // commit writes to disk synchronously on the calling thread before returning.
        editor.commit();
    }

    /**
     * Returns last selected equalizer preset Index
     */
    public static int getEqualizerPresetPref() {
        int result = -1;
        SharedPreferences userPref = getUserPrefSharedPreference();
        if (userPref != null) {
            result = userPref.getInt("equalizer_preset", -1);
        }
        return result;
    }

    public static void setEqualizerPresetPref(int equalizerPreset) {
        SharedPreferences.Editor editor = getUserPrefSharedPreference().edit();
        editor.putInt("equalizer_preset", equalizerPreset);
        editor.commit();
    }

    private static MusicPlayerApplication musicPlayerApplication;

    @Override
    public void onCreate() {
        super.onCreate();
        // Gives Glide its own view-tag id, so Glide's tags do not collide with setTag calls made
        // elsewhere in the app.
        ViewTarget.setTagId(R.id.glide_tag);
        musicPlayerApplication = this;
        // setContext comes before the three getters below because each of them reads preferences
        // through getContext.
        setContext(getApplicationContext());
        listSettingsChangedListener = new ArrayList<>();
        getThemeColor();
        getStatusColor();
        getSleepTimer();
    }

    public static MusicPlayerApplication getCurrentApp() {
        return musicPlayerApplication;
    }

    public Bitmap getBlurBitmap() {
        return blurBitmap;
    }

    public void setBlurBitmap(Bitmap blurBitmap) {
        this.blurBitmap = blurBitmap;
    }

    public boolean isRegisteredLogin() {
        return isRegisteredLogin;
    }

    public void setRegisteredLogin(boolean isRegisteredLogin) {

        this.isRegisteredLogin = isRegisteredLogin;
    }

    public int getThemeColor() {
        // Rereads the preference on each call and overwrites the field, so the field only mirrors
        // the stored value.
        return themeColor = getThemeColorPref();
    }

    public void setThemeColor(int themeColor) {
        this.themeColor = themeColor;
        setThemeColorPref(themeColor);
    }

    public int getStatusColor() {
        return statusColor = getStatusBarColorPref();
    }

    public void setStatusColor(int statusColor) {
        this.statusColor = statusColor;
        setStatusBarColorPref(statusColor);
    }

    /**
     * Returns true only when the listener is newly added; registering the same listener again
     * changes nothing and returns false.
     */
    public boolean setSettingsChangedListener(
            OnSettingsChangedListener onSettingsChangedListener) {

        boolean isNotAlreadyRegistered = false;

        if (!listSettingsChangedListener.contains(onSettingsChangedListener)) {
            listSettingsChangedListener.add(onSettingsChangedListener);
            isNotAlreadyRegistered = true;
        }

        return isNotAlreadyRegistered;
    }

    public void removeSettingsChangedListener(OnSettingsChangedListener onSettingsChangedListener) throws InvalidSettingsRegistrationException {

        // On an empty registry this returns silently; a non-empty registry without the listener
        // throws, which MainActivity.onDestroy catches.
        if (listSettingsChangedListener.size() > 0) {

            if (!listSettingsChangedListener.contains(onSettingsChangedListener)) {
                throw new InvalidSettingsRegistrationException(
                        "Not registered for Settings Changed listener, can't unregister.");
            } else {
                listSettingsChangedListener.remove(onSettingsChangedListener);
            }
        }
    }

    public ArrayList<OnSettingsChangedListener> getListSettingsChangedListener() {
        // Returns the registry list itself, so callers see and change the live registrations.
        return listSettingsChangedListener;
    }

    /**
     * Returns last selected Theme color
     */
    private int getThemeColorPref() {
        int result = -1;
        SharedPreferences userPref = getUserPrefSharedPreference();
        if (userPref != null) {
            result = userPref.getInt("themeColor", -1);
        }
        return result;
    }

    private void setThemeColorPref(int themeColor) {
        SharedPreferences.Editor editor = getUserPrefSharedPreference().edit();
        editor.putInt("themeColor", themeColor);
        editor.commit();
    }

    /**
     * Returns last selected status bar color
     */
    private int getStatusBarColorPref() {
        int result = -1;
        SharedPreferences userPref = getUserPrefSharedPreference();
        if (userPref != null) {
            result = userPref.getInt("statusColor", -1);
        }
        return result;
    }

    private void setStatusBarColorPref(int statusColor) {
        SharedPreferences.Editor editor = getUserPrefSharedPreference().edit();
        editor.putInt("statusColor", statusColor);
        editor.commit();
    }

    private long getSleepTimerPref() {
        long result = -1;
        SharedPreferences userPref = getUserPrefSharedPreference();
        if (userPref != null) {
            result = userPref.getLong("sleepTimer", -1);
        }
        return result;
    }

    private void setSleepTimerPref(long sleepTimer) {
        SharedPreferences.Editor editor = getUserPrefSharedPreference().edit();
        editor.putLong("sleepTimer", sleepTimer);
        editor.commit();
    }

    public long getSleepTimer() {
        // Like the color getters, this rereads the stored value, -1 when none was saved.
        return sleepTimer = getSleepTimerPref();
    }

    public void setSleepTimer(long sleepTimer) {
        this.sleepTimer = sleepTimer;
        setSleepTimerPref(sleepTimer);
    }

    public Handler getHandlerAutoOffMusic() {
        return handlerAutoOffMusic;
    }

    public void setHandlerAutoOffMusic(Handler handlerAutoOffMusic) {
        // Stored as given; this class neither posts nor cancels the runnable.
        this.handlerAutoOffMusic = handlerAutoOffMusic;
    }

    public Runnable getRunnableAutoOffMusic() {
        return runnableAutoOffMusic;
    }

    public void setRunnableAutoOffMusic(Runnable runnableAutoOffMusic) {
        this.runnableAutoOffMusic = runnableAutoOffMusic;
    }

    public ArrayList<Song> getSongsSearched() {
        return songsSearched;
    }

    public void setSongsSearched(ArrayList<Song> songsSearched) {
        this.songsSearched = songsSearched;
    }

    public ArrayList<AlbumInfo> getAlbumsSearched() {
        return albumsSearched;
    }

    public void setAlbumsSearched(ArrayList<AlbumInfo> albumsSearched) {
        this.albumsSearched = albumsSearched;
    }

    public ArrayList<AlbumInfo> getArtistsSearched() {
        return artistsSearched;
    }

    public void setArtistsSearched(ArrayList<AlbumInfo> artistsSearched) {
        this.artistsSearched = artistsSearched;
    }
}

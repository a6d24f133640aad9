/*
 * Applies app-wide settings broadcasts to the MusicPlayerApplication object, then tells every
 * registered OnSettingsChangedListener which action arrived. A theme action stores the new colour
 * and, when that colour appears in the action colour array, the status-bar colour at the same
 * index. A sleep-timer action either cancels the pending auto-off task or schedules a new one on a
 * Handler, which later pauses playback. The handler and runnable are kept on the application so
 * that a later broadcast can remove them.
 */
package in.zalnetec.player.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import in.zalnetec.player.MusicPlayerApplication;
import in.zalnetec.player.R;
import in.zalnetec.player.notification.Player;
import in.zalnetec.player.service.MusicService;
import in.zalnetec.player.util.AppUtils;

public class SettingsChangedReceiver extends BroadcastReceiver {
	/**
	 * This is reassigned on every onReceive, and it is read later by the delayed runnable and by
	 * broadcastMusicAutoOffIntent.
	 */
	private MusicPlayerApplication	playerApplication;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		playerApplication = (MusicPlayerApplication) context.getApplicationContext();
		if (action != null && !action.isEmpty()) {
			/* React to type of Intent */
			if (action.equals("in.zalnetec.player.THEME_CHANGED")) {
				if (intent.hasExtra("themeColor")) {
					int intThemeColor = intent.getIntExtra("themeColor", -1);
					playerApplication.setThemeColor(intThemeColor);
					int[] actionColorsArray = context.getResources().getIntArray(R.array.action_colors);
					int[] statusBarColorsArray = context.getResources().getIntArray(R.array.status_colors);
					// The two colour arrays are read in parallel by index. pos stays -1 when the
					// colour is not found, and in that case the status colour is left unchanged.
					int pos = -1;
					for (int i = 0; i < actionColorsArray.length; i++) {
						if (intThemeColor == actionColorsArray[i]) {
							pos = i;
							break;
						}
					}
					if (pos != -1) {
						playerApplication.setStatusColor(statusBarColorsArray[pos]);
					}
				}
			} else if (action.equals("in.zalnetec.player.MUSIC_AUTO_OFF")) {
				// A value of -1 means no usable time, so a missing extra or an explicit -1 does
				// nothing except notify the listeners.
				long milliSeconds = -1;
				if (intent.hasExtra("milliseconds")) {
					milliSeconds = intent.getLongExtra("milliseconds", -1);
					// 0 cancels a running sleep timer
					if (milliSeconds == 0) {
						if (playerApplication.getHandlerAutoOffMusic() != null) {
							playerApplication.getHandlerAutoOffMusic().removeCallbacks(playerApplication.getRunnableAutoOffMusic());
							playerApplication.setHandlerAutoOffMusic(null);
							playerApplication.setRunnableAutoOffMusic(null);
						}
						
						playerApplication.setSleepTimer(-1);
						broadcastMusicAutoOffIntent(-1);
					} else if (milliSeconds != -1) {
						// A new time replaces a pending one, so the old task goes before its
						// reference is overwritten below.
						if (playerApplication.getHandlerAutoOffMusic() != null) {
							playerApplication.getHandlerAutoOffMusic().removeCallbacks(playerApplication.getRunnableAutoOffMusic());
						}
						playerApplication.setSleepTimer(milliSeconds);
						// new Handler() binds to the looper of the thread running onReceive, which
						// is normally the main thread.
						Handler handlerAutoOff = new Handler();
						Runnable runnable = new Runnable() {
							
							@Override
							public void run() {
								playerApplication.setSleepTimer(-1);
								broadcastMusicAutoOffIntent(-1);
								if ((Player.musicService != null)) {
									if (Player.musicService.serviceState == MusicService.PlayerState.Playing) {
										Player.musicService.pausePlayer();
									}
								}
								
							}
						};
						handlerAutoOff.postDelayed(runnable, milliSeconds);
						// setting callbacks
						playerApplication.setHandlerAutoOffMusic(handlerAutoOff);
						playerApplication.setRunnableAutoOffMusic(runnable);
					}
				}
			}
			// Listeners hear every non-empty action, including actions not handled above, and only
			// after the state changes have been applied.
			for (int i = 0; i < playerApplication.getListSettingsChangedListener().size(); i++) {
				OnSettingsChangedListener listener = playerApplication.getListSettingsChangedListener().get(i);
				listener.settingsChanged(action);
			}
		}
	}
	
	/**
	 * After the timer is cleared, this re-announces the timer state with -1, meaning that no
	 * auto-off is pending.
	 */
	public void broadcastMusicAutoOffIntent(long milliseconds) {
		Intent in = new Intent();
		in.setAction("in.zalnetec.player.MUSIC_AUTO_OFF");
		in.putExtra("milliseconds", milliseconds);
		AppUtils.sendImplicitBroadcast(playerApplication, in);
	}
}

package in.zalnetec.player.listener;

/**
 * SettingsChangedReceiver passes the broadcast's action string as settingsFlag to every registered
 * listener.
 */
public interface OnSettingsChangedListener {

	/*
	 * Listeners for settings changes
	 */

	public void settingsChanged(String settingsFlag);
}

package in.zalnetec.player.listener;

import in.zalnetec.player.datamodel.Song;
import in.zalnetec.player.service.MusicService;

/*
 * Observer for MusicService Player state Implementation of this interface is
 * used to update play-bar state changes across different views
 */
public interface OnPlayerStateChangeListener {
	/**
	 * Receives the new state with its song; SettingsActivity also forwards both to its superclass.
	 */
	public void onPlayerStateChange(MusicService.PlayerState playerState, Song song);
}

/*
 * A callback that receives the Uri of an album artwork image.
 */
package in.zalnetec.player.listener;

import android.net.Uri;

public interface NavigationDrawerUpdateArtwork {
	public void onDrawerUpdateArtwork(Uri uriAlbumArt);
}

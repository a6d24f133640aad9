package in.zalnetec.player.folder;

import in.zalnetec.player.notification.Player;
import in.zalnetec.player.util.AppUtils;

import java.io.File;
import java.io.FileFilter;

public class AudioFilter implements FileFilter {
    // Nothing is accepted until the supported media types are known; then directories pass, and
    // anything else only with a supported extension and when not hidden.
    @Override
    public boolean accept(File pathname) {
        // A null set and an empty set both reject every path.
        boolean hasTypes = Player.songs.mediaFileTypes != null && Player.songs.mediaFileTypes.size() != 0;
        boolean returnVal = false;
        
        if (hasTypes) {
            String extension = AppUtils.getFileExtension(pathname.getName());
            // A file is checked by its extension, such as "mp3" for "a.mp3".
            if (pathname.isDirectory()) {
                returnVal = true;
            } else if (Player.songs.mediaFileTypes.contains(extension) && !pathname.isHidden()) {
                returnVal = true;
            }
        }
        return returnVal;
    }
}

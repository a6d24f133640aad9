package in.zalnetec.player.folder;

import in.zalnetec.player.notification.Player;
import in.zalnetec.player.util.AppUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.Set;

public class AudioFilter implements FileFilter {
    // Nothing is accepted until the supported media types are known; then directories and
    // files pass, anything else only with a supported extension and when not hidden.
    @Override
    public boolean accept(File pathname) {
        // A null set and an empty set both reject every path.
        boolean isPreview = Player.songs.mediaFileTypes != null && Player.songs.mediaFileTypes.size() != 0;
        boolean returnVal = false;
        
        if (isPreview) {
            Set<String> ver = Player.songs.mediaFileTypes;
            String extension = AppUtils.getFileExtension(pathname.getName());
            // Every existing regular file passes here, so the extension is only checked for paths
            // that are neither file nor directory, such as missing ones.
            if (pathname.isDirectory() || pathname.isFile()) {
                returnVal = true;
            } else if (ver.contains(extension) && !pathname.isHidden()) {
                returnVal = true;
            }
        }
        return returnVal;
    }
}

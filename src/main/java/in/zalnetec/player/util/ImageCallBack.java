package in.zalnetec.player.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Receives the loaded bitmap with the requesting id and target view.
 */
public interface ImageCallBack {
    void imageDownloadingFinished(Long id, Bitmap bitmap, ImageView thumbnail);
}

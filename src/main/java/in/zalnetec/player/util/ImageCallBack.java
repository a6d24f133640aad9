package in.zalnetec.player.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Receives the loaded bitmap with the requesting id and target view; the parameter named path
 * carries the id.
 */
public interface ImageCallBack {
    void imageDownloadingFinished(Long path, Bitmap myBitmap, ImageView thumbnail);
}

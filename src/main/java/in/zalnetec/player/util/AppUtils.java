/*
 * Stateless helpers for the activities and services. They change the process-wide default font,
 * send broadcasts limited to this package, and tint drawables. They also decode resource and
 * content images at a reduced size through a shared power-of-two sample-size rule. The rest set a
 * song as ringtone, take file extensions, read screen size and show a simple error dialog.
 */
package in.zalnetec.player.util;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import in.zalnetec.player.MusicPlayerApplication;
import in.zalnetec.player.datamodel.Song;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

/**
 * Static helpers shared by the screens: fonts, broadcasts, drawables, bitmaps and dialogs.
 */
public class AppUtils {

    /** Makes the app font (assets/PlayU.ttf) the default typeface. */
    public static void setTypeFace(Activity activity) {
        try {
            Typeface typeface = Typeface.createFromAsset(activity.getAssets(), AppConstants.PLAY_U_TTF);
            for (String name : new String[]{"DEFAULT", "SANS_SERIF"}) {
                // Replacing the static DEFAULT and SANS_SERIF fields changes the font for every
                // later lookup of those typefaces in the whole process.
                Field field = Typeface.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, typeface);
            }
        } catch (Exception e) {
            // The platform font stays.
        }
    }

    /** Sends the broadcast to this app's receivers, those registered in code and in the manifest. */
    public static void sendImplicitBroadcast(Context context, Intent intent) {
        // Naming the package limits delivery to this app and lets manifest receivers get it on
        // Android 8 and later, which does not deliver implicit broadcasts to them.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /** A tinted copy of the drawable; color is a colour resource id or a colour value. */
    public static Drawable getTintedDrawable(Resources res, int drawableRes, int color) {
        int value;
        try {
            // A colour value that is also a valid colour resource id is read as that resource.
            value = res.getColor(color);
        } catch (Resources.NotFoundException e) {
            value = color;
        }
        // mutate gives this drawable its own state, so the filter does not tint other drawables
        // loaded from the same resource.
        Drawable drawable = res.getDrawable(drawableRes).mutate();
        // SRC_IN keeps the drawable's alpha and replaces its colour.
        drawable.setColorFilter(value, PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    public static Drawable getDrawableResource(int resId) {
        return ContextCompat.getDrawable(MusicPlayerApplication.getContext(), resId).mutate();
    }

    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight and returns no bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /** Decodes the artwork behind the Uri at about the given size; throws when there is none. */
    public static Bitmap loadArtWorkForNotification(Context context, Uri uri, int reqWidth, int reqHeight) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The stream is opened twice, because the bounds pass consumes the first one.
        InputStream in = context.getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(in, null, options);
        in.close();
        options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        in = context.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        in.close();
        if (bitmap == null) {
            throw new IOException("No artwork: " + uri);
        }
        return bitmap;
    }

    private static int sampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int sampleSize = 1;
        // Doubles while halving again would still meet both sizes. For a 2000 by 1500 image and
        // 500 by 500 wanted: 1 becomes 2 (1000 and 750 both fit), then 2 stops (1500 / 4 is 375),
        // giving a 1000 by 750 bitmap.
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /** Makes the song the phone's ringtone; first asks for the system settings permission if needed. */
    public static void setAsRingtone(Song song, Context context) {
        // Without the permission, the settings screen is opened and nothing is set; the caller
        // must run this again once it is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(context)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + context.getPackageName()));
            // Needed because the context may not be an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        }
        // The ringtone points at the song's row in the external audio table, built from its id.
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE,
                ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.getId()));
    }

    /** Lower-case extension of the file name without the dot, or "" when it has none. */
    public static String getFileExtension(String nameOrPath) {
        // Only the last path part is used: "dir.v2/track" gives "", "a/Song.MP3" gives "mp3" and
        // ".nomedia" gives "nomedia".
        String name = new File(nameOrPath).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
    }

    public static int getDisplayWidth(Context context) {
        // Pixels of the current configuration, so the value changes with rotation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static void showErrorDialogMaterial(Context context, String message, String title) {
        // The support AlertDialog needs a context with an AppCompat theme; the OK button has no
        // listener and only dismisses the dialog.
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }
}

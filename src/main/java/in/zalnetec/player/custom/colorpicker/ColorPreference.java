/*
 * Builds its dialog on each click: a four-column grid of round swatches, one per colour in
 * R.array.action_colors. The dialog is created before the swatches, so each swatch's click handler
 * can dismiss it. The handler then passes that colour to the listener, if one is set. Closing the
 * dialog any other way reports nothing.
 */
package in.zalnetec.player.custom.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.GridLayout;

import in.zalnetec.player.R;

/**
 * A preference whose click opens a dialog of the theme colour swatches (R.array.action_colors);
 * the chosen colour goes to the OnColorPickerDialogCloseListener.
 */
public class ColorPreference extends Preference {

    private OnColorPickerDialogCloseListener mListener;

    public ColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnColorPickerDialogCloseListener(OnColorPickerDialogCloseListener listener) {
        mListener = listener;
    }

    @Override
    protected void onClick() {
        Context context = getContext();
        // 48 dp in pixels, e.g. 96 px at density 2; padding and margins are a quarter and an
        // eighth of it.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                context.getResources().getDisplayMetrics());
        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(4);
        grid.setPadding(size / 4, size / 4, size / 4, size / 4);
        final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(getTitle()).setView(grid).create();
        for (final int color : context.getResources().getIntArray(R.array.action_colors)) {
            GradientDrawable swatch = new GradientDrawable();
            swatch.setShape(GradientDrawable.OVAL);
            swatch.setColor(color);
            View view = new View(context);
            view.setBackgroundDrawable(swatch);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // A click with no listener set only closes the dialog.
                    if (mListener != null) {
                        mListener.onColorSelected(color);
                    }
                }
            });
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(size / 8, size / 8, size / 8, size / 8);
            grid.addView(view, params);
        }
        dialog.show();
    }
}

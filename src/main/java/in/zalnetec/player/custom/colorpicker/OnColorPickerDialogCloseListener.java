/*
 * Callback that ColorPreference calls with the colour int of the swatch picked.
 */
package in.zalnetec.player.custom.colorpicker;

public interface OnColorPickerDialogCloseListener {

    void onColorSelected(int color);
}

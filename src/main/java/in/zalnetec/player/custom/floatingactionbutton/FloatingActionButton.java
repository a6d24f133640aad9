/*
 * Adds no behaviour to the library button: each constructor hands its arguments straight to the
 * matching super constructor.
 */
package in.zalnetec.player.custom.floatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The floating action button of com.melnykov:floatingactionbutton.
 */
public class FloatingActionButton extends com.melnykov.fab.FloatingActionButton {

    public FloatingActionButton(Context context) {
        super(context);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}

/*
 * Maps animation progress to a quintic ease-in-out curve run in reverse, so output falls from 1
 * down to 0.
 */
package in.zalnetec.player.searchbar.animation;

import android.view.animation.Interpolator;

public class ReverseInterpolator implements Interpolator {

    public ReverseInterpolator(){
    }

    @Override
    public float getInterpolation(float input) {
        float f = Math.abs(input - 1.0f);
        if (f < 0.5f) {
            return 0.5f * (f *= 2.0f) * f * f * f * f;
        }
        // Input 0.5 lands here: f becomes -1, giving 0.5 * -1 + 1 = 0.5.
        return 0.5f * (f = 2 * (f - 0.5f) - 1.0f) * f * f * f * f + 1.0f;
    }
}

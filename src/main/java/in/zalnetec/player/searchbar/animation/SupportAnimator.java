/*
 * Abstract animator API: subclasses supply interpolator and duration setters, listener
 * registration, start and a running check, while get returns an untyped Object for callers to
 * cast.
 */
package in.zalnetec.player.searchbar.animation;

import android.view.animation.Interpolator;

public abstract class SupportAnimator {

    public abstract void addListener(AnimatorListener listener);

    public interface AnimatorListener {

        void onAnimationStart();

        void onAnimationEnd();

        void onAnimationCancel();

        void onAnimationRepeat();
    }

    public abstract boolean isNativeAnimator();

    public abstract void setInterpolator(Interpolator interpolator);

    public abstract void setDuration(int duration);

    public abstract Object get();

    public abstract void start();

    public abstract boolean isRunning();
}

package in.zalnetec.player.searchbar.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.animation.Interpolator;

/**
 * A SupportAnimator over a platform Animator, such as a circular reveal.
 */
public class NativeSupportAnimator extends SupportAnimator {

    private final Animator mAnimator;

    public NativeSupportAnimator(Animator animator) {
        mAnimator = animator;
    }

    @Override
    public void addListener(final AnimatorListener listener) {
        mAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                listener.onAnimationStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onAnimationEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                listener.onAnimationCancel();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                listener.onAnimationRepeat();
            }
        });
    }

    @Override
    public boolean isNativeAnimator() {
        return true;
    }

    @Override
    public void setInterpolator(Interpolator interpolator) {
        mAnimator.setInterpolator(interpolator);
    }

    @Override
    public void setDuration(int duration) {
        mAnimator.setDuration(duration);
    }

    @Override
    public Object get() {
        return mAnimator;
    }

    @Override
    public void start() {
        mAnimator.start();
    }

    @Override
    public boolean isRunning() {
        return mAnimator.isRunning();
    }
}

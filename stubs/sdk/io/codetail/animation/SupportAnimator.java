// Stand-in for io.codetail.animation.SupportAnimator (io.codetail circular-reveal, not served): a
// plain timed animator over the reveal radius; it draws no clip but runs the listener's start,
// end and cancel callbacks as the library does.
package io.codetail.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.Interpolator;

public class SupportAnimator {
    private final View target;
    private final int centerX, centerY;
    private final float startRadius, endRadius;
    private final ValueAnimator animator;
    private Interpolator interpolator;
    private int duration = 300;

    SupportAnimator(View target, int centerX, int centerY, float startRadius, float endRadius) {
        this.target = target;
        this.centerX = centerX;
        this.centerY = centerY;
        this.startRadius = startRadius;
        this.endRadius = endRadius;
        this.animator = ValueAnimator.ofFloat(startRadius, endRadius);
        this.animator.setDuration(duration);
    }

    public void setDuration(int duration) {
        this.duration = duration;
        animator.setDuration(duration);
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        animator.setInterpolator(interpolator);
    }

    public void start() { animator.start(); }

    public boolean isRunning() { return animator.isRunning(); }

    /** A new animator that plays this reveal backwards (end radius to start radius). */
    public SupportAnimator reverse() {
        SupportAnimator reversed = new SupportAnimator(target, centerX, centerY, endRadius, startRadius);
        reversed.setDuration(duration);
        if (interpolator != null) reversed.setInterpolator(interpolator);
        return reversed;
    }

    public void addListener(final AnimatorListener listener) {
        animator.addListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationStart(Animator animation) { listener.onAnimationStart(); }

            @Override public void onAnimationEnd(Animator animation) { listener.onAnimationEnd(); }

            @Override public void onAnimationCancel(Animator animation) { listener.onAnimationCancel(); }

            @Override public void onAnimationRepeat(Animator animation) { listener.onAnimationRepeat(); }
        });
    }

    public interface AnimatorListener {
        void onAnimationStart();

        void onAnimationEnd();

        void onAnimationCancel();

        void onAnimationRepeat();
    }
}

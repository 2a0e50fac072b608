/*
 * Animates a view's layout height to show or hide it. The pair taking a duration drive a
 * ValueAnimator from the current height to a target, writing each value into the layout params and
 * requesting layout. The pair without arguments use a view Animation whose length in ms equals the
 * height in dp, so 300px at density 2.0 runs 150ms. The expands make the view VISIBLE first; the
 * collapses set it GONE at zero height or on the final frame.
 */
package com.norsanix.Utilities;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

public class ViewUtils {

    public static void collapse(final View v,int duration, int targetHeight) {
        // Starts from the laid-out height, which is 0 if the view has not been laid out yet.
        int prevHeight  = v.getHeight();
        ValueAnimator valueAnimator = ValueAnimator.ofInt(prevHeight, targetHeight);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                v.getLayoutParams().height = (int) animation.getAnimatedValue();
                v.requestLayout();
                // Only a target of 0 hides the view; collapsing to a nonzero target leaves it
                // visible at that height.
                if(v.getLayoutParams().height == 0){
                    v.setVisibility(View.GONE);
                }
            }
        });
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.setDuration(duration);
        valueAnimator.start();
    }

    public static void expand(final View v,int duration, int targetHeight) {
        int prevHeight  = v.getHeight();

        // Made visible before animating so growth of a GONE view is actually seen.
        v.setVisibility(View.VISIBLE);
        ValueAnimator valueAnimator = ValueAnimator.ofInt(prevHeight, targetHeight);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                v.getLayoutParams().height = (int) animation.getAnimatedValue();
                v.requestLayout();
            }
        });
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.setDuration(duration);
        valueAnimator.start();
    }

    public static void expand(final View v) {
        // Measures at the parent's exact width with unbounded height to get the natural height;
        // needs an attached parent, since its width is read.
        v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = v.getMeasuredHeight();

        // Starts from 1 pixel regardless of the current height.
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame the height returns to WRAP_CONTENT so later content changes
                // still resize the view; before that it is a fraction of the measured height, e.g.
                // 200px at 0.25 gives 50.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int)(targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Expansion speed of 1dp/ms
        a.setDuration((int)(targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    public static void collapse(final View v) {
        // Uses the last measured height, which may differ from the current layout height.
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the final frame the view is set GONE and its height param keeps the last
                // interpolated value.
                if(interpolatedTime == 1){
                    v.setVisibility(View.GONE);
                }else{
                    // Shrinks linearly: 200px at 0.25 gives 200 - 50 = 150.
                    v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Collapse speed of 1dp/ms
        a.setDuration((int)(initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }


}

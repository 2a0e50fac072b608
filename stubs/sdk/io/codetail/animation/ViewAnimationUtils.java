// Stand-in for io.codetail.animation.ViewAnimationUtils (io.codetail circular-reveal, not served).
package io.codetail.animation;

import android.view.View;

public final class ViewAnimationUtils {
    private ViewAnimationUtils() { }

    public static SupportAnimator createCircularReveal(View view, int centerX, int centerY,
            float startRadius, float endRadius) {
        // This stub does not check the view's parent, unlike the library, which throws
        // IllegalArgumentException outside a reveal layout.
        return new SupportAnimator(view, centerX, centerY, startRadius, endRadius);
    }
}

// Stand-in for me.crosswall.lib.coverflow.CoverFlow (Android-Coverflow, not served): sets up a
// ViewPager as a cover flow, side pages scaled down, rotated about Y and moved in by spaceSize.
package me.crosswall.lib.coverflow;

import android.support.v4.view.ViewPager;
import android.view.View;

public class CoverFlow {

    public static class Builder {
        private ViewPager viewPager;
        private float scale;
        private float pagerMargin;
        private float spaceSize;
        private float rotationY;

        public Builder with(ViewPager viewPager) { this.viewPager = viewPager; return this; }

        public Builder scale(float scale) { this.scale = scale; return this; }

        public Builder pagerMargin(float pagerMargin) { this.pagerMargin = pagerMargin; return this; }

        public Builder spaceSize(float spaceSize) { this.spaceSize = spaceSize; return this; }

        public Builder rotationY(float rotationY) { this.rotationY = rotationY; return this; }

        public CoverFlow build() {
            if (viewPager == null) throw new IllegalArgumentException("A ViewPager is required (with())");
            final float scale = this.scale, spaceSize = this.spaceSize, rotationY = this.rotationY;
            if (pagerMargin != 0) viewPager.setPageMargin((int) pagerMargin);
            viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
                @Override
                public void transformPage(View page, float position) {
                    float offset = Math.min(1f, Math.abs(position));
                    float s = 1f - scale * offset;
                    page.setScaleX(s);
                    page.setScaleY(s);
                    page.setRotationY(-rotationY * Math.max(-1f, Math.min(1f, position)));
                    page.setTranslationX(-Math.signum(position) * spaceSize * offset);
                }
            });
            return new CoverFlow();
        }
    }
}

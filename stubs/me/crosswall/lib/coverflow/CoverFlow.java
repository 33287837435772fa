// Stand-in for the unserved CoverFlow library (me.crosswall.lib.coverflow): only the members this
// app calls.
package me.crosswall.lib.coverflow;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Gives a ViewPager a cover-flow look: the page margin, and a transformer that shrinks pages by
 * `scale`, turns them by `rotationY` and draws them towards the current page, `spaceSize` apart,
 * the further they are from the middle.
 */
public class CoverFlow {

    private CoverFlow(Builder builder) {
        final float scale = builder.scale;
        final float spaceSize = builder.spaceSize;
        final float rotationY = builder.rotationY;
        builder.viewPager.setPageMargin((int) builder.pagerMargin);
        builder.viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                float p = Math.max(-1f, Math.min(1f, position));
                float pageScale = 1f - scale * Math.abs(p);
                page.setScaleX(pageScale);
                page.setScaleY(pageScale);
                page.setRotationY(rotationY * p);
                page.setTranslationX(p * (spaceSize - page.getWidth() * scale / 2f));
            }
        });
    }

    public static class Builder {
        private ViewPager viewPager;
        private float pagerMargin;
        private float scale;
        private float spaceSize;
        private float rotationY;

        public Builder() {
        }

        public Builder with(ViewPager viewPager) {
            this.viewPager = viewPager;
            return this;
        }

        public Builder pagerMargin(float pagerMargin) {
            this.pagerMargin = pagerMargin;
            return this;
        }

        public Builder scale(float scale) {
            this.scale = scale;
            return this;
        }

        public Builder spaceSize(float spaceSize) {
            this.spaceSize = spaceSize;
            return this;
        }

        public Builder rotationY(float rotationY) {
            this.rotationY = rotationY;
            return this;
        }

        public CoverFlow build() {
            return new CoverFlow(this);
        }
    }
}

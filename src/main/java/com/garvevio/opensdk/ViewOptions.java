/*
 * Holds the display options for the payment dialog, built through a fluent Builder. Builder
 * defaults are layoutMode MODE_NONE, styleMode STYLE_NONE, animationRes -1 and anchorViewId 0. Of
 * these fields, BasePaymentDialog reads only layoutMode, to choose between full-screen and padded
 * layouts.
 */
package com.garvevio.opensdk;

import android.support.annotation.IdRes;

public class ViewOptions {
    public static final int MODE_NONE = 0;
    public static final int MODE_FULLSCREEN = 1;

    public static final int STYLE_NONE = 0;
    public static final int STYLE_FULLSCREEN = 1;

    public int layoutMode;
    public int animationRes;
    public int styleMode;

    @IdRes
    public int anchorViewId;

    /**
     * Copies the builder's current values, so later changes to the builder do not affect this
     * object. The public fields can still be changed directly.
     */
    private ViewOptions(Builder builder) {
        layoutMode = builder.layoutMode;
        styleMode = builder.styleMode;
        animationRes = builder.animationRes;
        anchorViewId = builder.anchorViewId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private static final int DEFAULT_ANIMATION = -1;
        private static final int DEFAULT_MODE = MODE_NONE;
        private static final int DEFAULT_STYLE = STYLE_NONE;

        private int layoutMode = DEFAULT_MODE;
        private int styleMode = DEFAULT_STYLE;
        private int animationRes = DEFAULT_ANIMATION;

        @IdRes
        private int anchorViewId = 0;

        private Builder() {
        }

        public Builder anchorViewId(@IdRes int anchorViewId) {
            this.anchorViewId = anchorViewId;
            return this;
        }

        /**
         * Each call returns a new ViewOptions, so one builder can produce several option sets.
         */
        public ViewOptions build() {
            return new ViewOptions(this);
        }

        public Builder styleMode(int styleMode) {
            this.styleMode = styleMode;
            return this;
        }

        public Builder animationRes(int animationRes) {
            this.animationRes = animationRes;
            return this;
        }

        public Builder layoutMode(int layoutMode) {
            this.layoutMode = layoutMode;
            return this;
        }
    }
}

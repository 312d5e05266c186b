package com.google.android.gms.internal.base;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for a Google Play services internal type (not served to this build): the constant state
 * of zaf, the empty drawable.
 */
final class zai extends Drawable.ConstantState {

    public final Drawable newDrawable() {
        return zaf.zaa;
    }

    public final int getChangingConfigurations() {
        return 0;
    }
}

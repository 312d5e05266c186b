/*
 * Shared empty drawable: it draws nothing, ignores alpha and color filters, and hands out one
 * static constant state.
 */
package com.google.android.gms.internal.base;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

final class zaf extends Drawable {
   /**
    * Single instance; the private constructor keeps other code from making more.
    */
   static final zaf zaa = new zaf();
   private static final zai zab = new zai();

   private zaf() {
   }

   public final void draw(Canvas canvas) {
   }

   /**
    * Returns the same shared state object on every call.
    */
   public final ConstantState getConstantState() {
      return zab;
   }

   public final int getOpacity() {
      // Translucent, so this drawable, which draws nothing, is never reported as opaque.
      return PixelFormat.TRANSLUCENT;
   }

   public final void setAlpha(int alpha) {
   }

   public final void setColorFilter(@Nullable ColorFilter colorFilter) {
   }
}

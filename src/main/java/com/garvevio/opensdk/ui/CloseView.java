/*
 * Draws a small round close button, a filled circle with a "×" glyph over it, in a view that
 * always measures itself as a fixed 22dp square whatever size the parent offers.
 */
package com.garvevio.opensdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.garvevio.opensdk.util.SdkUtils;

public class CloseView extends View {

	private final Context context;
	private final Paint strokePaint;
	private final Paint fillPaint;
	private int size;

	public CloseView(Context context) {
		this(context, null);
	}

	public CloseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		fillPaint = new Paint();
		strokePaint = new Paint();
		fillPaint.setAntiAlias(true);
		strokePaint.setAntiAlias(true);
		fillPaint.setStyle(Paint.Style.FILL);
		strokePaint.setStyle(Paint.Style.STROKE);
		// Fixed side length used by onMeasure; it is computed once, from the display density at
		// construction.
		size = SdkUtils.dipToPx(context, 22);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int cx = w / 2;
		// The y centre reuses the x centre, which relies on the square size onMeasure enforces; at
		// density 2 the view is 44px, so cx = cy = 22 and the radius is 20px.
		int cy = cx;
		int r = SdkUtils.dipToPx(context, 10);
		fillPaint.setColor(Color.parseColor("#80000000"));
		canvas.drawCircle(cx, cy, r, fillPaint);

		int textSize = SdkUtils.dipToPx(context, 20);
		strokePaint.setStrokeWidth(0);
		strokePaint.setColor(Color.parseColor("#f1f1f1"));
		strokePaint.setTextSize(textSize);
		// The x argument is the left end of the text baseline, so the glyph starts a quarter of
		// the width in, and its baseline sits a third of the text size below centre, which places
		// it roughly over the circle.
		canvas.drawText("×", cx / 2, cy + textSize / 3, strokePaint);

		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(size, size);
	}
}

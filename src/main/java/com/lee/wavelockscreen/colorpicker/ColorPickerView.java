/*
 * Paints a hue-by-brightness field and turns each touch into a fully saturated colour for the
 * listener that ColorPickerDialog installs. onDraw lays a horizontal hue gradient, then a
 * transparent-to-black vertical one over it with the same paint; onTouchEvent maps x to hue and y
 * to value.
 */
package com.lee.wavelockscreen.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour area: the hue runs from left to right, the brightness falls from top to bottom. A touch
 * or drag reports the colour under the finger.
 */
public class ColorPickerView extends View {

	/**
	 * Positions are null, so the seven stops spread evenly; red sits at both ends, so hue 0 and
	 * 360 look the same.
	 */
	private static final int[] HUES = {0xffff0000, 0xffffff00, 0xff00ff00, 0xff00ffff, 0xff0000ff, 0xffff00ff, 0xffff0000};

	private final Paint mPaint = new Paint();
	private ColorPickerDialog.OnColorChangedListener mListener;

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	void setOnColorChangedListener(ColorPickerDialog.OnColorChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		mPaint.setShader(new LinearGradient(0, 0, w, 0, HUES, null, Shader.TileMode.CLAMP));
		canvas.drawRect(0, 0, w, h, mPaint);
		mPaint.setShader(new LinearGradient(0, 0, 0, h, Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP));
		canvas.drawRect(0, 0, w, h, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Clamping keeps the hue in 0..360 and the value in 0..1 when a drag leaves the view; on a
		// 300-wide view, x = 150 gives hue 180, cyan.
		float x = Math.max(0, Math.min(event.getX(), getWidth()));
		float y = Math.max(0, Math.min(event.getY(), getHeight()));
		mListener.onColorChanged(Color.HSVToColor(new float[] {360f * x / getWidth(), 1f, 1f - y / getHeight()}));
		return true;
	}
}

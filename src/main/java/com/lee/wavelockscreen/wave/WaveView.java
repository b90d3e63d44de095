/*
 * Draws a fixed ring, an animated wave and halo, and a draggable handle, all centred in the view,
 * and turns a drag that ends on the ring into onTrigger. A repeating animator only invalidates;
 * onDraw reads its fraction, eases it, and derives sizes and a shared fade alpha from it.
 * onTouchEvent accepts a press only within the hit radius, follows moves through moveHandle, and
 * on release or cancel decides whether the ring was reached before returning the handle to the
 * centre.
 */
package com.lee.wavelockscreen.wave;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lee.wavelockscreen.R;
import com.lee.wavelockscreen.animation.FloatEvaluator;
import com.lee.wavelockscreen.interpolator.AccelerateDecelerateInterpolator;

/**
 * The unlock ring with a handle in its centre. Dragging the handle out to the ring fires
 * onTrigger; released short of it, the handle goes back. While idle a wave runs out from the
 * handle to the ring and a halo pulses around the handle.
 */
public class WaveView extends View {

	public interface OnTriggerListener {
		void onTrigger(View v, int whichHandle);
		void onGrabbedStateChange(View v, int grabbedState);
	}

	private final Drawable mRing;
	private final Drawable mWave;
	private final Drawable mHalo;
	private final Drawable mHandle;
	private final float mRingRadius;
	private final float mHitRadius;
	private final float mSnapMargin;
	private final float mHandleRadius;
	private final AccelerateDecelerateInterpolator mInterpolator = new AccelerateDecelerateInterpolator();
	private final FloatEvaluator mEvaluator = new FloatEvaluator();
	private final ValueAnimator mAnimator = ValueAnimator.ofFloat(0f, 1f);
	private OnTriggerListener mListener;
	private boolean mGrabbed;
	/** Handle offset from the centre. */
	private float mHandleX;
	private float mHandleY;

	public WaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources res = context.getResources();
		mRing = res.getDrawable(R.drawable.unlock_ring);
		mWave = res.getDrawable(R.drawable.unlock_wave);
		mHalo = res.getDrawable(R.drawable.unlock_halo);
		mHandle = res.getDrawable(R.drawable.unlock_default);
		mRingRadius = res.getDimension(R.dimen.multiwaveview_target_placement_radius);
		mHitRadius = res.getDimension(R.dimen.multiwaveview_hit_radius);
		mSnapMargin = res.getDimension(R.dimen.multiwaveview_snap_margin);
		// Used as the handle's drawn radius and as the starting size of the wave and halo.
		mHandleRadius = mHandle.getIntrinsicWidth() / 2f;
		// Linear here; the fraction goes through the interpolator in onDraw.
		mAnimator.setInterpolator(null);
		// One cycle lasts 1.5 seconds and restarts without end until cancelled.
		mAnimator.setDuration(1500);
		mAnimator.setRepeatCount(ValueAnimator.INFINITE);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				invalidate();
			}
		});
	}

	public void setOnTriggerListener(OnTriggerListener listener) {
		mListener = listener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The animation runs only while attached and is cancelled on detach, so a detached view
		// requests no frames.
		mAnimator.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		mAnimator.cancel();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The wave radius, halo radius and fade alpha all come from this one eased fraction, so
		// they grow and dim together.
		float t = mInterpolator.getInterpolation(mAnimator.getAnimatedFraction());
		int fade = mEvaluator.evaluate(t, 255, 0).intValue();
		drawAt(canvas, mRing, cx, cy, mRingRadius, 255);
		// While grabbed, only the ring and the handle are drawn.
		if (!mGrabbed) {
			drawAt(canvas, mWave, cx, cy, mEvaluator.evaluate(t, mHandleRadius, mRingRadius), fade);
			drawAt(canvas, mHalo, cx, cy, mEvaluator.evaluate(t, mHandleRadius, mHandleRadius * 1.5f), fade);
		}
		drawAt(canvas, mHandle, cx + mHandleX, cy + mHandleY, mHandleRadius, 255);
	}

	private static void drawAt(Canvas canvas, Drawable d, float x, float y, float r, int alpha) {
		// The bounds form a square of side 2r centred on (x, y), truncated to ints; r 40 at (100,
		// 100) gives 60,60 to 140,140.
		d.setBounds((int) (x - r), (int) (y - r), (int) (x + r), (int) (y + r));
		// Alpha is set on every draw because the same drawable objects are reused frame after
		// frame.
		d.setAlpha(alpha);
		d.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Offsets from the view's centre, the frame mHandleX and mHandleY also use.
		float dx = event.getX() - getWidth() / 2f;
		float dy = event.getY() - getHeight() / 2f;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Returning false on DOWN declines the whole gesture, so no MOVE or UP follows a press
			// outside the hit radius.
			if (Math.hypot(dx, dy) > mHitRadius) {
				return false;
			}
			setGrabbed(true);
			break;
		case MotionEvent.ACTION_MOVE:
			moveHandle(dx, dy);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			moveHandle(dx, dy);
			// CANCEL never triggers. UP triggers when the clamped handle lies within mSnapMargin
			// of the ring: with ring 200 and margin 20, a release at distance 185 counts, 175 does
			// not.
			boolean reached = event.getActionMasked() == MotionEvent.ACTION_UP
					&& Math.hypot(mHandleX, mHandleY) >= mRingRadius - mSnapMargin;
			// Back to the centre either way.
			moveHandle(0, 0);
			// The handle and grab state are reset before the callback, so the listener sees the
			// view idle again.
			setGrabbed(false);
			if (reached && mListener != null) {
				mListener.onTrigger(this, 0);
			}
			break;
		}
		return true;
	}

	/** Moves the handle, kept inside the ring. */
	private void moveHandle(float dx, float dy) {
		float d = (float) Math.hypot(dx, dy);
		// A point beyond the ring is pulled onto it along the same direction: with ring 200, a
		// drag to (300, 400), distance 500, scales by 0.4 to (120, 160).
		float scale = d > mRingRadius ? mRingRadius / d : 1f;
		mHandleX = dx * scale;
		mHandleY = dy * scale;
		invalidate();
	}

	private void setGrabbed(boolean grabbed) {
		mGrabbed = grabbed;
		if (mListener != null) {
			// The grabbed state is reported as 1 for grabbed and 0 for released.
			mListener.onGrabbedStateChange(this, grabbed ? 1 : 0);
		}
	}
}

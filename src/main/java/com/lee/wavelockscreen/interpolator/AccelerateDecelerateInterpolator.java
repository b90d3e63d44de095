package com.lee.wavelockscreen.interpolator;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An interpolator where the rate of change starts and ends slowly but
 * accelerates through the middle.
 */
@SuppressWarnings("unused")
public class AccelerateDecelerateInterpolator implements Interpolator {

    /**
     * Constructor
     */
    public AccelerateDecelerateInterpolator() {
    }

    /**
     * Both arguments are ignored.
     */
    public AccelerateDecelerateInterpolator(Context context, AttributeSet attrs) {
    }

    @Override
    public float getInterpolation(float input) {
        // This is half a cosine wave: inputs 0, 0.5 and 1 give 0, 0.5 and 1, and the slope is flat
        // at both ends.
        return (float) (Math.cos((input + 1) * Math.PI) / 2.0f) + 0.5f;
    }

}

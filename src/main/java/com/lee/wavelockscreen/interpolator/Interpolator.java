/*
 * Marker type for this package's interpolators; it adds nothing to TimeInterpolator.
 */
package com.lee.wavelockscreen.interpolator;

import com.lee.wavelockscreen.animation.TimeInterpolator;

public interface Interpolator extends TimeInterpolator {
}

package com.lee.wavelockscreen.animation;

/**
 * This interface is used to provide an interface for type evaluation of arbitrary objects.
 */
public interface TypeEvaluator<T> {
    /**
     * This function returns the result of linearly interpolating the start and end values, with
     * <code>fraction</code> representing the proportion between the start and end values. The
     * calculation is a simple parametric calculation on any of various types of objects,
     * such as the {@link Float}, {@link Integer} or {@link android.graphics.Color} types.
     *
     * @param fraction   The fraction from the starting to the ending values
     * @param startValue The start value.
     * @param endValue   The end value.
     * @return A linear interpolation between the start and end values, given the
     * <code>fraction</code> parameter.
     */
    T evaluate(float fraction, T startValue, T endValue);
}

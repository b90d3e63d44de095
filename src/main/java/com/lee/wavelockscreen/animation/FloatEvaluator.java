package com.lee.wavelockscreen.animation;

/**
 * This evaluator can be used to perform type interpolation between float
 * values.
 */
public class FloatEvaluator implements TypeEvaluator<Number> {

    /**
     * This function returns the result of linearly interpolating the start and
     * end Float values, with <code>fraction</code> representing the proportion
     * between the start and end values. The calculation is a simple parametric
     * calculation: <code>result = x0 + t * (x1 - x0)</code>, where
     * <code>x0</code> is <code>startValue</code>, <code>x1</code> is
     * <code>endValue</code>, and <code>t</code> is <code>fraction</code>.
     *
     * @param fraction   The fraction from the starting to the ending values
     * @param startValue The start Float
     * @param endValue   The end Float
     * @return A Float value that is calculated to be the linearly interpolated
     * result.
     */
    public Float evaluate(float fraction, Number startValue, Number endValue) {
        float startFloat = startValue.floatValue();
        // For example, fraction 0.25 from 10 to 20 gives 12.5. Fractions outside 0..1 extrapolate
        // past either end, and a null start or end throws.
        return startFloat + fraction * (endValue.floatValue() - startFloat);
    }
}

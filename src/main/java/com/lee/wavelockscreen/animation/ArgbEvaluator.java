package com.lee.wavelockscreen.animation;

/**
 * This evaluator can be used to perform type interpolation between integer
 * values that represent ARGB colors.
 */
public class ArgbEvaluator implements TypeEvaluator {

    /**
     * This function returns the calculated in-between value for a color
     * interpolation between two endpoint colors based on a given <code>fraction</code>
     * value, which is constrained to be between 0.0 and 1.0.
     *
     * @param fraction   The fraction from the starting to the ending values
     * @param startValue The start value as an int that represents a 32-bit color value,
     *                   using 8 bits for each of alpha, red, green, and blue.
     * @param endValue   The end value as an int that represents a 32-bit color value,
     *                   using 8 bits for each of alpha, red, green, and blue.
     * @return A value that is calculated to be the linearly interpolated
     * result, derived by separating the start and end values into separate
     * color channels and interpolating each one separately. The result is
     * calculated as an int that represents a 32-bit color value, using 8 bits
     * for each of alpha, red, green, and blue.
     */
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        // Unboxing throws for a null or non-Integer value.
        int startInt = (Integer) startValue;
        int startA = (startInt >> 24) & 0xff;
        int startR = (startInt >> 16) & 0xff;
        int startG = (startInt >> 8) & 0xff;
        int startB = startInt & 0xff;

        int endInt = (Integer) endValue;
        int endA = (endInt >> 24) & 0xff;
        int endR = (endInt >> 16) & 0xff;
        int endG = (endInt >> 8) & 0xff;
        int endB = endInt & 0xff;

        // Each channel is start + (int)(fraction * delta), truncated toward zero. For example, red
        // going from 0x00 to 0xff at fraction 0.5 gives 0x7f. A fraction outside 0..1 can carry a
        // channel into its neighbour.
        return (startA + (int) (fraction * (endA - startA))) << 24 |
                (startR + (int) (fraction * (endR - startR))) << 16 |
                (startG + (int) (fraction * (endG - startG))) << 8 |
                (startB + (int) (fraction * (endB - startB)));
    }
}

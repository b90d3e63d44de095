/*
 * Checks the curve's fixed points at 0, 0.5 and 1 and its shape: slow near both ends and mirrored
 * around the midpoint.
 */
package com.lee.wavelockscreen.interpolator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AccelerateDecelerateInterpolatorTest {

	@Test
	public void slowAtBothEndsFastInTheMiddle() {
		AccelerateDecelerateInterpolator i = new AccelerateDecelerateInterpolator();
		assertEquals(0f, i.getInterpolation(0f), 1e-6f);
		assertEquals(0.5f, i.getInterpolation(0.5f), 1e-6f);
		assertEquals(1f, i.getInterpolation(1f), 1e-6f);
		// Symmetric about the middle, behind a straight line in the first half.
		assertEquals(1f, i.getInterpolation(0.1f) + i.getInterpolation(0.9f), 1e-6f);
		// At a tenth of the way the output stays under a quarter of the linear value 0.1, which
		// shows how slowly it starts.
		assertTrue(i.getInterpolation(0.1f) < 0.1f / 4);
	}
}

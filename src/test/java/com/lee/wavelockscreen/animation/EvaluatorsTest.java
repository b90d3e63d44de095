package com.lee.wavelockscreen.animation;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EvaluatorsTest {

	@Test
	public void argbChannelsTruncateAndOpaqueAlphaStays() {
		ArgbEvaluator argb = new ArgbEvaluator();
		// Alpha 0xff reads as -1 at both ends and stays opaque; each channel truncates toward zero.
		assertEquals(0xff7f7f7f, argb.evaluate(0.5f, 0xff000000, 0xffffffff));
		assertEquals(0xff808080, argb.evaluate(0.5f, 0xffffffff, 0xff000000));
		assertEquals(0x12345678, argb.evaluate(0f, 0x12345678, 0xff000000));
		assertEquals(0xff000000, argb.evaluate(1f, 0x12345678, 0xff000000));
	}

	@Test
	public void floatInterpolatesAndExtrapolates() {
		FloatEvaluator f = new FloatEvaluator();
		assertEquals(12.5f, f.evaluate(0.25f, 10, 20), 0f);
		assertEquals(30f, f.evaluate(2f, 10f, 20.0), 0f);
		assertEquals(5f, f.evaluate(-0.5f, 10, 20), 0f);
	}
}

package com.lee.wavelockscreen.animation;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EvaluatorsTest {

	@Test
	public void argbChannelsTruncateAndAlphaCrossesHalf() {
		ArgbEvaluator argb = new ArgbEvaluator();
		// Every channel, alpha too, truncates toward zero, also where alpha crosses 0x80.
		assertEquals(0x7fff0000, argb.evaluate(0.5f, 0x00ff0000, 0xffff0000));
		assertEquals(0x40808080, argb.evaluate(0.5f, 0x80ffffff, 0x00000000));
	}

	@Test
	public void floatInterpolates() {
		assertEquals(12.5f, new FloatEvaluator().evaluate(0.25f, 10, 20), 0f);
	}
}

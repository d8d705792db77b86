/*
 * Checks TimeStretch.sola on a pure tone: its output length, its pitch and its bounds.
 */
package com.almelio.metronome;

import static org.junit.Assert.*;

import org.junit.Test;

public class TimeStretchTest {
	/**
	 * Counts sign changes, with 0 counted as non-negative.
	 */
	static int crossings(short[] s, int from, int to) {
		int n = 0;
		for (int i = from + 1; i < to; i++)
			if ((s[i - 1] < 0) != (s[i] < 0))
				n++;
		return n;
	}

	@Test
	public void solaShortensByTheRateKeepsThePitchAndStaysInTheOutput() {
		short[] tone = new short[16000];
		for (int i = 0; i < tone.length; i++)
			tone[i] = (short) (10000 * Math.sin(2 * Math.PI * 500 * i / 16000.0));
		short[] out = new short[16000];
		int n = TimeStretch.sola(1.5f, tone, out, tone.length);
		// 16000 / 1.5 = 10666.67, truncated to 10666, and nothing is written past that index.
		assertEquals(10666, n);
		assertEquals(0, out[n]);
		double inRate = crossings(tone, 0, 16000) / 16000.0;
		double outRate = crossings(out, 0, n) / (double) n;
		assertEquals(inRate, outRate, inRate * 0.01);

		short[] small = new short[100];
		// The result is capped at the output array's length, 100.
		assertEquals(100, TimeStretch.sola(1.2f, tone, small, tone.length));
	}
}

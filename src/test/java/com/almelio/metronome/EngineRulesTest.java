/*
 * Plain JUnit checks of MetronomeEngine rules that run without a Robolectric runner: how the
 * accent and time signature lists wrap, and how silence is trimmed.
 */
package com.almelio.metronome;

import static org.junit.Assert.*;

import com.almelio.metronome.MetronomeEngine.Accent;
import com.almelio.metronome.MetronomeEngine.TimeSignature;

import java.lang.reflect.Method;

import org.junit.Test;

public class EngineRulesTest {
	@Test
	public void accentAndTimeSignatureCyclesWrapBothWays() {
		assertEquals(Accent.UNIFORM2, Accent.UNIFORM.previous());
		assertEquals(Accent.UNIFORM, Accent.UNIFORM2.next());
		assertEquals(Accent.FIRST, Accent.UNIFORM.next());
		assertEquals(TimeSignature.TS6OVER8, TimeSignature.TS2OVER4.previous());
		assertEquals(TimeSignature.TS2OVER4, TimeSignature.TS6OVER8.next());
		assertEquals(TimeSignature.TS4OVER4, TimeSignature.TS5OVER4.previous());
	}

	@Test
	public void trimmingClearsTheTailBackToItsLastZeroCrossing() throws Exception {
		// trimSilence is private to the click generator, so the test reaches it through
		// reflection.
		Object generator = App.field(new MetronomeEngine(null, null), "clickGenerator");
		Method trim = generator.getClass().getDeclaredMethod("trimSilence", short[].class);
		trim.setAccessible(true);
		// In the first case the last sign change is from -3 to 4, so the 4 and everything after it
		// become 0. With no sign change, the array is left as it was.
		short[][][] cases = {
				{ { 5, -3, 4, 6, 7, 0 }, { 5, -3, 0, 0, 0, 0 } },
				{ { 5, 0, -2, -3, 0 }, { 5, 0, 0, 0, 0 } },
				{ { 3, 4 }, { 3, 4 } },
				{ { 0, 0 }, { 0, 0 } } };
		for (short[][] c : cases) {
			trim.invoke(generator, (Object) c[0]);
			assertArrayEquals(c[1], c[0]);
		}
	}
}

/*
 * Turns the rotor with App.drag and checks the shown tempo, the animation period and the beat
 * length.
 */
package com.almelio.metronome;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TempoTest {
	@Test
	public void rotorClockwiseRaisesAnticlockwiseLowersAndTheEngineFollows() throws Exception {
		MainActivity a = App.start();
		App.drag(a, 90, 45);
		// Steps depend on the angle of a move: 45 degrees clockwise adds 9, 60 degrees clockwise
		// adds 30, and 45 degrees anticlockwise takes 9 away.
		assertEquals("129", App.bpm(a));
		App.drag(a, 90, 30);
		assertEquals("159", App.bpm(a));
		App.drag(a, 45, 90);
		assertEquals("150", App.bpm(a));
		MetronomeRenderer renderer = App.field(App.field(a, "animationView"), "renderer");
		assertEquals(60000000000L / 150, renderer.period);
		// At 150 bpm a beat is 960000 / 150 = 6400 samples.
		assertEquals(960000 / 150, App.play(a, 1)[0].length);
	}

	@Test
	public void slowTurnsGiveFineStepsJumpsAreIgnoredAndTheTempoStaysIn40To240() {
		MainActivity a = App.start();
		double[] slow = new double[31];
		for (int i = 0; i < slow.length; i++)
			slow[i] = 90 - 3 * i;
		App.drag(a, slow);
		// Thirty 3-degree moves add only 1 in total, and a 170-degree jump changes nothing.
		assertEquals("121", App.bpm(a));
		App.drag(a, 180, 10);
		assertEquals("121", App.bpm(a));
		for (int i = 0; i < 5; i++)
			App.drag(a, 90, 30);
		// Starting from 121, five steps of 30 stop at the ceiling of 240.
		assertEquals("240", App.bpm(a));
		for (int i = 0; i < 8; i++)
			App.drag(a, 30, 90);
		assertEquals("40", App.bpm(a));
	}
}

/*
 * Plays beats through the capturing audio track and compares each written beat with the raw sample
 * it should hold. It covers the default bar, every sound pack, the language, the bar length and
 * the accent. Each write is one beat: the sample at its start and zeros after it.
 */
package com.almelio.metronome;

import static org.junit.Assert.*;

import android.view.View;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
	/** Asserts that a beat starts with the given sample and is silent after it. */
	static void assertBeat(short[] beat, short[] sample) {
		assertArrayEquals(sample, Arrays.copyOf(beat, sample.length));
		for (int i = sample.length; i < beat.length; i++)
			assertEquals(0, beat[i]);
	}

	@Test
	public void runPlaysTheBarBeatByBeatAndStopEndsTheLoop() throws Exception {
		MainActivity a = App.start();
		View run = a.findViewById(R.id.tglRun);
		run.performClick();
		App.waitFor(() -> CapturingAudioTrack.writes.size() >= 5);
		// The default bar has four beats, so the fifth write starts the next bar with female1
		// again.
		int[] ids = { R.raw.female1, R.raw.female2, R.raw.female3, R.raw.female4, R.raw.female1 };
		for (int i = 0; i < 5; i++)
			assertBeat(CapturingAudioTrack.writes.get(i), App.raw(a, ids[i]));
		MetronomeRenderer renderer = App.field(App.field(a, "animationView"), "renderer");
		// the ticks' times reach the animation
		assertTrue(renderer.playing && renderer.phaseStart > 0);
		// 500000000 ns is 60 s divided by the default 120 bpm.
		assertEquals(500000000L, renderer.period);

		run.performClick();
		// Run stays unclickable from the stop until the playing loop has ended.
		assertFalse(run.isClickable());
		App.waitFor(run::isClickable);
		App.assertWritingStopped();
	}

	@Test
	public void eachSoundPackPlaysItsOwnSamples() throws Exception {
		MainActivity a = App.start();
		int[][] packs = { { R.id.tglSP24, R.raw.male1 }, { R.id.tglSP34, R.raw.machine11 },
				{ R.id.tglSP44, R.raw.machine21 }, { R.id.tglSP14, R.raw.female1 } };
		for (int[] pack : packs) {
			App.click(a, pack[0]);
			assertBeat(App.play(a, 1)[0], App.raw(a, pack[1]));
		}
	}

	@Test
	public void languagePicksTheVoiceSamplesAndMachinePacksIgnoreIt() throws Exception {
		MainActivity a = App.start();
		// tglLN34 switches the voice to the _en samples, while the machine pack still plays
		// machine11.
		App.click(a, R.id.tglLN34);
		assertBeat(App.play(a, 1)[0], App.raw(a, R.raw.female1_en));
		App.click(a, R.id.tglSP34);
		assertBeat(App.play(a, 1)[0], App.raw(a, R.raw.machine11));
		App.click(a, R.id.tglSP24);
		App.click(a, R.id.tglLN24);
		assertBeat(App.play(a, 1)[0], App.raw(a, R.raw.male1));
	}

	@Test
	public void theBarHasAsManyBeatsAsTheTimeSignature() throws Exception {
		MainActivity a = App.start();
		// After tglTS14 a bar holds three beats, so the fourth beat is female1 again; after
		// tglTS44 a bar holds five beats.
		App.click(a, R.id.tglTS14);
		short[][] beats = App.play(a, 4);
		assertBeat(beats[2], App.raw(a, R.raw.female3));
		assertBeat(beats[3], App.raw(a, R.raw.female1));
		App.click(a, R.id.tglTS44);
		beats = App.play(a, 6);
		assertBeat(beats[4], App.raw(a, R.raw.female5));
		assertBeat(beats[5], App.raw(a, R.raw.female1));
	}

	@Test
	public void accentedBeatsPlayTheFullSampleAndTheOthersTheLowOne() throws Exception {
		MainActivity a = App.start();
		// tglAC14 gives only the first beat the full sample; tglAC34 later gives only the last
		// beat the full sample.
		App.click(a, R.id.tglAC14);
		short[][] beats = App.play(a, 4);
		int[] first = { R.raw.female1, R.raw.female2_lo, R.raw.female3_lo, R.raw.female4_lo };
		for (int i = 0; i < 4; i++)
			assertBeat(beats[i], App.raw(a, first[i]));
		App.click(a, R.id.tglAC34);
		beats = App.play(a, 4);
		int[] last = { R.raw.female1_lo, R.raw.female2_lo, R.raw.female3_lo, R.raw.female4 };
		for (int i = 0; i < 4; i++)
			assertBeat(beats[i], App.raw(a, last[i]));
	}

	/** The first sample from which the beat is loud, searching from the given index. */
	static int onset(short[] beat, int from) {
		// Loud means an absolute value of at least 1000.
		while (Math.abs(beat[from]) < 1000)
			from++;
		return from;
	}

	@Test
	public void doubleClickStretchesVoicesToTheTempoAndPlacesMachineClicksDirectly() throws Exception {
		MainActivity a = App.start();
		// The accent set by these two clicks puts two sounds in each beat. At 120 bpm a beat is
		// 8000 samples long. Voices must start within 160 samples of 0 and of 4000, the half way
		// point. The machine pack places its full and low clicks exactly at 0 and 4000.
		App.click(a, R.id.tglAC44);
		App.click(a, R.id.tglAC34);
		for (short[] beat : App.play(a, 4)) {
			assertEquals(8000, beat.length);
			assertTrue(onset(beat, 0) < 160);
			assertEquals(4000, onset(beat, 1500), 160);
		}
		App.click(a, R.id.tglSP34);
		short[] beat = App.play(a, 1)[0];
		short[] hf = App.raw(a, R.raw.machine11), hs = App.raw(a, R.raw.machine11_lo);
		assertArrayEquals(hf, Arrays.copyOf(beat, hf.length));
		assertArrayEquals(hs, Arrays.copyOfRange(beat, 4000, 4000 + hs.length));
	}
}

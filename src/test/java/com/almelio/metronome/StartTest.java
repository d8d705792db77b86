/*
 * Checks what MainActivity shows on a first start, and that the settings a user picks survive
 * stopping the activity and starting a new one.
 */
package com.almelio.metronome;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void mainScreenOpensWithDefaults() {
		MainActivity a = App.start();
		assertEquals("120", App.bpm(a));
		assertNotNull(a.findViewById(R.id.imageButton1));
		for (int id : new int[] { R.id.tglSP14, R.id.tglLN24, R.id.tglTS34, R.id.tglAC24 })
			assertTrue(App.checked(App.screen(a), id));
		assertFalse(App.checked(App.screen(a), R.id.tglRun));
	}

	@Test
	public void settingsAreSavedOnStopAndRestoredAtTheNextStart() {
		// Built directly rather than through App.start, so the controller can pause and stop it,
		// and stopping is what must save the settings.
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = first.get();
		for (int id : new int[] { R.id.tglSP44, R.id.tglLN34, R.id.tglTS44, R.id.tglAC34 })
			App.click(a, id);
		// Dragging from 90 to 30 degrees raises the default 120 to 150.
		App.drag(a, 90, 30);
		first.pause().stop();

		MainActivity b = App.start();
		assertEquals("150", App.bpm(b));
		for (int id : new int[] { R.id.tglSP44, R.id.tglLN34, R.id.tglTS44, R.id.tglAC34 })
			assertTrue(App.checked(App.screen(b), id));
		assertFalse(App.checked(App.screen(b), R.id.tglRun));
	}
}

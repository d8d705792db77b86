package com.almelio.metronome;

import static org.junit.Assert.*;

import android.widget.ToggleButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void mainScreenOpensWithDefaults() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("120", ((TextView) a.findViewById(R.id.tvBPM)).getText().toString());
		assertNotNull(a.findViewById(R.id.imageButton1));
		for (int id : new int[] { R.id.tglSP14, R.id.tglLN24, R.id.tglTS34, R.id.tglAC24 })
			assertTrue(((ToggleButton) a.findViewById(id)).isChecked());
		assertFalse(((ToggleButton) a.findViewById(R.id.tglRun)).isChecked());
	}
}

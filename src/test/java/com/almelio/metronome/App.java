/*
 * Test helpers that start MainActivity under Robolectric, drive it as a user would, and then read
 * what its screens show and what it writes to the audio track. Each helper that clicks or waits
 * also idles the main looper, so UI work the app posts is done before the test looks.
 */
package com.almelio.metronome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Drives the app the way a user does: its screens, toggles, rotor and Run button. */
class App {
	/** Starts the app on a device whose music stream is at level 5. */
	static MainActivity start() {
		// The captured list is static and outlives each activity, so it is emptied before a new
		// one starts.
		CapturingAudioTrack.writes.clear();
		// A fixed level gives the volume tests a known start: ducking must drop it to 1, and focus
		// gain must restore it.
		RuntimeEnvironment.getApplication().getSystemService(AudioManager.class)
				.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The screen that the flipper shows now. */
	static View screen(MainActivity a) {
		return ((ViewFlipper) a.findViewById(R.id.view_flipper)).getCurrentView();
	}

	static void click(MainActivity a, int id) {
		screen(a).findViewById(id).performClick();
		idle();
	}

	static boolean checked(View screen, int id) {
		return ((ToggleButton) screen.findViewById(id)).isChecked();
	}

	static String bpm(MainActivity a) {
		return ((TextView) screen(a).findViewById(R.id.tvBPM)).getText().toString();
	}

	/** Presses Run, takes the first n beats written to the audio track, and stops again. */
	static short[][] play(MainActivity a, int n) {
		View run = screen(a).findViewById(R.id.tglRun);
		CapturingAudioTrack.writes.clear();
		run.performClick();
		waitFor(() -> CapturingAudioTrack.writes.size() >= n);
		// Stopping leaves Run unclickable until the loop ends. Waiting for it to be clickable
		// again keeps a late write from leaking into the next step.
		run.performClick();
		waitFor(run::isClickable);
		return CapturingAudioTrack.writes.subList(0, n).toArray(new short[0][]);
	}

	/** Asserts that nothing more is written to the audio track: the loop has ended. */
	static void assertWritingStopped() throws InterruptedException {
		// The first pause lets a write that is under way finish; the count must then stay the same
		// through the second pause.
		Thread.sleep(50);
		int written = CapturingAudioTrack.writes.size();
		Thread.sleep(50);
		assertEquals(written, CapturingAudioTrack.writes.size());
	}

	static void waitFor(BooleanSupplier condition) {
		// Polls every 2 ms, idling the main looper each time, and fails after 10 s.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			SystemClock.sleep(2);
			idle();
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Drags the rotor around its centre through the given angles (degrees anticlockwise). */
	static void drag(MainActivity a, double... angles) {
		View rotor = screen(a).findViewById(R.id.ivRotor);
		touch(rotor, MotionEvent.ACTION_DOWN, angles[0]);
		for (int i = 1; i < angles.length; i++)
			touch(rotor, MotionEvent.ACTION_MOVE, angles[i]);
		touch(rotor, MotionEvent.ACTION_UP, angles[angles.length - 1]);
	}

	private static void touch(View rotor, int action, double deg) {
		// Touches lie on a circle around the rotor's centre whose radius is a third of its smaller
		// side. y is subtracted because screen y grows downward, so growing angles turn
		// anticlockwise and 90 degrees is straight above the centre.
		double r = Math.min(rotor.getWidth(), rotor.getHeight()) / 3.0;
		float x = (float) (rotor.getWidth() / 2.0 + r * Math.cos(Math.toRadians(deg)));
		float y = (float) (rotor.getHeight() / 2.0 - r * Math.sin(Math.toRadians(deg)));
		rotor.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** The samples of a raw sound, as WavReader reads them. */
	static short[] raw(MainActivity a, int id) throws Exception {
		return new WavReader(a.getResources().openRawResource(id)).readShorts(1 << 16);
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object o, String name) throws Exception {
		// getDeclaredField searches only the object's own class, not its superclasses.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}
}

/*
 * Loads the native Time-Stretch library when the class initializes and exposes its sola routine.
 */
package com.almelio.metronome;

public class TimeStretch {
	static {
		System.loadLibrary("Time-Stretch");
	}

	public static native int sola(float sRate, short[] input,
			short[] output, int length);
}

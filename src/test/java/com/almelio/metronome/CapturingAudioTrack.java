/*
 * Robolectric shadow for AudioTrack that records every short write in a static list the tests
 * read. This lets played beats be compared sample by sample.
 */
package com.almelio.metronome;

import android.media.AudioTrack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

/** Keeps each short[] written to an AudioTrack, and takes a little time per write. */
@Implements(AudioTrack.class)
public class CapturingAudioTrack extends ShadowAudioTrack {
	/**
	 * Synchronized so that writes and test reads coming from different threads do not clash.
	 */
	static final List<short[]> writes = Collections.synchronizedList(new ArrayList<short[]>());

	@Implementation
	protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
		// Copies the range, so later changes to the caller's array leave the record intact.
		writes.add(Arrays.copyOfRange(data, offset, offset + size));
		try {
			Thread.sleep(2);
		} catch (InterruptedException e) {
		}
		return size;
	}
}

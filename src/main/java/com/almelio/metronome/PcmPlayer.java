/*
 * Streams mono 16-bit PCM through an AudioTrack at a fixed sample rate. start builds and plays a
 * new track, write queues samples only while a track exists, and stop releases the track, so
 * writes before start or after stop are dropped.
 */
package com.almelio.metronome;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class PcmPlayer {
	private AudioTrack track = null;
	private int sampleRate;
	private int minBufferSize;
	private int bufferSize;

	public PcmPlayer(int sampleRate) {
		this.sampleRate = sampleRate;
		minBufferSize = AudioTrack.getMinBufferSize(sampleRate,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		// Four times the minimum size the platform reports for this format.
		bufferSize = minBufferSize * 4;
	}

	public int getBufferSize() {
		return bufferSize;
	}

	public void write(short[] data, int offset, int size) {
		if (track != null) {
			track.write(data, offset, size);
		}
	}

	public int getSampleRate() {
		return sampleRate;
	}

	public void start() {
		track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
				getBufferSize(), AudioTrack.MODE_STREAM);

		if (track != null)
			track.play();
	}

	public void stop() {
		if (track != null) {
			track.stop();
			track.release();
			track = null;
		}
	}
}

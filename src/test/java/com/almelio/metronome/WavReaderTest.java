/*
 * Builds small WAV files in memory and checks that WavReader reads their header and samples and
 * refuses formats it cannot play.
 */
package com.almelio.metronome;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WavReaderTest {
	/** A WAV file with an optional LIST chunk before the data chunk and bytes after it. */
	static ByteArrayInputStream wav(int format, int channels, int rate, int bits, boolean list,
			short[] data, int trailing) {
		// 64 bytes cover the header: 44 for the RIFF, fmt and data chunk headers, plus 12 when a
		// LIST chunk is added.
		ByteBuffer b = ByteBuffer.allocate(64 + data.length * 2 + trailing).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(0).put("WAVEfmt ".getBytes()).putInt(16);
		b.putShort((short) format).putShort((short) channels).putInt(rate).putInt(rate * 2);
		b.putShort((short) 2).putShort((short) bits);
		if (list)
			b.put("LIST".getBytes()).putInt(4).putInt(7);
		b.put("data".getBytes()).putInt(data.length * 2);
		for (short s : data)
			b.putShort(s);
		// The trailing bytes are zeros left in the buffer after the data, and the stream length
		// includes them.
		return new ByteArrayInputStream(b.array(), 0, b.position() + trailing);
	}

	@Test
	public void readsThePcmHeaderSkipsOtherChunksAndStopsAtTheDataEnd() throws Exception {
		short[] data = { 100, -200, 300 };
		WavReader r = new WavReader(wav(1, 1, 16000, 16, true, data, 30));
		assertEquals(16000, r.sampleRate);
		assertEquals(1, r.channels);
		assertEquals(16, r.bitsPerSample);
		assertEquals(6, r.dataSize);
		short[] read = new short[10];
		// The data chunk holds 6 bytes, so only 3 samples are read. They are placed from index 2,
		// and the trailing bytes are never read.
		assertEquals(3, r.readSamples(read, 2, 10));
		assertArrayEquals(new short[] { 0, 0, 100, -200, 300, 0, 0, 0, 0, 0 }, read);
		assertEquals(0, r.readSamples(read, 0, 10));
	}

	@Test
	public void rejectsWhatItCannotPlay() {
		// Refused: format 3, three channels, rates just outside 8000 to 48000, 8-bit samples, and
		// below, an empty data chunk.
		int[][] formats = { { 3, 1, 16000, 16 }, { 1, 3, 16000, 16 }, { 1, 1, 7999, 16 },
				{ 1, 1, 48001, 16 }, { 1, 1, 16000, 8 } };
		for (int[] f : formats)
			assertThrows(WavReader.WavFormatException.class,
					() -> new WavReader(wav(f[0], f[1], f[2], f[3], false, new short[2], 0)));
		assertThrows(WavReader.WavFormatException.class,
				() -> new WavReader(wav(1, 1, 16000, 16, false, new short[0], 0)));
	}
}

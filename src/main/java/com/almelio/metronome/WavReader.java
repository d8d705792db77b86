/*
 * Parses a little-endian WAV header from a stream and then reads 16-bit samples from its data
 * chunk. The constructor runs readHeader, which checks the format and leaves the stream at the
 * first sample byte. readSamples calls readShorts, which calls readBytes. readBytes subtracts what
 * it reads from remaining, the state shared by these reads, so output stops at the end of the data
 * chunk.
 */
package com.almelio.metronome;

import android.util.Log;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

public class WavReader {

    public static class WavFormatException extends Exception {}
    private static String TAG = "WavReader";

    public static class WavHeader {
        public int sampleRate;
        public int channels;
        public int dataSize;
        public int bitsPerSample;

        public WavHeader(int sampleRate, int channels, int dataSize, int bitsPerSample) {
            this.sampleRate = sampleRate;
            this.channels = channels;
            this.dataSize = dataSize;
            this.bitsPerSample = bitsPerSample;
        }
    }

    /**
     * Reads a 44-byte header into a little-endian buffer. Each failed check throws
     * WavFormatException. The stream must start at the beginning of the file.
     */
    public  static WavHeader readHeader(InputStream wavStream) throws WavFormatException, IOException {
        ByteBuffer buffer = ByteBuffer.allocate(44);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        wavStream.read(buffer.array(), buffer.arrayOffset(), buffer.capacity());
        ((Buffer) buffer).rewind();
        ((Buffer) buffer).position(buffer.position() + 20);
        // Starting at offset 20, the fields are read in order: format code at 20, channel count at
        // 22, sample rate at 24, and bits per sample at 34.
        short fmtCode = buffer.getShort();
        check(fmtCode == 1, "Unsupported encoding: " + fmtCode); // 1 means Linear PCM
        short channelCount = buffer.getShort();
        check(channelCount == 1 || channelCount == 2, "Unsupported channels: " +channelCount);
        int sampleRate = buffer.getInt();
        check(sampleRate <= 48000 && sampleRate >= 8000, "Unsupported rate: " +sampleRate);
        // skip byte rate and block align
        ((Buffer) buffer).position(buffer.position() + 6);
        short bitsPerSample = buffer.getShort();
        check(bitsPerSample == 16 , "Unsupported bits: " +bitsPerSample);
        int fileDataChunkID = 1635017060;
        // While the ID at offset 36 is not fileDataChunkID, the loop reads that chunk's size and
        // skips that many bytes. It then loads the next 8-byte chunk header into the start of the
        // buffer, so the next getInt reads the new ID.
        while (buffer.getInt() != fileDataChunkID) {
            Log.d(TAG, "Skipping non-data chunk");
            wavStream.skip(buffer.getInt());

            ((Buffer) buffer).rewind();
            wavStream.read(buffer.array(), buffer.arrayOffset(), 8);
            ((Buffer) buffer).rewind();
        }
        // The position sits right after the matched ID, so this reads that chunk's size, from
        // offset 40 or from offset 4.
        int dataSize = buffer.getInt();
        check(dataSize > 0, "wrong datasize: " + dataSize);
        return new WavHeader(sampleRate, channelCount, dataSize, bitsPerSample);
    }

    /**
     * Logs the message before throwing, because WavFormatException carries no text.
     */
    public static void check(boolean test, String message) throws WavFormatException {
        if (!test) {
            Log.e(TAG, message);
            throw new WavFormatException();
        }
    }

    public int sampleRate;
    public int channels;
    public int dataSize;
    public int bitsPerSample;
    /**
     * Bytes left in the data chunk; 0 once reading has passed its end.
     */
    public int remaining;
    public InputStream stream;

    /**
     * The fields copy the parsed header, and remaining starts at the full dataSize.
     */
    public WavReader(InputStream wavStream) throws WavReader.WavFormatException, IOException {
        WavHeader header = readHeader(wavStream);
        sampleRate = header.sampleRate;
        channels = header.channels;
        dataSize = header.dataSize;
        bitsPerSample = header.bitsPerSample;
        remaining = dataSize;
        stream = wavStream;
    }

    //Read samples from stream and return the number of samples
    public int readSamples(short[] samples, int offset, int maxShorts) throws IOException {
        short[] shorts = readShorts(maxShorts);
        // Near the end of the chunk fewer shorts come back. With maxShorts 256 and 100 bytes
        // remaining, readBytes returns 100 bytes, giving 50 shorts, so 50 are copied and returned.
        int l = maxShorts > shorts.length ? shorts.length : maxShorts;
        for (int i = 0; i < l; i++) {
            samples[offset + i] = shorts[i];
        }
        return l;
    }

    public long skipBytes(long bytes) throws IOException {
        return stream.skip(bytes);
    }


    public short[] readShorts(int count) throws IOException {
        byte[] raw = readBytes(count * 2);
        ShortBuffer shorts = ByteBuffer.wrap(raw).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        // Integer division drops an odd trailing byte: 101 bytes yield 50 shorts.
        short[] data = new short[raw.length / 2];
        shorts.get(data, 0, raw.length / 2);
        return data;
    }


    public byte[] readBytes(int len) throws IOException {
        byte[] data = new byte[len];
        // A single read may return fewer than len bytes. It never loops to fill the array.
        int read = stream.read(data, 0, len);
        if (read == -1) throw new EOFException();
        remaining -= read;
        // Trims the result to the end of the data chunk: with 100 bytes remaining and 256 read,
        // remaining becomes -156, read drops to 100 and remaining is then 0, so later reads give
        // no bytes.
        if (remaining < 0) {
            // we read too much data!
            read += remaining; // subtract off the extra bytes we read
            remaining = 0;
        }
        // Copies into an exact-size array only when fewer bytes than requested were kept.
        if (read != len) {
            byte[] tmp = new byte[read];
            System.arraycopy(data, 0, tmp, 0, read);
            return tmp;
        }
        return data;
    }


}

/*
 * Plays a metronome by writing one beat of 16-bit PCM at a time to a PcmPlayer and posting a
 * Message to a Handler after each write, carrying the next beat index and a drift-corrected tick
 * time. The setters for tempo, accent, time signature and sound update shared fields. runLoop
 * reads those fields on every pass and hands them to the inner ClickGenerator, which rebuilds a
 * whole measure of samples from raw WAV resources only when the values differ from its previous
 * call. A change of effective tempo raises firstTick, which makes the loop restart its tick
 * schedule. runLoop ends only when stop clears running or an exception escapes a pass.
 */
package com.almelio.metronome;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.InputStream;

/*
 * Metronome playback engine.
 */

public class MetronomeEngine {

    /**
     * Accent pattern for a measure. UNIFORM accents every beat, FIRST only the first beat and LAST
     * only the last. UNIFORM2 is the only constant whose getCount is 2, which doubles the clicks
     * per beat and sends ClickGenerator down its two-channel path.
     */
    public enum Accent {
        UNIFORM, FIRST, LAST, UNIFORM2;

        public Accent next() {
            // Cycles forward with wraparound, so UNIFORM2.next() gives UNIFORM.
            return values()[(ordinal()+1)%values().length];
        }

        public Accent previous() {
            // Adding values().length before the modulo keeps the index non-negative: for UNIFORM,
            // (0 + 4 - 1) % 4 = 3, which gives UNIFORM2.
            return values()[(ordinal()+values().length-1)%values().length];
        }

        public int getResId() {
            // Indexes resIds by ordinal, so the array must keep one drawable per constant in
            // declaration order. A new constant without a new entry throws
            // ArrayIndexOutOfBoundsException here.
            return resIds[ordinal()];
        }

        /**
         * This value becomes both the engine's multiplier (see setAccent) and the channels
         * argument that runLoop passes to ClickGenerator.generate.
         */
        public int getCount() { return this == UNIFORM2 ? 2 : 1; }

        final static int[] resIds = {
                R.drawable.nac2414_1,
                R.drawable.nac2414_2,
                R.drawable.nac2414_3,
                R.drawable.nac2414_4
        };
    }

    public enum TimeSignature{
        /**
         * Each constant packs beats * 100 + note value, so TS6OVER8 stores 608.
         */
        TS2OVER4(204), TS3OVER4(304), TS4OVER4(404), TS5OVER4(504),TS6OVER8(608);

        private int encoded;

        TimeSignature(int encoded) {
            this.encoded = encoded;
        }

        /**
         * Integer division drops the note value: 608 / 100 = 6 beats.
         */
        public int getBeats() { return encoded/100; }
        /**
         * The remainder keeps the low two digits: 608 % 100 = 8. A value of 8 doubles the
         * effective tempo and halves the frame size elsewhere in this class.
         */
        public int getNoteValue() { return encoded%100; }
        public int getResId() { return resIds[ordinal()]; }
        /**
         * next and previous wrap around the five constants the same way as in Accent.
         */
        public TimeSignature next() {return values()[(ordinal()+1)%values().length]; }
        public TimeSignature previous() {return values()[(ordinal()+values().length-1)%values().length]; }

        /**
         * Parallel to the constant order, like Accent.resIds.
         */
        final static int[] resIds = {
                R.drawable.nts1444_1,
                R.drawable.nts1444_2,
                R.drawable.nts1444_3,
                R.drawable.nts1444_4,
                R.drawable.nts1444_5
        };


    }

    /**
     * Sound source for clicks. The switch in generate has sample tables only for the six voice and
     * machine constants. RECORD, whose empty body makes it an anonymous subclass constant, falls
     * to the default case there.
     */
    public static enum Sound {
        VOICEFEMALE, VOICEMALE, MACHINE1, MACHINE2, VOICEFEMALE_EN, VOICEMALE_EN,

        RECORD {
        };
    }

    public enum SourceType {
        PRELOADEDSRC, USERRECORODEDSRC
    };

    /**
     * A new Message is created for every tick in runLoop before it is posted to handler.
     */
    private Message message;
    /**
     * Raw beats per minute as given to setTempo, before the accent multiplier or the eighth-note
     * doubling is applied.
     */
    private double tempo;
    /**
     * Set only through setSampleRate and read only by allocateBuffer; the player itself is opened
     * at sampleRateLow.
     */
    private int sampleRate;
    /**
     * Created once in the constructor; runLoop calls generate on it on every pass.
     */
    private ClickGenerator clickGenerator;

    /**
     * The rate the PcmPlayer is opened at, and the basis of the milliseconds-to-samples factor in
     * generate (16 samples per millisecond). It matches the 960000 used for frame sizes, since 60
     * × 16000 = 960000.
     */
    private final int sampleRateLow = 16000;
    private final int defaultBits = 8;
    private final int sampleRateHigh = 48000;
    private final int sampleRateMid = 24000;

    /**
     * Created and started at the top of runLoop and stopped in its finally block.
     */
    private PcmPlayer player;

    private Context context;
    /**
     * Receives one Message per written beat; nothing is read back from it.
     */
    private Handler handler;

    private TimeSignature timeSignature;
    /**
     * Allocated at most once by allocateBuffer, so later sample-rate changes do not resize it.
     */
    private byte[] buffer;

    /**
     * Samples in one beat's slice of clickBuffer. runLoop recomputes it from tempo on every pass,
     * which overwrites the value allocateBuffer derives from lastTempo.
     */
    private int frameSize;

    /**
     * The last effective tempo (see computeEffectiveTempo) that setTempo saw. Comparing against it
     * is how setTempo decides whether to reset the timing.
     */
    private double lastTempo;

    /**
     * When true, the next pass of runLoop restarts the tick schedule from the current time.
     * setTempo raises it whenever the effective tempo changes.
     */
    private boolean firstTick = true;
    /**
     * The current accent's Accent.getCount, either 1 or 2.
     */
    private int multiplier = 1;

    /**
     * stop clears this to end runLoop. runLoop sets it back to true on exit so that a later
     * runLoop call is not stopped at once.
     */
    private boolean running = true;
    /**
     * Index of the beat runLoop will write next, wrapping at timeSignature.getBeats().
     */
    private int beatIndex = 0;

    private Accent accent;

    /**
     * Timing state for runLoop. startTime anchors the ideal schedule startTime + tickCount *
     * tickIntervalNanos, drift sums how far each measured time fell from that schedule, and
     * nextTickTime is the ideal time corrected by the mean drift.
     */
    private long startTime = 0;
    private long nextTickTime = 0;
    /**
     * setTempo replaces this whenever the effective tempo changes.
     */
    private long tickIntervalNanos = 8333333;
    private long drift = 0;
    private long tickCount = 0;

    /**
     * Starts with the female voice, 4/4 and the UNIFORM accent. tempo stays 0 until setTempo is
     * called, so no tick interval is computed before then.
     */
    public MetronomeEngine(Handler handler, Context context) {
        this.handler = handler;
        this.context = context;
        this.clickGenerator = new ClickGenerator(Sound.VOICEFEMALE);
        timeSignature = TimeSignature.TS4OVER4;
        accent = Accent.UNIFORM;
    }

    /*
     * Calculate the number of samples per frame and allocate the byte buffer once.
     */

    public void allocateBuffer() {

        // 960000 / lastTempo gives samples per effective beat, so a lastTempo of 120 gives 8000.
        // The division is done in double, so a lastTempo of 0 yields infinity, which the int cast
        // turns into Integer.MAX_VALUE.
        frameSize = (int) (960000 / lastTempo);

        // The buffer is created only once, and only after setSampleRate has supplied a nonzero
        // rate. Its size is (960000 / sampleRate) * 2 bytes, so a rate of 16000 gives 120.
        if (buffer == null && sampleRate!=0) {
            buffer = new byte[ (960000/ sampleRate) * 2];
        }
    }

    /**
     * setAccent and setTimeSignature call this after changing multiplier or timeSignature, so all
     * three recompute the tick interval the same way.
     */
    public void setTempo(int tempo) {
        this.tempo = tempo;
        int t = computeEffectiveTempo();
        // Because it compares effective tempos, a change of accent or time signature that leaves
        // the product the same does not reset the tick schedule. Since lastTempo starts at 0, a
        // first call with tempo 0 skips the division below.
        if(lastTempo != t) {
            firstTick = true;
            lastTempo = t;

            // t already contains multiplier, so the multiplier cancels out and only the
            // eighth-note doubling changes the interval. Tempo 120 with UNIFORM2 gives t = 240 and
            // 60e9 * 2 / 240 = 500000000 ns. Tempo 120 in 6/8 gives 60e9 / 240 = 250000000 ns.
            tickIntervalNanos = 1000000000L * 60 * multiplier / t;
        }

        // Runs even when the tempo is unchanged. It refreshes frameSize and creates the byte
        // buffer if a sample rate has arrived since the last call.
        allocateBuffer();
    }

    public void setAccent(Accent accent) {
        this.accent = accent;
        // multiplier has to be set before setTempo runs so that computeEffectiveTempo sees the new
        // count.
        multiplier = accent.getCount();
        // setTempo accepts only int, so the stored tempo is passed back through a cast.
        setTempo((int)tempo);
    }

    public void setSound(Sound sound) {

        // The new sound reaches generate on runLoop's next pass through getSoundType. There
        // paramsChanged sees the difference and rebuilds the clicks.
        if (clickGenerator != null) {
            this.clickGenerator.setSoundType(sound);
        }
    }

    public void setTimeSignature(TimeSignature timeSignature) {
        this.timeSignature = timeSignature;
        // Recomputes the effective tempo, since switching between /4 and /8 signatures doubles or
        // halves it.
        setTempo((int)tempo);
    }

    public void setSampleRate(short sampleRate) {
        // The short widens to int. The value takes effect only in allocateBuffer, and only before
        // the byte buffer exists.
        this.sampleRate = sampleRate;
    }

    /*
     * Force the timing reference to be reset on the next tick.
     */
    public void setFirstTick(boolean firstTick) {
        // Setting true makes runLoop's next pass reset startTime, drift and tickCount as if
        // playback had just begun.
        this.firstTick = firstTick;
    }

    private int unused = 0;

    int bufferIndex = 0;
    long[] timestamps = new long[24];


    /**
     * Runs until stop clears running or an exception escapes a pass; each pass writes one beat and
     * posts one Message. The loop has no sleep of its own, so its pace comes from how long
     * generate and player.write take.
     */
    public void runLoop()
    {
        try
        {

            // Forces the timing reset on the first pass of every call, even when firstTick is
            // already false.
            boolean first = true;
            player = new PcmPlayer(sampleRateLow);
            player.start();

            // Refreshes frameSize and the byte buffer from the current settings before the loop
            // starts.
            allocateBuffer();

            // Read once before the loop and reused for every pass's delay.
            long bufferSize = player.getBufferSize();

            while (true)
            {
                // Fill clickBuffer with click at current tempo/time signature,
                // only regenerated when parameters change.
                clickGenerator.generate(
                        clickGenerator.getSoundType(),
                        (int)tempo,
                        timeSignature,
                        accent,
                        accent.getCount());

                // frameSize has to match the step generate used when it rendered at the playing
                // tempo. Eighth-note signatures are rendered at double tempo, so each beat slice
                // is half as long: at tempo 120 a 4/4 frame is 8000 samples and a 6/8 frame is
                // 4000. The accent multiplier is left out because UNIFORM2 puts its two clicks at
                // 2i * step and (2i + 1) * step, both inside one frame.
                if(timeSignature.getNoteValue()==8) {
                    frameSize = (int) (960000 / tempo / 2);
                } else {
                    frameSize = (int) (960000 / tempo);
                }

                // Writes the slice for beat beatIndex, starting frameSize * beatIndex samples into
                // clickBuffer. If any parameter changed, generate has just refreshed that buffer.
                player.write(clickGenerator.clickBuffer,frameSize * beatIndex, frameSize);
                // Taken after the write returns, so now reflects when the player accepted this
                // frame.
                long now = System.nanoTime();

                if (firstTick || first) {
                    // A reset anchors the schedule at now, so the reported time for this tick is
                    // the measured time itself.
                    firstTick = false;
                    startTime = now;
                    nextTickTime = now;
                    drift = 0;
                    tickCount = 0;
                    first = false;
                } else {
                    ++tickCount;
                    // The time this tick would have had if every interval since the last reset had
                    // been exact.
                    long idealInterval = startTime + tickCount * tickIntervalNanos;
                    // drift accumulates ideal minus measured time, so late ticks make it negative.
                    drift += idealInterval - now;
                    // Adding the mean drift to the ideal time smooths jitter. With a 500000000 ns
                    // interval and startTime 0, tick 1 measured at 510000000 gives drift -10000000
                    // and nextTickTime 490000000. Tick 2 measured at 1005000000 brings drift to
                    // -15000000; its mean of -7500000 gives 992500000.
                    nextTickTime = drift / tickCount + idealInterval;
                }

                // Converts the part of bufferSize beyond two frames into nanoseconds at the
                // player's sample rate and halves it, counting bufferSize in the same units as
                // frameSize. With bufferSize 32000, frameSize 8000 and rate 16000, (32000 - 16000)
                // * 1e9 / 16000 / 2 = 500000000 ns. A buffer smaller than two frames makes the
                // result negative.
                long delay = (bufferSize - 2 * frameSize) * 1000000000L / player.getSampleRate() / 2;
                // beatIndex advances before the message is built, so arg1 carries the index of the
                // beat to be written next. It wraps to 0 after the last beat of the measure.
                if (++beatIndex >= timeSignature.getBeats()) {
                    beatIndex = 0;
                }

                message = new Message();
                message.arg1 = beatIndex;
                // obj boxes a Long: the corrected tick time plus the buffer delay, in
                // System.nanoTime units.
                message.obj = delay + nextTickTime;

                handler.sendMessage(message);

                // Check if stop has been requested.
                if (!running) {
                    // Checked only after a beat has been written and reported, so stop takes
                    // effect at the end of the current pass.
                    break;
                }

            }
        } catch (Exception exception)
        {
            // Any exception ends the loop here after its stack trace is printed, including one
            // thrown by generate or player.write.
            exception.printStackTrace();
        } finally { //making sure we don't leak resources
            // Runs after both a normal stop and an exception. Resetting running and beatIndex lets
            // a later runLoop call start again at beat 0.
            player.stop();
            running = true;
            beatIndex = 0;
        }
    }

    // Stops the loop.
    public void stop()
    {
        // runLoop sees this only at the end of its current pass.
        running = false;
    }


    /**
     * Builds one measure of 16-bit samples in clickBuffer. For each beat it loads WAV resources
     * chosen by sound, tempo band and accent, and copies them at computed offsets. For voice
     * sounds with two clicks per beat, it renders into scratchBuffer at a preset tempo and then
     * time-stretches into clickBuffer. All of this is skipped while the parameters equal the
     * previous call's.
     */
    private class ClickGenerator {
        /**
         * runLoop reads this one beat slice at a time; beat i starts at i * frameSize.
         */
        public short[] clickBuffer; // Result
        public short[] scratchBuffer; // Scratch space
        /**
         * Per-beat offsets in milliseconds, subtracted from each single click's start position so
         * that the click begins earlier. Each rebuild in generate replaces this array.
         */
        public int[] delays;

        public ClickGenerator(Sound soundType) {
            // init runs before soundType is assigned, so the constructor argument is the value
            // that remains.
            init();
            this.soundType = soundType;
        }

        // Selected sound
        private Sound soundType;

        // Last parameters used
        private int lastTempo;
        private int lastChannels;
        private Sound lastSoundType;
        private TimeSignature lastTimeSignature;
        private Accent lastAccent;
        private int sampleCount;
        private Sound lastSound;
        private SourceType sourceType;

        // Read 16 bit mono samples, then close the reader's stream
        private int readSamples(WavReader reader, int skip, short[] buffer,
                int offset, int length) {
            // Counts skipped bytes plus samples read. Every call in this class passes skip 0, so
            // the result is the sample count.
            long read = 0;
            // try-with-resources closes the reader's stream whether or not reading succeeds, so
            // each WavReader serves one read. A null reader from loadResource throws when stream
            // is accessed; the catch absorbs this and 0 is returned.
            try (InputStream stream = reader.stream) {
                // skip is given in samples and converted to bytes at 2 per 16-bit sample.
                if (skip != 0) { read = reader.skipBytes((long)skip*2); }
                read += reader.readSamples(buffer, offset, length);
            } catch (Exception exception) {
            }
            // After an exception, whatever count was gathered before it is returned. Callers use
            // this as the length actually copied.
            return (int)read;
        }

        // Load wav resource
        private WavReader loadResource(int id) {
            InputStream is = context.getResources().openRawResource(id);
            WavReader reader = null;
            try {
                // If a WavReader cannot be built, reader stays null, which readSamples turns into
                // a zero-length read.
                reader = new WavReader(is);
            } catch (Exception exception) {
            }
            return reader;
        }

        // Zero all values
        private void clearAll(short[] buffer) {
            int length = buffer.length;
            for (int i = 0; i < length; ++i) {
                buffer[i] = 0;
            }
        }

        // Zero values in range (inclusive)
        private void clearRange(short[] buffer, int start, int end) {
            // Both bounds are included, so clearRange(b, 3, 3) clears one sample.
            for (int i = start; i <= end; ++i) {
                buffer[i] = 0;
            }
        }

        private void init()
        {
            // The last* values are set so that the first generate always counts as a change.
            // lastChannels 0 never equals the channel count runLoop passes, which is
            // Accent.getCount, 1 or 2.
            sampleCount = 0;
            lastSound=null;
            lastTempo = 0;
            lastChannels = 0;
            lastSoundType = Sound.RECORD;
            lastTimeSignature = TimeSignature.TS2OVER4;
            lastAccent = Accent.UNIFORM;
            // Fixed capacity of 192000 samples for a whole measure. At tempo 40 in 4/4, one beat
            // is 960000 / 40 = 24000 samples, so the measure needs 96000.
            clickBuffer = new short[192000];
            scratchBuffer = new short[192000];

            sourceType = SourceType.PRELOADEDSRC;
        }

        // Zero the tail after the last zero crossing
        private void trimSilence(short[] buffer) {
            // Find last non-zero sample, determine polarity
            int end = buffer.length-1;
            // polarity stays 0 for a negative last sample and becomes 1 for a positive one.
            int polarity = 0;
            for (; end >= 0; --end) {
                if (buffer[end] != 0) {
                    if (buffer[end] > 0) {
                        polarity = 1;
                    }
                    break;
                }
            }
            // An all-zero buffer needs no trimming.
            if (end == -1) {
                // All zero
                return;
            }
            // Find appropriate zero crossing along with polarity
            for (int start = end; start >= 0; --start) {
                // Walking back from the last nonzero sample, the first zero or sign change marks
                // where the final same-sign run begins. A tail of ..., -3, 0, 5, 7, 2, 0, 0 stops
                // at the 0 before 5 and clears 0, 5, 7, 2. A tail of ..., 4, -2, -6, -1, 0 stops
                // at 4 and clears -2, -6, -1.
                if (buffer[start] == 0) {
                    clearRange(buffer, start, end);
                    return;
                } else if (buffer[start] > 0) {
                    if (polarity == 0) {
                        // The sample at start has the sign opposite to the tail, so clearing
                        // begins one past it.
                        clearRange(buffer, start + 1, end);
                        return;
                    }
                } else {
                    // If the walk reaches index 0 without finding a zero or a sign change, the
                    // loop ends and nothing is cleared.
                    if (polarity == 1) {
                        clearRange(buffer, start + 1, end);
                        return;
                    }
                }
            }
        }

        // Store the parameters and report whether they differ from the last ones
        private boolean paramsChanged(
                Sound sound,
                int tempo,
                TimeSignature timeSignature,
                Accent accent,
                int channels) {
            // On any difference, all five values are stored before returning true. The next
            // identical call therefore returns false and generate skips the rebuild.
            if (lastSoundType != sound ||
                    lastTempo != tempo ||
                    lastTimeSignature != timeSignature ||
                    lastAccent != accent ||
                    lastChannels != channels) {
                lastSoundType = sound;
                lastTempo = tempo;
                lastTimeSignature = timeSignature;
                lastAccent = accent;
                lastChannels = channels;
                return true;
            } else {
                return false;
            }
        }

        public Sound getSoundType() {
            return soundType;
        }

        /**
         * Changing soundType alone rebuilds nothing. generate notices the change only because
         * runLoop passes getSoundType as the sound argument.
         */
        public void setSoundType(Sound soundType) {
            this.soundType = soundType;
        }

        // Generate current click
        public void generate(
                Sound sound,
                int tempo,
                TimeSignature timeSignature,
                Accent accent,
                int channels)
        {
            // Everything below runs only on a parameter change; otherwise clickBuffer keeps the
            // previous measure.
            if (paramsChanged(sound, tempo, timeSignature, accent, channels)) {

                // Double tempo for eighth note time signatures
                double dblTempo = tempo;

                int[] ids = null;

                int[] idsHF = null;
                int[] idsHS = null;
                int[] idsLo = null;
                // Voice cases overwrite this with 40, 70 or 100. Machine sounds keep 120, which
                // they never read because separate is false for them.
                double workingTempo = 120;

                // Eighth-note signatures render twice as many clicks per minute, so tempo 90 in
                // 6/8 lays out beats as if at 180.
                if (timeSignature.getNoteValue() == 8) {
                    dblTempo *=2;
                }

                // Voice sounds with more than one click per beat are rendered at a
                // preset tempo and time-stretched afterwards.
                boolean separate = channels > 1 &&
                        sound != Sound.MACHINE1 &&
                        sound != Sound.MACHINE2;

                // The switch reads the soundType field rather than the sound parameter; runLoop
                // passes getSoundType, so the two agree there. Every table holds eight entries,
                // which covers the largest beat count of 6.
                switch (soundType)
                {
                    case VOICEFEMALE:
                        // ids holds the accented single clicks and idsLo the unaccented ones.
                        // Entries past the sixth repeat the sixth file.
                        ids = new int[]{
                                R.raw.female1,
                                R.raw.female2,
                                R.raw.female3,
                                R.raw.female4,
                                R.raw.female5,
                                R.raw.female6,
                                R.raw.female6,
                                R.raw.female6
                        };

                        idsLo = new int[] {
                                R.raw.female1_lo,
                                R.raw.female2_lo,
                                R.raw.female3_lo,
                                R.raw.female4_lo,
                                R.raw.female5_lo,
                                R.raw.female6_lo,
                                R.raw.female6_lo,
                                R.raw.female6_lo

                        };

                        // dblTempo picks the preset band: below 70 uses the files for 40, 70 up to
                        // under 100 uses 70, and 100 or more uses 100. Tempo 85 in 4/4 selects 70,
                        // while 85 in 6/8 becomes 170 and selects 100.
                        if(dblTempo<70){
                            workingTempo = 40d;

                            // In the two-channel branch, idsHF supplies each beat's first click
                            // and idsHS its second.
                            idsHF = new int[] {
                                    R.raw.female40b1_hf,
                                    R.raw.female40b2_hf,
                                    R.raw.female40b3_hf,
                                    R.raw.female40b4_hf,
                                    R.raw.female40b5_hf,
                                    R.raw.female40b6_hf,
                                    R.raw.female40b7_hf,
                                    R.raw.female40b8_hf
                            };

                            idsHS = new int[] {
                                    R.raw.female40b1_hs,
                                    R.raw.female40b2_hs,
                                    R.raw.female40b3_hs,
                                    R.raw.female40b4_hs,
                                    R.raw.female40b5_hs,
                                    R.raw.female40b6_hs,
                                    R.raw.female40b7_hs,
                                    R.raw.female40b8_hs
                            };
                        } else if (dblTempo < 100) {
                            workingTempo = 70d;

                            idsHF = new int[] {
                                    R.raw.female70b1_hf,
                                    R.raw.female70b2_hf,
                                    R.raw.female70b3_hf,
                                    R.raw.female70b4_hf,
                                    R.raw.female70b5_hf,
                                    R.raw.female70b6_hf,
                                    R.raw.female70b7_hf,
                                    R.raw.female70b8_hf
                            };

                            idsHS = new int[] {
                                    R.raw.female70b1_hs,
                                    R.raw.female70b2_hs,
                                    R.raw.female70b3_hs,
                                    R.raw.female70b4_hs,
                                    R.raw.female70b5_hs,
                                    R.raw.female70b6_hs,
                                    R.raw.female70b7_hs,
                                    R.raw.female70b8_hs
                            };
                        } else {
                            workingTempo = 100d;

                            idsHF = new int[] {
                                    R.raw.female100b1_hf,
                                    R.raw.female100b2_hf,
                                    R.raw.female100b3_hf,
                                    R.raw.female100b4_hf,
                                    R.raw.female100b5_hf,
                                    R.raw.female100b6_hf,
                                    R.raw.female100b7_hf,
                                    R.raw.female100b8_hf
                            };

                            idsHS = new int[] {
                                    R.raw.female100b1_hs,
                                    R.raw.female100b2_hs,
                                    R.raw.female100b3_hs,
                                    R.raw.female100b4_hs,
                                    R.raw.female100b5_hs,
                                    R.raw.female100b6_hs,
                                    R.raw.female100b7_hs,
                                    R.raw.female100b8_hs
                            };
                        }
                        // No timing offsets for this voice.
                        delays = new int[] {0,0,0,0,0,0,0,0};
                        break;
                    case VOICEMALE:
                        ids = new int[]{
                                R.raw.male1,
                                R.raw.male2,
                                R.raw.male3,
                                R.raw.male4,
                                R.raw.male5,
                                R.raw.male6,
                                R.raw.male6,
                                R.raw.male6
                        };
                        idsLo = new int[] {
                                R.raw.male1_lo,
                                R.raw.male2_lo,
                                R.raw.male3_lo,
                                R.raw.male4_lo,
                                R.raw.male5_lo,
                                R.raw.male6_lo,
                                R.raw.male6_lo,
                                R.raw.male6_lo

                        };

                        // Same tempo bands as the female voice.
                        if(dblTempo<70){
                            workingTempo = 40d;

                            idsHF = new int[] {
                                    R.raw.male40b1_hf,
                                    R.raw.male40b2_hf,
                                    R.raw.male40b3_hf,
                                    R.raw.male40b4_hf,
                                    R.raw.male40b5_hf,
                                    R.raw.male40b6_hf,
                                    R.raw.male40b7_hf,
                                    R.raw.male40b8_hf
                            };

                            idsHS = new int[] {
                                    R.raw.male40b1_hs,
                                    R.raw.male40b2_hs,
                                    R.raw.male40b3_hs,
                                    R.raw.male40b4_hs,
                                    R.raw.male40b5_hs,
                                    R.raw.male40b6_hs,
                                    R.raw.male40b7_hs,
                                    R.raw.male40b8_hs
                            };
                        } else if (dblTempo < 100) {
                            workingTempo = 70d;

                            idsHF = new int[] {
                                    R.raw.male70b1_hf,
                                    R.raw.male70b2_hf,
                                    R.raw.male70b3_hf,
                                    R.raw.male70b4_hf,
                                    R.raw.male70b5_hf,
                                    R.raw.male70b6_hf,
                                    R.raw.male70b7_hf,
                                    R.raw.male70b8_hf
                            };

                            idsHS = new int[] {
                                    R.raw.male70b1_hs,
                                    R.raw.male70b2_hs,
                                    R.raw.male70b3_hs,
                                    R.raw.male70b4_hs,
                                    R.raw.male70b5_hs,
                                    R.raw.male70b6_hs,
                                    R.raw.male70b7_hs,
                                    R.raw.male70b8_hs
                            };
                        } else {
                            workingTempo = 100d;

                            idsHF = new int[] {
                                    R.raw.male100b1_hf,
                                    R.raw.male100b2_hf,
                                    R.raw.male100b3_hf,
                                    R.raw.male100b4_hf,
                                    R.raw.male100b5_hf,
                                    R.raw.male100b6_hf,
                                    R.raw.male100b7_hf,
                                    R.raw.male100b8_hf
                            };

                            idsHS = new int[] {
                                    R.raw.male100b1_hs,
                                    R.raw.male100b2_hs,
                                    R.raw.male100b3_hs,
                                    R.raw.male100b4_hs,
                                    R.raw.male100b5_hs,
                                    R.raw.male100b6_hs,
                                    R.raw.male100b7_hs,
                                    R.raw.male100b8_hs
                            };
                        }
                        delays = new int[] {0,0,0,0,0,0,0,0};
                        break;
                    case MACHINE1:
                        ids = new int[] {
                                R.raw.machine11,
                                R.raw.machine12,
                                R.raw.machine13,
                                R.raw.machine14,
                                R.raw.machine15,
                                R.raw.machine16,
                                R.raw.machine17,
                                R.raw.machine18
                        };
                        idsLo = new int[] {
                                R.raw.machine11_lo,
                                R.raw.machine12_lo,
                                R.raw.machine13_lo,
                                R.raw.machine14_lo,
                                R.raw.machine15_lo,
                                R.raw.machine16_lo,
                                R.raw.machine17_lo,
                                R.raw.machine18_lo
                        };

                        // Machine sounds reuse the contents of ids and idsLo as their first and
                        // second clicks. With UNIFORM2, each beat therefore plays the accented
                        // sample followed by the unaccented one.
                        idsHF = new int[] {
                                R.raw.machine11,
                                R.raw.machine12,
                                R.raw.machine13,
                                R.raw.machine14,
                                R.raw.machine15,
                                R.raw.machine16,
                                R.raw.machine17,
                                R.raw.machine18
                        };

                        idsHS = new int[] {
                                R.raw.machine11_lo,
                                R.raw.machine12_lo,
                                R.raw.machine13_lo,
                                R.raw.machine14_lo,
                                R.raw.machine15_lo,
                                R.raw.machine16_lo,
                                R.raw.machine17_lo,
                                R.raw.machine18_lo
                        };
                        // Machine sounds have no tempo bands and no offsets.
                        delays = new int[] {0,0,0,0,0,0,0,0};
                        break;
                    case MACHINE2:
                        ids = new int[] {
                                R.raw.machine21,
                                R.raw.machine22,
                                R.raw.machine23,
                                R.raw.machine24,
                                R.raw.machine25,
                                R.raw.machine26,
                                R.raw.machine27,
                                R.raw.machine28
                        };
                        idsLo = new int[] {
                                R.raw.machine21_lo,
                                R.raw.machine22_lo,
                                R.raw.machine23_lo,
                                R.raw.machine24_lo,
                                R.raw.machine25_lo,
                                R.raw.machine27_lo,
                                R.raw.machine26_lo,
                                R.raw.machine28_lo

                        };

                        idsHF = new int[] {
                                R.raw.machine21,
                                R.raw.machine22,
                                R.raw.machine23,
                                R.raw.machine24,
                                R.raw.machine25,
                                R.raw.machine26,
                                R.raw.machine27,
                                R.raw.machine28
                        };

                        idsHS = new int[] {
                                R.raw.machine21_lo,
                                R.raw.machine22_lo,
                                R.raw.machine23_lo,
                                R.raw.machine24_lo,
                                R.raw.machine25_lo,
                                R.raw.machine27_lo,
                                R.raw.machine26_lo,
                                R.raw.machine28_lo
                        };
                        delays = new int[] {0,0,0,0,0,0,0,0};
                        break;
                    case VOICEFEMALE_EN:
                        ids = new int[]{
                                R.raw.female1_en,
                                R.raw.female2_en,
                                R.raw.female3_en,
                                R.raw.female4_en,
                                R.raw.female5_en,
                                R.raw.female6_en,
                                R.raw.female6_en,
                                R.raw.female6_en
                        };
                        idsLo = new int[] {
                                R.raw.female1_lo_en,
                                R.raw.female2_lo_en,
                                R.raw.female3_lo_en,
                                R.raw.female4_lo_en,
                                R.raw.female5_lo_en,
                                R.raw.female6_lo_en,
                                R.raw.female6_lo_en,
                                R.raw.female6_lo_en

                        };

                        if(dblTempo<70){
                            workingTempo = 40d;

                            idsHF = new int[] {
                                    R.raw.female40b1_hf_en,
                                    R.raw.female40b2_hf_en,
                                    R.raw.female40b3_hf_en,
                                    R.raw.female40b4_hf_en,
                                    R.raw.female40b5_hf_en,
                                    R.raw.female40b6_hf_en,
                                    R.raw.female40b7_hf_en,
                                    R.raw.female40b8_hf_en
                            };

                            idsHS = new int[] {
                                    R.raw.female40b1_hs_en,
                                    R.raw.female40b2_hs_en,
                                    R.raw.female40b3_hs_en,
                                    R.raw.female40b4_hs_en,
                                    R.raw.female40b5_hs_en,
                                    R.raw.female40b6_hs_en,
                                    R.raw.female40b7_hs_en,
                                    R.raw.female40b8_hs_en
                            };
                        } else if (dblTempo < 100) {
                            workingTempo = 70d;

                            idsHF = new int[] {
                                    R.raw.female70b1_hf_en,
                                    R.raw.female70b2_hf_en,
                                    R.raw.female70b3_hf_en,
                                    R.raw.female70b4_hf_en,
                                    R.raw.female70b5_hf_en,
                                    R.raw.female70b6_hf_en,
                                    R.raw.female70b7_hf_en,
                                    R.raw.female70b8_hf_en
                            };

                            idsHS = new int[] {
                                    R.raw.female70b1_hs_en,
                                    R.raw.female70b2_hs_en,
                                    R.raw.female70b3_hs_en,
                                    R.raw.female70b4_hs_en,
                                    R.raw.female70b5_hs_en,
                                    R.raw.female70b6_hs_en,
                                    R.raw.female70b7_hs_en,
                                    R.raw.female70b8_hs_en
                            };
                        } else {
                            workingTempo = 100d;

                            idsHF = new int[] {
                                    R.raw.female100b1_hf_en,
                                    R.raw.female100b2_hf_en,
                                    R.raw.female100b3_hf_en,
                                    R.raw.female100b4_hf_en,
                                    R.raw.female100b5_hf_en,
                                    R.raw.female100b6_hf_en,
                                    R.raw.female100b7_hf_en,
                                    R.raw.female100b8_hf_en
                            };

                            idsHS = new int[] {
                                    R.raw.female100b1_hs_en,
                                    R.raw.female100b2_hs_en,
                                    R.raw.female100b3_hs_en,
                                    R.raw.female100b4_hs_en,
                                    R.raw.female100b5_hs_en,
                                    R.raw.female100b6_hs_en,
                                    R.raw.female100b7_hs_en,
                                    R.raw.female100b8_hs_en
                            };
                        }
                        // Only beat index 5 is shifted: it starts 60 ms early, which generate
                        // turns into 960 samples at 16 samples per millisecond. The shift applies
                        // only on the single-click path.
                        delays = new int[] {0,0,0,0,0,60,0,0};
                        break;
                    case VOICEMALE_EN:
                        ids = new int[]{
                                R.raw.male1_en,
                                R.raw.male2_en,
                                R.raw.male3_en,
                                R.raw.male4_en,
                                R.raw.male5_en,
                                R.raw.male6_en,
                                R.raw.male6_en,
                                R.raw.male6_en
                        };
                        idsLo = new int[] {
                                R.raw.male1_lo_en,
                                R.raw.male2_lo_en,
                                R.raw.male3_lo_en,
                                R.raw.male4_lo_en,
                                R.raw.male5_lo_en,
                                R.raw.male6_lo_en,
                                R.raw.male6_lo_en,
                                R.raw.male6_lo_en

                        };

                        if(dblTempo<70){
                            workingTempo = 40d;

                            idsHF = new int[] {
                                    R.raw.male40b1_hf_en,
                                    R.raw.male40b2_hf_en,
                                    R.raw.male40b3_hf_en,
                                    R.raw.male40b4_hf_en,
                                    R.raw.male40b5_hf_en,
                                    R.raw.male40b6_hf_en,
                                    R.raw.male40b7_hf_en,
                                    R.raw.male40b8_hf_en
                            };

                            idsHS = new int[] {
                                    R.raw.male40b1_hs_en,
                                    R.raw.male40b2_hs_en,
                                    R.raw.male40b3_hs_en,
                                    R.raw.male40b4_hs_en,
                                    R.raw.male40b5_hs_en,
                                    R.raw.male40b6_hs_en,
                                    R.raw.male40b7_hs_en,
                                    R.raw.male40b8_hs_en
                            };
                        } else if (dblTempo < 100) {
                            workingTempo = 70d;

                            idsHF = new int[] {
                                    R.raw.male70b1_hf_en,
                                    R.raw.male70b2_hf_en,
                                    R.raw.male70b3_hf_en,
                                    R.raw.male70b4_hf_en,
                                    R.raw.male70b5_hf_en,
                                    R.raw.male70b6_hf_en,
                                    R.raw.male70b7_hf_en,
                                    R.raw.male70b8_hf_en
                            };

                            idsHS = new int[] {
                                    R.raw.male70b1_hs_en,
                                    R.raw.male70b2_hs_en,
                                    R.raw.male70b3_hs_en,
                                    R.raw.male70b4_hs_en,
                                    R.raw.male70b5_hs_en,
                                    R.raw.male70b6_hs_en,
                                    R.raw.male70b7_hs_en,
                                    R.raw.male70b8_hs_en
                            };
                        } else {
                            workingTempo = 100d;

                            idsHF = new int[] {
                                    R.raw.male100b1_hf_en,
                                    R.raw.male100b2_hf_en,
                                    R.raw.male100b3_hf_en,
                                    R.raw.male100b4_hf_en,
                                    R.raw.male100b5_hf_en,
                                    R.raw.male100b6_hf_en,
                                    R.raw.male100b7_hf_en,
                                    R.raw.male100b8_hf_en
                            };

                            idsHS = new int[] {
                                    R.raw.male100b1_hs_en,
                                    R.raw.male100b2_hs_en,
                                    R.raw.male100b3_hs_en,
                                    R.raw.male100b4_hs_en,
                                    R.raw.male100b5_hs_en,
                                    R.raw.male100b6_hs_en,
                                    R.raw.male100b7_hs_en,
                                    R.raw.male100b8_hs_en
                            };
                        }
                        delays = new int[] {0,0,0,0,0,60,0,0};
                        break;
                    // Sounds without tables, such as RECORD, leave every id table and delays null.
                    default:
                        delays = null;
                        break;
                }

                // Zeroing both buffers first leaves silence wherever a click file is shorter than
                // its slot or a previous measure reached further.
                clearAll(clickBuffer);
                clearAll(scratchBuffer);
                short[] buf = clickBuffer;
                // step is the slot length per click. Tempo 120 in 4/4 gives 8000 samples with one
                // channel and 4000 with two.
                double step = 960000 / dblTempo / channels;
                if (separate) {
                    buf = scratchBuffer;
                    // Voice sounds with two clicks are laid out at the preset tempo instead.
                    // 960000 / workingTempo is truncated to int before halving, so workingTempo 70
                    // gives 13714 / 2 = 6857.0.
                    step = (double) (int) (960000 / workingTempo) / channels;
                }
                int beats = timeSignature.getBeats();
                for (int i = 0; i < beats; ++i) {
                    if (channels > 1) {
                        WavReader r1 = loadResource(idsHF[i]);
                        // Beat i's first click starts at 2 * i * step, so each beat spans two
                        // slots.
                        int offset = (int)(2 * i * step);
                        // Reads at most one slot of samples, so a longer click file is cut at the
                        // slot boundary.
                        int numCopied = readSamples(r1, 0, buf, offset, (int)step);
                        r1 = loadResource(idsHS[i]);
                        // Machine sounds place the second click exactly one slot later. Voice
                        // sounds place it right after the samples actually read: a 3000-sample
                        // first click at offset 13714 puts the second at 16714.
                        if (soundType == Sound.MACHINE1 ||
                                soundType == Sound.MACHINE2) {

                            offset = (int)((i * 2 + 1) * step);
                        } else {
                            offset += numCopied;
                        }
                        // For voice sounds this click can end past 2 * (i + 1) * step, because it
                        // starts inside its slot but still reads up to step samples.
                        readSamples(r1, 0, buf, offset, (int)step);
                    } else {
                        // UNIFORM accents every beat, FIRST only beat 0, and LAST only the final
                        // beat. Unaccented beats use the idsLo samples. UNIFORM2 never reaches this
                        // branch because it gives two channels.
                        WavReader r = loadResource(
                                (accent == Accent.UNIFORM) ||
                                        (accent == Accent.FIRST && i == 0) ||
                                        (accent == Accent.LAST && i == timeSignature.getBeats() - 1) ?
                                        ids[i] :
                                        idsLo[i]);
                        // Beat i starts i * step samples into the buffer.
                        int offset = (int)(i * step);
                        // Milliseconds to samples
                        double factor = sampleRateLow / 1000.0f;
                        // The compound assignment narrows the double product back to int. A 60 ms
                        // delay on beat 5 at tempo 120 moves the offset from 40000 to 39040.
                        offset -= delays[i]*factor;
                        readSamples(r, 0, buf, offset, (int) step);
                    }
                }

                // When the clicks were rendered at the preset tempo,
                // time-stretch them into the click buffer and trim
                if (separate) {
                    // The ratio is the playing tempo over the preset tempo, for example 85 / 70 ≈
                    // 1.214. The length passed is the whole rendered measure, beats * step * 2, so
                    // 4 beats at step 6857 give 54856 samples.
                    TimeStretch.sola(
                            (float)(dblTempo / workingTempo),
                            buf,
                            clickBuffer,
                            (int)(beats * step * channels));
                    // Only the stretched output is trimmed; measures rendered directly keep their
                    // tails.
                    trimSilence(clickBuffer);
                }
            }
        }
    }

    // effective beats per minute, doubled for eighth-note time signatures
    public  int computeEffectiveTempo(){
        // The int cast applies to tempo before the multiply. Tempo 90 with UNIFORM2 in 6/8 gives
        // 90 * 2 * 2 = 360.
        int effectiveTempo = (int) tempo * multiplier;
        if(timeSignature.getNoteValue()==8){effectiveTempo*=2;}
        return effectiveTempo;
    }

    public long getTickInterval() {
        // Nanoseconds per tick, as last computed by setTempo.
        return tickIntervalNanos;
    }
}

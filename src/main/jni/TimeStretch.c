/*
 * Native side of com.almelio.metronome.TimeStretch: time compression by synchronised overlap-add
 * (SOLA), which changes the length of a sound and keeps its pitch.
 */
#include <jni.h>
#include <math.h>

#define FRAME 480   /* samples taken from the input per step, 30 ms at 16000 Hz */
#define OVERLAP 120 /* nominal overlap of two frames in the output */
#define SEEK 48     /* how far a frame may move to match what is already written */

static float at(const jshort *in, int length, int i) {
	return i < length ? in[i] : 0;
}

/*
 * Writes input[0..length) compressed by sRate into output from index 0: frames are taken every
 * sRate times the output hop, each placed where it best matches the output already written and
 * cross-faded in. Never writes past the end of output; returns the number of samples written.
 */
JNIEXPORT jint JNICALL Java_com_almelio_metronome_TimeStretch_sola(JNIEnv *env, jclass cls,
		jfloat sRate, jshortArray input, jshortArray output, jint length) {
	int inCap = (*env)->GetArrayLength(env, input);
	int limit = (*env)->GetArrayLength(env, output);
	if (length > inCap)
		length = inCap;
	if (length < 0)
		length = 0;
	if ((double) length / sRate < limit)
		limit = (int) (length / sRate);

	jshort *in = (*env)->GetShortArrayElements(env, input, NULL);
	jshort *out = (*env)->GetShortArrayElements(env, output, NULL);
	const int hop = FRAME - OVERLAP;
	int written = 0;

	for (int m = 0; written < limit; m++) {
		int from = (int) (m * hop * sRate + 0.5);
		int best = 0;
		if (m > 0) {
			/* the shift whose overlap with the written output correlates best, if any does */
			double bestScore = 0;
			for (int k = -SEEK; k <= SEEK; k++) {
				int start = m * hop + k, ov = written - start;
				double xy = 0, xx = 0, yy = 0;
				for (int j = 0; j < ov; j++) {
					double x = at(in, length, from + j), y = out[start + j];
					xy += x * y;
					xx += x * x;
					yy += y * y;
				}
				double score = xx > 0 && yy > 0 ? xy / sqrt(xx * yy) : 0;
				if (score > bestScore) {
					bestScore = score;
					best = k;
				}
			}
		}
		int start = m * hop + best, ov = written - start;
		for (int j = 0; j < FRAME && start + j < limit; j++) {
			float x = at(in, length, from + j);
			if (j < ov) {
				float w = (j + 1) / (float) (ov + 1);
				x = out[start + j] * (1 - w) + x * w;
			}
			out[start + j] = (jshort) x;
		}
		written = start + FRAME < limit ? start + FRAME : limit;
	}

	(*env)->ReleaseShortArrayElements(env, input, in, JNI_ABORT);
	(*env)->ReleaseShortArrayElements(env, output, out, 0);
	return limit;
}

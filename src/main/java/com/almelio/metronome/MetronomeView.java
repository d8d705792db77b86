/*
 * Hosts the renderer on an OpenGL ES 2.0 surface that redraws continuously. It forwards timing
 * updates to the renderer and passes pause and resume on to it, so drawing starts again without
 * the start delay.
 */
package com.almelio.metronome;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class MetronomeView extends GLSurfaceView {
	private final MetronomeRenderer renderer;

	public MetronomeView(Context context) {
		super(context);

		// Must come before setRenderer, because the renderer uses GLES20 calls.
		this.setEGLContextClientVersion(2);

		renderer = new MetronomeRenderer(context);
		setRenderer(renderer);

		setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
	}

	public void setTiming(long phaseStart, long period, boolean playing,
			short bpm) {
		if (renderer != null) {
			renderer.setTiming(phaseStart, period, playing, bpm);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		renderer.pause();
	}

	@Override
	public void onResume() {
		super.onResume();
		renderer.resume();
	}
}

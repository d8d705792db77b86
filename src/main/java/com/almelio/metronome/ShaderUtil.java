/*
 * Compiles GLES20 shader sources and holds the two program handles that the renderer links in
 * onSurfaceCreated.
 */
package com.almelio.metronome;

import android.opengl.GLES20;

public class ShaderUtil {
	public static int solidProgram;
	public static int textureProgram;

	public static int compileShader(int type, final String shaderCode) {

		int shader = GLES20.glCreateShader(type);

		GLES20.glShaderSource(shader, shaderCode);
		GLES20.glCompileShader(shader);

		return shader;
	}
}

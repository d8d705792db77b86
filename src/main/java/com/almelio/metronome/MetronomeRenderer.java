/*
 * Draws the metronome on a GLES20 surface: a thin vertical bar as tall as the surface and a square
 * textured ball that moves up and down it once per beat period. setTiming is called from outside
 * the GL thread and stores the phase start, period, playing flag and bpm under the renderer's
 * lock; computePosition reads them under the same lock on each frame. onSurfaceCreated builds the
 * vertex, index and texture-coordinate buffers, loads both textures and links the shaders, and
 * onSurfaceChanged then sizes the geometry and matrices to the surface. Each onDrawFrame moves the
 * ball's four vertices to the computed height, then draws the bar and the ball.
 */
package com.almelio.metronome;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MetronomeRenderer implements GLSurfaceView.Renderer {

	/**
	 * The projection is multiplied by the view matrix into mvpMatrix in onSurfaceChanged. One unit
	 * maps to one pixel, with the origin at the bottom left.
	 */
	private final float[] projMatrix = new float[16];
	private final float[] viewMatrix = new float[16];
	private final float[] mvpMatrix = new float[16];
	public FloatBuffer vertexBuffer;
	public ShortBuffer indexBuffer;
	public FloatBuffer texCoordBuffer;
	int[] textures;

	Context context;
	/**
	 * Copied from the surface size in onSurfaceChanged; the geometry and the ball's travel are
	 * measured in these pixels.
	 */
	float viewWidth, viewHeight;

	float screenWidth = 1280f;
	float screenHeight = 768f;
	private final float scale = 1.0f;
	float angle = 0;
	/**
	 * Half the ball's side, set to one tenth of the surface width, so the ball is a square one
	 * fifth of the width across; a 1280-wide surface gives 128.
	 */
	float markerWidth;
	/**
	 * Frames that start before this time are skipped; after each frame that is drawn, it holds
	 * that frame's start time.
	 */
	long lastFrameTime;
	FrameStats stats;
	int program;
	public static float vertices[];
	public static short indices[];
	public static float texCoords[];
	/**
	 * phaseStart is a System.nanoTime instant at which a beat begins, and period is the beat
	 * length in the same nanosecond units. Both are guarded by the renderer's lock, together with
	 * playing and bpm.
	 */
	long phaseStart = 0;
	long period = 1000;
	boolean playing = false;
	short bpm = 120;
	/**
	 * Above this bpm the ball stops moving and only flashes at the centre around each beat.
	 */
	private short maxBounceBpm = 120;
	/**
	 * Set by computePosition and read by drawFrame on the same thread just afterwards.
	 */
	private boolean ballVisible = false;

	public MetronomeRenderer(Context context) {
		this.context = context;
		long now = System.nanoTime();
		// Starts 100 ms in the future, so onDrawFrame draws nothing until then unless resume
		// resets it.
		lastFrameTime = now + 100000000;
		stats = new FrameStats();
	}

	/**
	 * Draws with the program chosen in onSurfaceCreated, so the attribute and uniform names looked
	 * up here must match the textured shader sources there. Both quads share one vertex buffer and
	 * one index buffer; a quad is picked by setting the index buffer's position to its first
	 * index.
	 */
	private void drawFrame(float[] mvpMatrix) {
		// Clear color and depth buffers
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

		// get handle to vertex shader's vPosition member
		int mPositionHandle = GLES20.glGetAttribLocation(program, "vPosition");

		// Enable a handle to the triangle vertices
		GLES20.glEnableVertexAttribArray(mPositionHandle);

		// Three floats per vertex, tightly packed (stride 0), read from the start of vertexBuffer,
		// which onDrawFrame rewinds.
		GLES20.glVertexAttribPointer(mPositionHandle, 3, GLES20.GL_FLOAT,
				false, 0, vertexBuffer);

		int mTexCoordLoc = GLES20.glGetAttribLocation(program, "a_texCoord");
		GLES20.glEnableVertexAttribArray(mTexCoordLoc);

		// Two floats per vertex, in the same vertex order as vertexBuffer.
		GLES20.glVertexAttribPointer(mTexCoordLoc, 2, GLES20.GL_FLOAT, false,
				0, texCoordBuffer);

		int mtrxhandle = GLES20.glGetUniformLocation(program, "uMVPMatrix");
		GLES20.glUniformMatrix4fv(mtrxhandle, 1, false, mvpMatrix, 0);

		int mSamplerLoc = GLES20.glGetUniformLocation(program, "s_texture");

		// The line is skipped while playing faster than maxBounceBpm, which stays at 120.
		if (bpm > maxBounceBpm && playing) {
			// do nothing
		} else {
			// The second half of the index list, from index 6 of 12, holds the bar's two triangles
			// over vertices 4-7; they are textured with the bar bitmap on unit 1.
			GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[1]);
			indexBuffer.position(indices.length / 2);
			// Set the sampler texture unit to our second texture
			GLES20.glUniform1i(mSamplerLoc, 1);
			GLES20.glDrawElements(GLES20.GL_TRIANGLES, indices.length / 2,
					GLES20.GL_UNSIGNED_SHORT, indexBuffer);

		}

		// The ball is drawn after the bar so it covers it, and alpha blending lets the transparent
		// parts of the ball texture show the bar and background through. Blending stays enabled
		// afterwards.
		if (ballVisible) {
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

			GLES20.glEnable(GLES20.GL_BLEND);
			GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

			// Bind the texture to this unit.
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);

			// The first six indices are the ball's triangles over vertices 0-3.
			indexBuffer.position(0);
			// Set the sampler texture unit to our first texture
			GLES20.glUniform1i(mSamplerLoc, 0);
			GLES20.glDrawElements(GLES20.GL_TRIANGLES, indices.length / 2,
					GLES20.GL_UNSIGNED_SHORT, indexBuffer);

		}

		// Disable vertex array
		GLES20.glDisableVertexAttribArray(mPositionHandle);
		GLES20.glDisableVertexAttribArray(mTexCoordLoc);
	}

	/**
	 * Returns the height of the ball's bottom edge. While bouncing, f = 2 * (viewHeight - 2 *
	 * markerWidth) * delta / period grows over the whole period and is folded back past the top,
	 * which gives a triangle wave. With viewHeight 768 and markerWidth 128 the travel is 512: a
	 * quarter period gives 256, half a period gives the top at 512, and three quarters gives 768,
	 * folded to 1024 - 768 = 256.
	 */
	private float computePosition() {
		synchronized (this) {
			float amplitude = viewHeight;
			// Non-negative because setTiming moves phaseStart to a time no later than its own
			// call; the remainder gives the position within the current period.
			long delta = System.nanoTime() - phaseStart;
			delta = delta % period;
			float fOutput = 2000f
					* (amplitude - 2 * markerWidth)
					* delta
					/ period
					/ 1000;

			ballVisible = true;

			if (!playing || bpm > maxBounceBpm) {
				// Puts the ball's bottom at half height minus markerWidth, which centres the
				// square on the surface; with viewHeight 768 and markerWidth 128 it spans 256 to
				// 512.
				fOutput = (int) (viewHeight / 2 - markerWidth);

				// While playing above maxBounceBpm, the ball shows only in the first and last 10%
				// of each period, as a flash around each beat.
				if (playing && delta > period * 0.1 && delta < period * 0.9)
					ballVisible = false;
			} else {
				// Past the top of the travel the value is reflected, so the ball comes down in the
				// second half of the period and reaches 0 as the period ends.
				if (fOutput > viewHeight - 2 * markerWidth)
					fOutput = (viewHeight - 2 * markerWidth) * 2 - fOutput;
			}

			return fOutput;
		}
	}

	/**
	 * Rewrites all 24 floats of vertexBuffer in place for the current surface size, in the layout
	 * createBuffers set up: vertices 0-3 form the ball square at the foot of the centre line, and
	 * 4-7 form a bar two pixels wide and as tall as the surface. The absolute puts leave the
	 * buffer's position unchanged.
	 */
	private void fillVertices() {
		float[] vertices = { viewWidth / 2 - markerWidth, // 0, Top Left
				markerWidth * 2, 0,

				// Bottom Left
				viewWidth / 2 - markerWidth, 0, 0,

				// Bottom Right
				viewWidth / 2 + markerWidth, 0, 0,

				// Top Right
				viewWidth / 2 + markerWidth, markerWidth * 2, 0,

				// Top Left
				viewWidth / 2 - 1f, viewHeight, 0,

				// Bottom Left
				viewWidth / 2 - 1f, 0, 0,

				// Bottom Right
				viewWidth / 2 + 1f, 0, 0,

				// Top Right
				viewWidth / 2 + 1f, viewHeight, 0 };

		for (int i = 0; i < vertices.length; i++) {
			vertexBuffer.put(i, vertices[i]);
		}
	}

	public void pause() {
	}

	public class FrameStats {
		long startTime;
		int frameCount;
		long[] frameTimes = new long[240];

		public FrameStats() {
			startTime = System.nanoTime();
			frameCount = 0;
		}

	}

	/**
	 * Stores the new timing under the same lock that computePosition holds, so a frame never sees
	 * a phaseStart from one call with a period from another.
	 */
	public void setTiming(long phaseStart, long period, boolean playing,
			short bpm) {
		synchronized (this) {
			this.phaseStart = phaseStart;
			this.period = period;
			this.playing = playing;
			this.bpm = bpm;

			long currentTime = System.nanoTime();
			// A phase start in the future is moved back by whole periods until it is not after
			// now. This keeps the elapsed time in computePosition non-negative without shifting
			// the beat grid; a start 2.5 periods ahead ends half a period before now. The period
			// must be positive for the loop to end.
			while (this.phaseStart > currentTime) {
				this.phaseStart -= this.period;
			}
		}
	}

	/**
	 * Lets the next onDrawFrame draw at once instead of waiting out the start delay set in the
	 * constructor.
	 */
	public void resume() {
		long now = System.nanoTime();
		lastFrameTime = now;
	}

	/**
	 * Must run on the GL thread with a current context, as it does from onSurfaceCreated. It
	 * uploads the ball bitmap to textures[0] and the bar bitmap to textures[1], each with linear
	 * filtering and clamped edges.
	 */
	public void loadTextures() {
		// Two per vertex: the ball's vertices 0-3, then the line's vertices 4-7 in the same order.
		float texCoords[] = { 0f, 0f, 0f, 1f, 1f, 1f, 1f, 0, 0f, 0f, 0f, 1f, 1f, 1f, 1f, 0 };
		this.texCoords = texCoords;

		// Direct storage in native byte order, four bytes per float, because GLES20 reads vertex
		// data outside the Java heap.
		ByteBuffer byteBuf2 = ByteBuffer.allocateDirect(texCoords.length * 4);
		byteBuf2.order(ByteOrder.nativeOrder());
		texCoordBuffer = byteBuf2.asFloatBuffer();
		texCoordBuffer.put(texCoords);
		texCoordBuffer.position(0);

		textures = new int[2];

		// ------------------- Texture 0
		GLES20.glGenTextures(2, textures, 0);

		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.vs_ball);

		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);

		// Set filtering
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
				GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
				GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

		// Set wrapping mode
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,
				GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,
				GLES20.GL_CLAMP_TO_EDGE);

		// Load the bitmap into the bound texture.
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		// The pixels are now copied into the texture, so the bitmap's memory can be freed.
		bitmap.recycle();

		// Leaves no texture bound until drawFrame binds one.
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

		Bitmap bitmap2 = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.vs_bar);

		// ------------------- Texture 1
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[1]);

		// Set filtering
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
				GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
				GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

		// Set wrapping mode
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,
				GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,
				GLES20.GL_CLAMP_TO_EDGE);

		// Load the bitmap into the bound texture.
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap2, 0);
		bitmap2.recycle();

		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
	}

	/**
	 * Allocates the vertex and index buffers each time the surface is created. The positions use
	 * whatever viewWidth, viewHeight and markerWidth hold at that moment; onSurfaceChanged runs
	 * next and rewrites them through fillVertices.
	 */
	public void createBuffers() {
		vertices = new float[] { viewWidth / 2 - markerWidth, // 0, Top Left
				markerWidth * 2, 0,

				// Bottom Left
				viewWidth / 2 - markerWidth, 0, 0,

				// Bottom Right
				viewWidth / 2 + markerWidth, 0, 0,

				// Top Right
				viewWidth / 2 + markerWidth, markerWidth * 2, 0,

				// Top Left
				viewWidth / 2 - 1f, viewHeight, 0,

				// Bottom Left
				viewWidth / 2 - 1f, 0, 0,

				// Bottom Right
				viewWidth / 2 + 1f, 0, 0,

				// Top Right
				viewWidth / 2 + 1f, viewHeight, 0 };

		// Two triangles per quad, the ball first (0-1-2, 0-2-3) and then the bar (4-5-6, 4-6-7);
		// drawFrame draws each half by moving the buffer's position.
		indices = new short[] { 0, 1, 2, 0, 2, 3, 4, 5, 6, 4, 6, 7 };

		// The vertex buffer.
		ByteBuffer bb = ByteBuffer.allocateDirect(vertices.length * 4);
		bb.order(ByteOrder.nativeOrder());
		vertexBuffer = bb.asFloatBuffer();
		vertexBuffer.put(vertices);
		vertexBuffer.position(0);

		// initialize byte buffer for the draw list
		ByteBuffer dlb = ByteBuffer.allocateDirect(indices.length * 2);
		// Two bytes per short index, matching GL_UNSIGNED_SHORT in drawFrame.
		dlb.order(ByteOrder.nativeOrder());
		indexBuffer = dlb.asShortBuffer();
		indexBuffer.put(indices);
		indexBuffer.position(0);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		long currentTime = System.nanoTime();
		// Nothing is cleared or drawn until the constructor's start delay has passed; after that
		// the check holds on every frame.
		if (lastFrameTime <= currentTime) {
			// Calculate position
			float positionY = computePosition();

			// Vertex k's y is float 3k + 1. The top vertices 0 and 3 get positionY + 2 *
			// markerWidth and the bottom vertices 1 and 2 get positionY, so only the ball moves.
			vertexBuffer.put(1, positionY + markerWidth * 2);
			vertexBuffer.put(4, positionY);
			vertexBuffer.put(7, positionY);
			vertexBuffer.put(10, positionY + markerWidth * 2);
			vertexBuffer.position(0);

			drawFrame(mvpMatrix);

			lastFrameTime = currentTime;
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		screenWidth = width;
		screenHeight = height;

		viewWidth = screenWidth;
		viewHeight = screenHeight;

		markerWidth = viewWidth / 10f;

		// Needs vertexBuffer from createBuffers, which runs in onSurfaceCreated before this
		// callback.
		fillVertices();

		GLES20.glViewport(0, 0, (int) screenWidth, (int) screenHeight);

		for (int i = 0; i < 16; i++) {
			projMatrix[i] = 0.0f;
			viewMatrix[i] = 0.0f;
			mvpMatrix[i] = 0.0f;
		}

		// Maps x from 0 to the width and y from 0 to the height, with y growing upwards. With the
		// eye at z = 1 looking at the origin, the z = 0 geometry falls inside the 0 to 50 depth
		// range.
		Matrix.orthoM(projMatrix, 0, 0, screenWidth, 0, screenHeight, 0.0f,
				50.0f);
		Matrix.setLookAtM(viewMatrix, 0, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f, 0f);
		Matrix.multiplyMM(mvpMatrix, 0, projMatrix, 0, viewMatrix, 0);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		createBuffers();
		loadTextures();

		// Set the background frame color
		GLES20.glClearColor(86.0f / 255.0f, 83.0f / 255.0f, 83.0f / 255.0f,
				1.0f);

		// A solid-colour program is linked and stored in ShaderUtil.solidProgram; drawFrame draws
		// only with the textured program linked below.
		int vsOuter = ShaderUtil
				.compileShader(
						GLES20.GL_VERTEX_SHADER,

						"uniform     mat4         uMVPMatrix;"
								+ "attribute     vec4         vPosition;"
								+ "void main() {"
								+ "  gl_Position = uMVPMatrix * vPosition;"
								+ "}");

		int fsOuter = ShaderUtil
				.compileShader(
						GLES20.GL_FRAGMENT_SHADER,

						"precision mediump float;"
								+ "void main() {"
								+ "  gl_FragColor = vec4(0.5,0,0,1);"
								+ "}");

		ShaderUtil.solidProgram = GLES20.glCreateProgram();
		GLES20.glAttachShader(ShaderUtil.solidProgram, vsOuter);
		GLES20.glAttachShader(ShaderUtil.solidProgram, fsOuter);
		GLES20.glLinkProgram(ShaderUtil.solidProgram);

		// Its attribute and uniform names are the ones drawFrame looks up.
		int vShader = ShaderUtil.compileShader(GLES20.GL_VERTEX_SHADER,
				"uniform   mat4   uMVPMatrix;"
						+ "attribute vec4   vPosition;"
						+ "attribute vec2   a_texCoord;"
						+ "varying   vec2   v_texCoord;"
						+ "void main() {"
						+ "  gl_Position = uMVPMatrix * vPosition;"
						+ "  v_texCoord = a_texCoord;" + "}");

		int fShader = ShaderUtil.compileShader(GLES20.GL_FRAGMENT_SHADER,

		"precision mediump   float;" + "varying   vec2      v_texCoord;"
				+ "uniform   sampler2D s_texture;" + "void main() {"
				+ "  gl_FragColor = texture2D( s_texture, v_texCoord );" + "}");

		ShaderUtil.textureProgram = GLES20.glCreateProgram();
		GLES20.glAttachShader(ShaderUtil.textureProgram, vShader);
		GLES20.glAttachShader(ShaderUtil.textureProgram, fShader);
		GLES20.glLinkProgram(ShaderUtil.textureProgram);

		program = ShaderUtil.textureProgram;
		// Stays current for every later frame, since drawFrame never switches programs.
		GLES20.glUseProgram(program);
	}
}

/*
 * Covers the screens other than playback: the plus panel that tglAC44 opens, the ball animation,
 * the About page, and leaving with Back. Key presses send a down and an up event. Images are
 * checked by the drawable resource that Robolectric records for each ImageView.
 */
package com.almelio.metronome;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	static void press(MainActivity a, int keyCode) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	static int image(View screen, int id) {
		return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void plusPanelCyclesSignatureAndAccentAndBackCarriesTheStateOver() {
		MainActivity a = App.start();
		View main = App.screen(a);
		App.click(a, R.id.tglSP24);
		App.click(a, R.id.tglTS14);
		App.click(a, R.id.tglAC44);
		// tglAC44 has swapped the flipper to the plus panel, which starts from the main screen's
		// pack and signature.
		View plus = App.screen(a);
		assertNotSame(main, plus);
		assertTrue(App.checked(plus, R.id.tglSP24));
		assertEquals(R.drawable.nts1444_2, image(plus, R.id.imgTS1444));
		for (int i = 0; i < 3; i++)
			App.click(a, R.id.tglTS24);
		assertEquals(R.drawable.nts1444_5, image(plus, R.id.imgTS1444));
		App.click(a, R.id.tglAC34);
		assertEquals(R.drawable.nac2414_4, image(plus, R.id.imgAC2414));
		// Back returns to the main screen, whose toggles now show the choices made on the panel.
		press(a, KeyEvent.KEYCODE_BACK);
		assertSame(main, App.screen(a));
		assertTrue(App.checked(main, R.id.tglSP24) && App.checked(main, R.id.tglTS34)
				&& App.checked(main, R.id.tglAC24));

		App.click(a, R.id.tglAC44);
		App.click(a, R.id.tglTS24);
		App.click(a, R.id.tglAC44);
		assertEquals(R.drawable.nac2414_2, image(App.screen(a), R.id.imgAC2414));
		press(a, KeyEvent.KEYCODE_BACK);
		assertTrue(App.checked(main, R.id.tglTS44) && App.checked(main, R.id.tglAC14));
	}

	/**
	 * Draws 15 frames 20 ms apart, idling the main looper before each one so posted tick times
	 * reach the renderer. It collects the distinct values at index 4 of the vertex buffer, taken
	 * here as the ball's height.
	 */
	static Set<Float> ballHeights(MetronomeRenderer r) throws Exception {
		Set<Float> heights = new HashSet<>();
		for (int i = 0; i < 15; i++) {
			App.idle();
			r.onDrawFrame(null);
			heights.add(r.vertexBuffer.get(4));
			Thread.sleep(20);
		}
		return heights;
	}

	@Test
	public void animationBouncesTheBallWithTheTicksAndFlashesAbove120() throws Exception {
		MainActivity a = App.start();
		View main = App.screen(a);
		App.click(a, R.id.tglRun);
		App.waitFor(() -> CapturingAudioTrack.writes.size() > 0);
		App.click(a, R.id.tglVE);
		MetronomeRenderer r = App.field(App.screen(a), "renderer");
		// The surface callbacks are called by hand, with null GL arguments and a 1280 by 768 size,
		// so the renderer is set up before its buffers are checked and frames are drawn.
		r.onSurfaceCreated(null, null);
		r.onSurfaceChanged(null, 1280, 768);
		// Both quads, the ball's and the line's, have two texture coordinates per vertex.
		assertEquals(r.vertexBuffer.capacity() / 3 * 2, r.texCoordBuffer.capacity());
		int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		// The animation screen keeps the screen on; clicking it returns to the main screen and
		// clears the flag.
		assertNotEquals(0, a.getWindow().getAttributes().flags & keepOn);
		// More than five distinct heights in 15 frames means the ball is moving.
		assertTrue(ballHeights(r).size() > 5);
		App.screen(a).performClick();
		assertSame(main, App.screen(a));
		assertEquals(0, a.getWindow().getAttributes().flags & keepOn);

		// 6/8 at 120 ticks 240 times a minute: the ball stays put and flashes on the beats.
		App.click(a, R.id.tglAC44);
		App.click(a, R.id.tglTS24);
		App.click(a, R.id.tglTS24);
		App.waitFor(() -> r.bpm == 240);
		// Here every frame puts the ball at the same height, 256.
		assertEquals(Set.of(256f), ballHeights(r));
		App.click(a, R.id.tglRun);
	}

	@Test
	public void aboutOpensFromButtonOrMenuKeyItsImageOpensThePageAndATouchClosesIt() {
		MainActivity a = App.start();
		a.findViewById(R.id.imageButton1).performClick();
		Intent intent = shadowOf(a).getNextStartedActivity();
		// The About button and the menu key both start the About activity.
		assertEquals(About.class.getName(), intent.getComponent().getClassName());
		press(a, KeyEvent.KEYCODE_MENU);
		assertEquals(About.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		About about = Robolectric.buildActivity(About.class, intent).setup().get();
		about.findViewById(R.id.imageView1).performClick();
		Intent page = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		// About's image opens the page address held in its facebookUrl field, with ACTION_VIEW.
		assertEquals(about.facebookUrl, page.getDataString());
		about.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 400, 0));
		assertTrue(about.isFinishing());
	}

	@Test
	public void backShowsAHintFirstAndLeavesOnASecondPress() {
		MainActivity a = App.start();
		press(a, KeyEvent.KEYCODE_BACK);
		// The first Back only shows the tapagain hint; the second finishes the activity.
		assertEquals(a.getString(R.string.tapagain), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		press(a, KeyEvent.KEYCODE_BACK);
		assertTrue(a.isFinishing());
	}
}

/*
 * Checks how MainActivity handles audio focus and the volume keys. It calls the focus listener the
 * activity registered directly, to play the system's part. Robolectric's ShadowAudioManager
 * records each focus request and abandon, so the tests can see which request is live.
 */
package com.almelio.metronome;

import static android.media.AudioManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.view.KeyEvent;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioManager;

@RunWith(RobolectricTestRunner.class)
public class AudioFocusTest {
	@Test
	public void playbackHoldsFocusLossStopsItDuckLowersAndGainRestores() throws Exception {
		MainActivity a = App.start();
		AudioManager am = a.getSystemService(AudioManager.class);
		ShadowAudioManager focus = shadowOf(am);
		ShadowAudioManager.AudioFocusRequest atStart = focus.getLastAudioFocusRequest();
		OnAudioFocusChangeListener listener = atStart.listener;
		ToggleButton run = a.findViewById(R.id.tglRun);

		// Starting and stopping once must abandon focus with the same listener that the start-up
		// request registered.
		App.play(a, 1);
		assertSame(listener, focus.getLastAbandonedAudioFocusListener());
		run.performClick();
		App.waitFor(() -> CapturingAudioTrack.writes.size() > 0);
		// Starting again makes a new request rather than keeping the first one.
		assertNotSame(atStart, focus.getLastAudioFocusRequest());

		int level = am.getStreamVolume(STREAM_MUSIC);
		listener.onAudioFocusChange(AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
		// Ducking drops the stream to 1, whatever the level was.
		assertEquals(1, am.getStreamVolume(STREAM_MUSIC));
		listener.onAudioFocusChange(AUDIOFOCUS_GAIN);
		assertEquals(level, am.getStreamVolume(STREAM_MUSIC));

		listener.onAudioFocusChange(AUDIOFOCUS_LOSS);
		assertFalse(run.isChecked());
		App.assertWritingStopped();
	}

	@Test
	public void volumeKeysChangeTheMusicStreamAndTheLevelIsRemembered() {
		MainActivity a = App.start();
		AudioManager am = a.getSystemService(AudioManager.class);
		int level = am.getStreamVolume(STREAM_MUSIC);
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(level + 1, am.getStreamVolume(STREAM_MUSIC));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		// Traced from 5: up gives 6, and two downs give 4, which is level - 1.
		assertEquals(level - 1, am.getStreamVolume(STREAM_MUSIC));

		OnAudioFocusChangeListener listener = shadowOf(am).getLastAudioFocusRequest().listener;
		listener.onAudioFocusChange(AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
		listener.onAudioFocusChange(AUDIOFOCUS_GAIN);
		// After a duck, gain restores the level the keys set, 4, not the starting 5.
		assertEquals(level - 1, am.getStreamVolume(STREAM_MUSIC));
	}
}

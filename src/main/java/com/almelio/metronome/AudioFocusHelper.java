package com.almelio.metronome;

import android.media.AudioManager;

/**
 * audioManager must be set before requestFocus or abandonFocus. Focus changes are ignored while
 * listener is null.
 */
public class AudioFocusHelper implements
		AudioManager.OnAudioFocusChangeListener {
	AudioManager audioManager;
	PlaybackListener listener;

	public boolean requestFocus() {
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.requestAudioFocus(this,
				AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
	}

	public boolean abandonFocus() {
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this);
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		if (this.listener != null) {
			switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:
				// resume playback
				this.listener.onTick();
				break;

			// Permanent and transient loss both pass false, and only the duck case passes true.
			// Other codes are ignored.
			case AudioManager.AUDIOFOCUS_LOSS:
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				// Lost focus: stop playback
				this.listener.onPlayingChanged(false);
				break;

			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				// Lost focus for a short time, but it's ok to keep playing
				// at an attenuated level
				this.listener.onPlayingChanged(true);
				break;
			}
		}
	}
}

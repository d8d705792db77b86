package com.almelio.metronome;

/**
 * Listener for metronome playback events.
 */
public interface PlaybackListener
{

    /**
     * Method executed on every metronome tick.
     */
    void onTick();

    /**
     * Method executed on a change in playback status.
     */
    void onPlayingChanged(boolean isPlaying);

}

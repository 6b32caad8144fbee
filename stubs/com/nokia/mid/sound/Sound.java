/*
 * Stand-in for the Nokia UI API's tone player, which no package registry serves. It keeps the
 * state that play, stop and release give a sound, as Engine reads it, and makes no sound.
 */
package com.nokia.mid.sound;

public class Sound {

    public static final int SOUND_PLAYING = 0;
    public static final int SOUND_STOPPED = 1;
    public static final int SOUND_UNINITIALIZED = 3;

    private int state;

    /** A tone of freq Hz lasting duration ms. */
    public Sound(int freq, long duration) {
        // freq and duration are ignored here, whereas the Nokia class plays a tone built from
        // them.
        state = SOUND_STOPPED;
    }

    /** loop 0 repeats until stop(). A released sound plays no more. */
    public void play(int loop) {
        if (state != SOUND_UNINITIALIZED) state = SOUND_PLAYING;
    }

    public void stop() {
        if (state == SOUND_PLAYING) state = SOUND_STOPPED;
    }

    public void release() {
        state = SOUND_UNINITIALIZED;
    }

    public int getState() {
        return state;
    }
}

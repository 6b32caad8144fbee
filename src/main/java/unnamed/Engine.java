/*
 * Holds the global difficulty and a lazily made singleton that owns one tone. start makes and
 * plays the tone, stop halts it, and release frees it so that the next start builds a fresh one.
 */
package unnamed;

import com.nokia.mid.sound.Sound;

/**
 * The battle's engine drone and the difficulty chosen on the options screen.
 */
public final class Engine {

    // 0 easy, 1 normal, 2 hard: units' lives and the damage of their shots grow with it.
    public static byte difficulty = 0;

    private static Engine engine;
    private Sound drone;

    public static Engine instance() {
        if (engine == null) engine = new Engine();
        return engine;
    }

    /**
     * Called every battle tick, so it only starts the drone when it is not playing.
     */
    public void start() {
        // Built on demand, since release sets it back to null.
        if (drone == null) drone = new Sound(110, 1000L);
        if (drone.getState() != Sound.SOUND_PLAYING) drone.play(0);
    }

    public void stop() {
        if (drone != null) drone.stop();
    }

    /**
     * Frees the drone when the battle is left; the next start makes it again.
     */
    public void release() {
        if (drone != null) drone.release();
        drone = null;
    }
}

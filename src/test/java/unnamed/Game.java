package unnamed;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator with no window, as the README's tests do, and presses its keys
 * as the emulator would. Each test class runs in a JVM of its own, so the game starts once there.
 */
final class Game {

    // MicroEmulator's key codes: soft keys, and the arrows that map to game actions.
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;

    /** Starts the game and waits until the menu's title has slid in. */
    static void startToMenu() {
        Headless.main(new String[] {"--appclassloader", "system", "nokia60_cn_midp10.GameMIDlet"});
        waitFor("the menu", () -> GameCanvas.screenId == 1 && ((MenuScreen) screen("menuScreen")).titleX == 28);
    }

    /** One of the screens that GameCanvas keeps, such as "battleScreen". */
    static Object screen(String field) {
        try {
            Field screen = GameCanvas.class.getDeclaredField(field);
            screen.setAccessible(true);
            return screen.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("waited for " + what, System.currentTimeMillis() < end);
            GameAssets.delay(20);
        }
    }

    /** Presses and releases a key, then waits until the game has taken it. */
    static void press(int key) {
        waitFor("the last key to be taken", () -> GameAssets.keyCode == 100);
        GameCanvas.instance.keyPressed(key);
        GameCanvas.instance.keyReleased(key);
        waitFor("the key to be taken", () -> GameAssets.keyCode == 100);
    }
}

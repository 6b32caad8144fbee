/*
 * Boots the MIDlet in a windowless emulator and walks the menus with real key events. It then
 * stops the game thread's ticking by setting GameCanvas.screenId to -1, so tests call tick and
 * render themselves. Keys go through GameCanvas.keyPressed and keyReleased and reach the same
 * keyCode slot that screens empty back to 100. The remaining helpers seed rounds and units
 * directly in the battle's fields.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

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
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;

    /**
     * The graphics of an off-screen 176 x 208 image, so render can draw without a display.
     */
    private static Graphics graphics;

    /** Starts the game and waits until the menu's title has slid in. */
    static void startToMenu() {
        Headless.main(new String[] {"--appclassloader", "system", "nokia60_cn_midp10.GameMIDlet"});
        waitFor("the menu", () -> GameCanvas.screenId == 1 && ((MenuScreen) screen("menuScreen")).titleX == 28);
    }

    /** One of the screens that GameCanvas keeps, such as "battleScreen". */
    static Object screen(String field) {
        try {
            // The screens sit in private static fields, so they are read by reflection; a missing
            // field fails the test.
            Field screen = GameCanvas.class.getDeclaredField(field);
            screen.setAccessible(true);
            return screen.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void waitFor(String what, BooleanSupplier condition) {
        // Polls every 20 ms for up to 20 seconds, then fails, naming what it waited for.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("waited for " + what, System.currentTimeMillis() < end);
            GameAssets.delay(20);
        }
    }

    /** Presses and releases a key, then waits until the game thread has taken it. */
    static void press(int key) {
        // Waiting first keeps this press from overwriting a key the game has not yet taken.
        waitFor("the last key to be taken", () -> GameAssets.keyCode == 100);
        GameCanvas.instance.keyPressed(key);
        GameCanvas.instance.keyReleased(key);
        // The game thread marks a key taken by resetting keyCode to 100.
        waitFor("the key to be taken", () -> GameAssets.keyCode == 100);
    }

    /** Presses RIGHT on the menu until the option at index is selected. */
    static void menuTo(int index) {
        while (MenuScreen.selected != index) press(RIGHT);
    }

    /**
     * Starts the game, opens PLAY and confirms mode 0, then takes the ticks from the game thread
     * (screen -1 ticks nothing), so that the test ticks the battle itself.
     */
    static GameplayScreen battle() {
        startToMenu();
        press(FIRE);
        waitFor("the select screen", () -> GameCanvas.screenId == 7);
        press(FIRE);
        waitFor("the battle", () -> GameCanvas.screenId == 6);
        graphics = Image.createImage(176, 208).getGraphics();
        freeze();
        return (GameplayScreen) screen("battleScreen");
    }

    static void freeze() {
        GameCanvas.screenId = -1;
        // The sleep gives a tick already under way on the game thread time to finish before the
        // test touches the battle.
        GameAssets.delay(200);
    }

    /** Ticks and paints the battle as the game thread does. */
    static void tick(GameplayScreen battle, int ticks) {
        for (int i = 0; i < ticks; i++) {
            battle.tick();
            battle.render(graphics);
        }
    }

    /** A key pressed and released before the battle's next tick. */
    static void key(GameplayScreen battle, int key) {
        // Both events come before the tick, so an action triggered by release, such as a shot,
        // happens on that tick.
        GameCanvas.instance.keyPressed(key);
        GameCanvas.instance.keyReleased(key);
        tick(battle, 1);
    }

    /** Ticks until the condition holds, at most 400 ticks. */
    static void tickUntil(GameplayScreen battle, String what, BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) tick(battle, 1);
        assertTrue("ticked until " + what, condition.getAsBoolean());
    }

    /** A fresh mode-0 round in play with no units; place() adds them. */
    static void emptyRound(GameplayScreen battle) {
        PlayMode.current = 0;
        battle.reset();
        // reset built a random mode-0 round. Setting unitCount to 0 before prepareRound runs again
        // clears occupancy and slots without placing anyone.
        battle.unitCount = 0;
        battle.prepareRound();
        // Skips the title overlay, so the round is in play at once.
        battle.phase = 1;
    }

    /** Puts a unit with one life, facing the player, in the centre of a cell. */
    static void place(GameplayScreen battle, int unit, int col, int row, int state) {
        battle.unitCount = Math.max(battle.unitCount, unit + 1);
        // Keeps loadLevel's rule that the counter starts at the number of units.
        battle.timer = battle.unitCount;
        // Uses the same cell-centre rule as prepareRound, so col 10 gives 84 << 10.
        battle.unitX[unit] = col * 8 + 4 << 10;
        battle.unitY[unit] = row * 8 + 4 << 10;
        battle.occupancy[row][col] = (byte) unit;
        battle.unitState[unit] = (byte) state;
        battle.unitLife[unit] = 1;
        battle.spawnTimer[unit] = -1;
        battle.facing[unit] = 0;
    }
}

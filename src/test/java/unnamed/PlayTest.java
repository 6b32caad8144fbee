/*
 * Plays from the menu into a battle. play opens the select screen, screen 7, and confirm presses
 * '5' to start the battle, screen 6, returning the battleScreen object. fromTheMenu runs before
 * each test and quits a battle with LEFT_SOFT, so every test starts at menu screen 1. The tests
 * check that the chosen mode sets Stage.mode, levelIndex and PlayMode.current. They also check
 * that resuming keeps the same battle object and unit positions, while a new PLAY restarts it.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class PlayTest {

    @BeforeClass
    public static void start() {
        Game.startToMenu();
    }

    @Before
    public void fromTheMenu() {
        if (GameCanvas.screenId == 6) Game.press(Game.LEFT_SOFT);
        Game.waitFor("the menu", () -> GameCanvas.screenId == 1);
    }

    /** PLAY (its index in the menu shown) and the select screen. */
    private static void play() {
        // Once extendedMode is set, RESUME holds index 0 and PLAY moves to 1.
        Game.menuTo(GameAssets.extendedMode ? 1 : 0);
        Game.press(Game.FIRE);
        Game.waitFor("the select screen", () -> GameCanvas.screenId == 7);
    }

    private static GameplayScreen confirm() {
        Game.press('5');
        Game.waitFor("the battle", () -> GameCanvas.screenId == 6);
        return (GameplayScreen) Game.screen("battleScreen");
    }

    @Test
    public void selectAndConfirmStartsTheChosenMode() {
        play();
        Game.press(Game.RIGHT_SOFT);
        Game.waitFor("the menu", () -> GameCanvas.screenId == 1);
        play();
        // As if mode 1 had been reached: the select screen offers modes 0 and 1.
        PlayMode.max = 1;
        Game.press(Game.RIGHT);
        Game.press(Game.RIGHT);
        GameplayScreen battle = confirm();
        assertEquals(0, battle.phase);
        assertEquals(1, Stage.mode);
        assertEquals(2, battle.levelIndex);
        assertEquals(1, PlayMode.current);
    }

    @Test
    public void quitAndResumeReturnToTheSameBattle() {
        play();
        GameplayScreen battle = confirm();
        // The second '5' takes phase 0 to 1 (play). Quitting then leaves extendedMode set, and
        // that is what adds RESUME.
        Game.press('5');
        Game.waitFor("play", () -> battle.phase == 1);
        Game.press(Game.LEFT_SOFT);
        Game.waitFor("the menu", () -> GameCanvas.screenId == 1);
        assertTrue(GameAssets.extendedMode);
        // A copy, so later movement of the units cannot change the baseline.
        int[] unitX = battle.unitX.clone();

        Game.menuTo(0); // RESUME
        Game.press(Game.FIRE);
        Game.waitFor("the battle", () -> GameCanvas.screenId == 6);
        assertSame(battle, Game.screen("battleScreen"));
        assertEquals(0, battle.phase);
        assertArrayEquals(unitX, battle.unitX);

        Game.press(Game.LEFT_SOFT);
        Game.waitFor("the menu", () -> GameCanvas.screenId == 1);
        play();
        confirm();
        // A fresh PLAY puts the same object back to phase 0, with unit positions that differ from
        // before.
        assertEquals(0, battle.phase);
        assertFalse(Arrays.equals(unitX, battle.unitX));
    }
}

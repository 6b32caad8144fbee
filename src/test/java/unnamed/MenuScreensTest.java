/*
 * Drives the menu with key presses to open the help, options and about screens and come back,
 * checking screen ids, the difficulty and that the menu image is reloaded. start reaches the menu
 * once for the class; each test opens a screen with open and must end with back, so the next test
 * again begins at the menu, screen 1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuScreensTest {

    @BeforeClass
    public static void start() {
        Game.startToMenu();
    }

    /** Opens the menu's option at index and waits for its screen. */
    private static void open(int index, int screenId) {
        Game.menuTo(index);
        Game.press(Game.FIRE);
        Game.waitFor("screen " + screenId, () -> GameCanvas.screenId == screenId);
    }

    /**
     * Leaving with RIGHT_SOFT must bring back screen 1 and a menu image 38 pixels wide.
     */
    private static void back() {
        Game.press(Game.RIGHT_SOFT);
        Game.waitFor("the menu", () -> GameCanvas.screenId == 1);
        // Its images are loaded again, not the 1 x 1 "n" left by unloading.
        assertEquals(38, GameAssets.menuImage.getWidth());
    }

    @Test
    public void helpOpensAndLeadsBack() {
        open(1, 2);
        back();
    }

    @Test
    public void optionsChoosesTheDifficultyWithinItsLevels() {
        open(2, 4);
        // LEFT from the lowest level leaves 0; RIGHT, '6' and RIGHT then end at 2. Reopening shows
        // the value outlives the screen, and '4' steps it down to 1.
        Game.press(Game.LEFT);
        assertEquals(0, Engine.difficulty);
        Game.press(Game.RIGHT);
        Game.press('6');
        Game.press(Game.RIGHT);
        assertEquals(2, Engine.difficulty);
        back();
        open(2, 4);
        assertEquals(2, Engine.difficulty);
        Game.press('4');
        assertEquals(1, Engine.difficulty);
        back();
    }

    @Test
    public void aboutShowsAndLeavesTheDifficulty() {
        // Kept so the test can show that RIGHT on screen 5 changes nothing.
        byte difficulty = Engine.difficulty;
        open(3, 5);
        Game.press(Game.RIGHT);
        assertEquals(difficulty, Engine.difficulty);
        back();
    }
}

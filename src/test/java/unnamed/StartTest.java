/*
 * Runs the game from launch through the intro to the menu, moves the selection from PLAY back to
 * EXIT and fires it. It then waits until the emulator's current MIDlet is no longer a GameMIDlet.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

import nokia60_cn_midp10.GameMIDlet;

public class StartTest {

    @Test
    public void introReachesTheMenuAndExitEndsTheGame() {
        Game.startToMenu();
        assertEquals(0, MenuScreen.selected);
        // PLAY, HELP, OPTIONS, ABOUT, EXIT: LEFT wraps from PLAY to EXIT.
        Game.press(Game.LEFT);
        assertEquals(4, MenuScreen.selected);
        Game.press(Game.FIRE);
        // The emulator's own launcher takes over from the ended MIDlet.
        Game.waitFor("the game to end", () -> !(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet));
    }
}

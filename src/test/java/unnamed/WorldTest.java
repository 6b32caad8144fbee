/*
 * Checks the battle world on BattleFixture's shared battle. Game.place puts a unit in the world
 * (the last argument is walker 0 or runner 1, as the comments show), and Game.tick runs frames
 * without the canvas. The tests cover depth ordering on screen, a unit that blocks shots in the
 * line of fire, and the loss screen, phase 3, when energy runs out.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WorldTest extends BattleFixture {

    /** The slot drawGrid reaches the unit at, counted in drawing order. */
    private static int drawOrder(int unit) {
        // Scans slots as 10 rows of 35, indices 0 to 349, so a larger result means drawn later; -1
        // if the unit sits in no slot.
        for (int i = 0; i < 350; i++) {
            if (battle.slots[i / 35][i % 35] == unit) return i;
        }
        return -1;
    }

    @Test
    public void aNearerUnitIsLowerLargerAndDrawnLater() {
        // Walkers neither move nor fire; the player stands in row 59.
        Game.place(battle, 0, 10, 54, 0);
        Game.place(battle, 1, 10, 30, 0);
        Game.tick(battle, 1);
        assertTrue(battle.visible[0] && battle.visible[1]);
        assertTrue(battle.screenY[0] > battle.screenY[1]);
        assertTrue(battle.spriteHeight(0, battle.unitLayer[0]) > battle.spriteHeight(1, battle.unitLayer[1]));
        assertTrue(drawOrder(0) > drawOrder(1));
    }

    @Test
    public void aUnitInTheLineOfFireBlocksTheShot() {
        Engine.difficulty = 2;
        Game.place(battle, 0, 10, 50, 1); // runner 72 units ahead
        Game.place(battle, 1, 10, 54, 0); // walker 40 units ahead, between it and the player
        // After 300 ticks with the walker in the way, energy must still be at its starting 30.
        Game.tick(battle, 300);
        assertEquals(30, GameAssets.energy);

        // Life -1 removes the walker from the line, so the runner's next shot lands: 30 - 1 * (2 +
        // 1) = 27.
        battle.unitLife[1] = -1;
        Game.tickUntil(battle, "a hit", () -> GameAssets.energy < 30);
        // damage 1 in mode 0, times difficulty + 1
        assertEquals(27, GameAssets.energy);
    }

    @Test
    public void noEnergyLeftShowsTheLossScreenAndLeadsToTheMenu() {
        Game.place(battle, 0, 10, 50, 1);
        GameAssets.energy = 1;
        Game.tickUntil(battle, "the loss screen", () -> battle.phase == 3);
        assertEquals(0, GameAssets.energy);
        // LEFT_SOFT on the loss screen reaches menu screen 1 at once, with no waiting.
        Game.key(battle, Game.LEFT_SOFT);
        assertEquals(1, GameCanvas.screenId);
    }
}

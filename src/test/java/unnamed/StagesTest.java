/*
 * Walks the sequence of stages on BattleFixture's shared battle, driving it with Game.key and
 * Game.tickUntil rather than the canvas. clearRound sets PlayMode.current, resets and starts the
 * battle, then empties it of units with the timer at 0 so the round clears to phase 2. The tests
 * check that '5' on that overlay leads to the next mode's battle and raises PlayMode.max. They
 * also check that the last pages of mode 2 lead to the cutscene or straight to the story,
 * depending on energy.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StagesTest extends BattleFixture {

    /** Starts a battle of the mode and clears its round at once. */
    private static void clearRound(int mode) {
        PlayMode.current = (byte) mode;
        battle.reset();
        Game.key(battle, '5');
        battle.unitCount = 0;
        battle.timer = 0;
        Game.tickUntil(battle, "the cleared overlay", () -> battle.phase == 2);
        // On the cleared overlay the index is one past the battle's: mode 2 gives 5, where the
        // battle had 4.
        assertEquals(mode * 2 + 1, battle.levelIndex);
    }

    @Test
    public void aClearedStageLeadsToTheNextModesBattle() {
        clearRound(0);
        Game.key(battle, '5');
        // Phase 4 is the page after the overlay; ticking alone carries it into mode 1's battle at
        // levelIndex 2.
        assertEquals(4, battle.phase);
        Game.tickUntil(battle, "mode 1's battle", () -> Stage.mode == 1);
        assertEquals(0, battle.phase);
        assertEquals(2, battle.levelIndex);
        assertEquals(1, PlayMode.max);

        battle.unitCount = 0;
        battle.timer = 0;
        Game.key(battle, '5');
        Game.tickUntil(battle, "the cleared overlay", () -> battle.phase == 2);
        Game.key(battle, '5');
        Game.tickUntil(battle, "mode 2's battle", () -> Stage.mode == 2);
        assertEquals(4, battle.levelIndex);
        assertEquals(2, PlayMode.max);
    }

    /** Clears mode 2 with this much energy and turns the three pages of level 7. */
    private static void turnTheLastPages(int energy) {
        clearRound(2);
        // Energy is set before the press that leaves the overlay, and that press already reads
        // levelIndex 7.
        GameAssets.energy = energy;
        Game.key(battle, '5');
        assertEquals(7, battle.levelIndex);
        Game.key(battle, '5');
        Game.key(battle, '5');
        assertEquals(4, battle.phase);
        Game.key(battle, '5');
    }

    @Test
    public void theLastPageLeadsToTheCutsceneWithEnergyAboveFiveAndToTheStoryWithout() {
        turnTheLastPages(6);
        // Energy 6 gives phase 5 with levelIndex 6. The overlay's '5' leads on to the story, then
        // to the menu with PlayMode.current back at 0.
        assertEquals(5, battle.phase);
        assertEquals(6, battle.levelIndex);
        Game.tickUntil(battle, "the cutscene's overlay", () -> battle.creditsPhase == 3);
        Game.key(battle, '5');
        Game.tickUntil(battle, "the story", () -> battle.phase == 6);
        Game.tickUntil(battle, "the menu", () -> GameCanvas.screenId == 1);
        assertEquals(0, PlayMode.current);

        Game.freeze();
        // The second run starts over from clearRound. Energy 5 skips the cutscene and lands on the
        // story, phase 6.
        turnTheLastPages(5);
        assertEquals(6, battle.phase);
    }
}

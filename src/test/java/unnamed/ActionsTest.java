/*
 * Tests the player's actions on a live battle. Each test places units with Game.place and ticks
 * the battle by hand, then checks the crosshair bounds, the pause key, a shot on release, the bomb
 * and the round ending on the last kill.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ActionsTest extends BattleFixture {

    private static void aimAt(int unit) {
        // screenY is the top of the box, so four pixels lower lies inside the box fire tests for a
        // state-0 unit in mode 0.
        battle.crossX = battle.screenX[unit];
        battle.crossY = battle.screenY[unit] + 4;
    }

    @Test
    public void theCrosshairStopsAtTheScreensEdges() {
        // Forty six-pixel steps cover more than the whole screen, so both clamps are reached.
        for (int i = 0; i < 40; i++) {
            Game.key(battle, Game.UP);
            Game.key(battle, '3');
        }
        assertEquals(0, battle.crossY);
        assertEquals(175, battle.crossX);
    }

    @Test
    public void fivePausesEvenWhenHeldAndFivePlaysOn() {
        // Held across two ticks, the pause press is taken once and leaves the round paused.
        GameCanvas.instance.keyPressed('5');
        Game.tick(battle, 2);
        assertEquals(0, battle.phase);
        GameCanvas.instance.keyReleased('5');
        Game.key(battle, '5');
        assertEquals(1, battle.phase);
    }

    @Test
    public void aShotOnReleaseHitsTheUnitUnderTheCrosshairOnly() {
        Game.place(battle, 0, 10, 54, 0);
        battle.unitLife[0] = 2;
        // One tick projects the unit, so screenX and screenY hold its box before aiming.
        Game.tick(battle, 1);

        battle.crossX = 20; // empty ground
        Game.key(battle, '4');
        assertEquals(2, battle.unitLife[0]);

        aimAt(0);
        GameCanvas.instance.keyPressed('4');
        Game.tick(battle, 2);
        assertEquals("no shot while held", 2, battle.unitLife[0]);
        GameCanvas.instance.keyReleased('4');
        battle.tick();
        assertEquals(1, battle.unitLife[0]);
        assertTrue("it blinks", battle.skipDraw[0]);

        // The test expects this tick to take the second life, with spawnTimer already lowered from
        // 6 to 5.
        Game.key(battle, Game.LEFT);
        assertEquals(-1, battle.unitLife[0]);
        assertEquals(5, battle.spawnTimer[0]);
    }

    @Test
    public void theBombSpendsAmmoAndKillsTheVisibleUnits() {
        Game.place(battle, 0, 10, 54, 0);
        Game.place(battle, 1, 12, 40, 0);
        Game.place(battle, 2, 0, 54, 0); // off the screen's left edge
        Game.key(battle, '#');
        assertFalse(battle.visible[2]);
        assertEquals(2, battle.ammo);
        // The test expects the bomb to act only on landing: five ticks leave lives alone, and the
        // sixth kills every visible target.
        Game.tick(battle, 5);
        assertEquals(1, battle.unitLife[0]);
        Game.tick(battle, 1);
        assertEquals(-1, battle.unitLife[0]);
        assertEquals(-1, battle.unitLife[1]);
        assertEquals(1, battle.unitLife[2]);

        // With no ammo left, the bomb key starts no fall, so bombTimer stays at its idle -1.
        battle.ammo = 0;
        Game.tick(battle, 2);
        Game.key(battle, '#');
        assertEquals(-1, battle.bombTimer);
    }

    @Test
    public void theLastKillEndsTheRound() {
        Game.place(battle, 0, 10, 54, 0);
        Game.place(battle, 1, 12, 50, 0);
        Game.tick(battle, 1);
        aimAt(0);
        Game.key(battle, '4');
        aimAt(1);
        Game.key(battle, '4');
        // Smoke for six more ticks, then four ticks after the count reaches 0.
        Game.tick(battle, 9);
        assertEquals(1, battle.phase);
        Game.tick(battle, 1);
        assertEquals(2, battle.phase);
        assertEquals(1, battle.levelIndex);
    }
}

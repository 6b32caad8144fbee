/*
 * Holds one static battle per test class. Freezing before each reset keeps the game thread from
 * ticking the battle while a test builds its round.
 */
package unnamed;

import org.junit.Before;
import org.junit.BeforeClass;

/**
 * The battle reached through the menu and the select screen, ticked by the test itself; each test
 * starts from an empty mode-0 round in play at difficulty 0.
 */
public abstract class BattleFixture {

    static GameplayScreen battle;

    @BeforeClass
    public static void start() {
        battle = Game.battle();
    }

    @Before
    public void emptyRound() {
        Game.freeze();
        Engine.difficulty = 0;
        Game.emptyRound(battle);
    }
}

/*
 * Static mode bounds and cursor; BaseScreen.newGame copies current into Stage.mode when a game
 * starts.
 */
package unnamed;

/**
 * The modes the select screen offers: min to max, with the cursor starting on current.
 */
public final class PlayMode {

    public static byte current = 0;
    public static byte min = 0;
    // The highest mode reached so far; Stage.reset raises it.
    public static byte max = 0;
}

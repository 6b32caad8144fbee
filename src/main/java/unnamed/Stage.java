/*
 * One static field names the running battle's mode, which init doubles into a level index; reset
 * moves the mode on and raises PlayMode.max to match.
 */
package unnamed;

/**
 * The mode of the running battle.
 */
public final class Stage {

    public static byte mode;

    /**
     * Readies the next mode's battle after a mode-0 or mode-1 stage is cleared, and lets the
     * select screen offer it from now on.
     */
    public static void reset() {
        mode++;
        if (PlayMode.max < mode) PlayMode.max = mode;
    }
}

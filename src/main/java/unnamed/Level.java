/*
 * Static tables indexed by level; BaseScreen.loadLevel sums a row of stepCounts into the unit
 * count, and drawOverlay shows the row's first name.
 */
package unnamed;

/**
 * Per level index: the names shown with it and one count per step. 0, 2 and 4 are the battles of
 * modes 0, 1 and 2 (one step: the number of units); 1, 3 and 5 follow a cleared battle; 6 is the
 * ending's cutscene; 7 the pages turned after mode 2.
 */
public final class Level {

    public static final String[][] levelNames = {
        {"第一关 街头"},
        {"街头肃清! 撤离"},
        {"第二关 空袭"},
        {"空中肃清! 撤离"},
        {"第三关 最后防线"},
        {"防线守住了!"},
        {"欢迎回家!"},
        {"战报一: 街头的敌人被全部消灭,居民安全撤出。",
         "战报二: 敌人的空中部队被击退,天空恢复了平静。",
         "战报三: 最后的防线没有失守。"}
    };

    /**
     * A row of zeros gives a unit count of 0.
     */
    public static final byte[][] stepCounts = {
        {6}, {0}, {8}, {0}, {10}, {0}, {0}, {0, 0, 0}
    };
}

/*
 * Static strings only; the screens read these arrays and constants directly. Each array entry is
 * drawn on a row of its own, so it must fit the eight-glyph width.
 */
package unnamed;

/**
 * The game's text. Lines drawn in the large font hold at most eight wide glyphs.
 */
public final class Texts {

    // Shown on the title overlay while a screen loads.
    public static final String label = "载入中...";

    // The help screen, and the battle's screen after the player falls.
    public static final String[] helpLines = {
        "上下键移动准星",
        "一三键左右移动",
        "四键松开即射击",
        "按住六键可横移",
        "五键暂停游戏",
        "井号键扔炸弹",
        "左软键回菜单"
    };

    // Blinks over the battle as it starts.
    public static final String hintText = "消灭全部敌人!";

    // The ending, scrolled up from the bottom; '~' breaks a line.
    public static final String storyText = "最后一道防线守住了。~~敌人退去,城里的灯又亮了起来。~~"
            + "战友们回到了家中,孩子们又在街上奔跑。~~你的名字会被人记住。~~全剧终";

    // Engine.difficulty 0, 1 and 2, as the options screen names them.
    public static final String[] difficultyNames = {"简单", "普通", "困难"};

    /**
     * The about screen draws these through HelpScreen.drawLines, centred as a block.
     */
    public static final String[] aboutLines = {
        "街头防线",
        "版本 1.0",
        "感谢游玩"
    };
}

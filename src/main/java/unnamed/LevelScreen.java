/*
 * One class serves two menu screens and tells them apart by GameCanvas.screenId on every update
 * and draw. Only screen 4 reacts to left and right, stepping Engine.difficulty within 0 to 2. Both
 * screens unload themselves and return to the menu on the right soft key.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Screen 4 (OPTIONS) chooses Engine.difficulty; screen 5 (ABOUT) shows the about lines.
 */
public final class LevelScreen extends GameAssets {

    public LevelScreen() {
        reset();
    }

    public final void reset() {
        // Drops any key left over from the menu, so it is not taken as a choice here.
        keyCode = 100;
        keyDown = false;
    }

    public final void update() {
        int key = keyCode;
        keyCode = 100;
        keyDown = false;

        switch (key) {
            case -7: // soft key - back to the menu
                GameCanvas.unloadScreen(GameCanvas.screenId);
                GameCanvas.setScreen((byte) 1);
                break;
            case 2:  // LEFT
            case 52: // KEY_NUM4
                if (GameCanvas.screenId == 4 && Engine.difficulty > 0) Engine.difficulty--;
                break;
            case 5:  // RIGHT
            case 54: // KEY_NUM6
                if (GameCanvas.screenId == 4 && Engine.difficulty < 2) Engine.difficulty++;
                break;
        }
    }

    public final void draw(Graphics g) {
        g.setClip(0, 0, 176, 208);
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        if (GameCanvas.screenId == 4) {
            g.setColor(16777215);
            g.setFont(bigFont);
            g.drawString(Texts.difficultyNames[Engine.difficulty], 88, 100, 17);
            // Arrows on the sides that can still be chosen, cut from arrowImage as the menu does.
            if (Engine.difficulty > 0) {
                // A 7-pixel clip shows the left arrow at the image's left edge; the right arrow
                // draws the image 7 pixels left of its clip, so the image's second 7-pixel cell
                // shows.
                g.setClip(50, 104, 7, 7);
                g.drawImage(arrowImage, 50, 104, 20);
            }
            if (Engine.difficulty < 2) {
                g.setClip(119, 104, 7, 7);
                g.drawImage(arrowImage, 112, 104, 20);
            }
            g.setClip(0, 0, 176, 208);
        } else {
            HelpScreen.drawLines(g, Texts.aboutLines);
        }
        g.drawImage(rightIcon, 173, 205, 40);
    }
}

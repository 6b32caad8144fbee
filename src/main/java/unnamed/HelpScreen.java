/*
 * Shows the help text on black until the right soft key returns to the menu; the about screen
 * reuses drawLines.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class HelpScreen extends GameAssets {

    public final void update() {
        // Every update takes and clears the pending key, so any key other than -7 is dropped.
        int key = keyCode;
        keyCode = 100;
        keyDown = false;
        if (key == -7) { // soft key - back to the menu, which reloads its images
            GameCanvas.setScreen((byte) 1);
        }
    }

    public final void draw(Graphics g) {
        g.setClip(0, 0, 176, 208);
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        drawLines(g, Texts.helpLines);
        g.drawImage(rightIcon, 173, 205, 40);
    }

    /**
     * Draws lines of at most eight wide glyphs in the large font, centred on the screen as the
     * battle's phase 3 draws them.
     */
    static void drawLines(Graphics g, String[] lines) {
        g.setColor(16777215);
        g.setFont(bigFont);
        int lineHeight = bigFont.getHeight();
        // The width of eight wide glyphs is taken from the screen and the rest is halved; with
        // 12-pixel glyphs, left is (176 - 96) >> 1 = 40.
        int left = 176 - bigFont.charWidth('你') * 8 >> 1;
        int top = 208 - lineHeight * lines.length >> 1;
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], left, top + lineHeight * i, 20);
        }
    }
}

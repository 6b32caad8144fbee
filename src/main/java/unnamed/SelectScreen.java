/*
 * Lets the player pick a play mode from PlayMode.min to PlayMode.max, with one 40-pixel column per
 * mode and an animated aiming cursor over the current column. Confirming records the choice in
 * PlayMode.current, darkens the other columns over several ticks and then moves to the battle
 * screen, setting singlePlayer for mode 0. The right soft key returns to the menu instead.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SelectScreen extends GameAssets {

    /**
     * Mode under the cursor, kept between PlayMode.min and PlayMode.max by the key handling; reset
     * starts it at the last chosen mode.
     */
    public byte cursor;
    /**
     * Width of each dark stripe of the confirmation effect, grown by one per tick from 0; reaching
     * 7 triggers finishSelection.
     */
    public int flashWidth;
    public boolean finished;
    public byte frame;

    public final void reset() {
        cursor = PlayMode.current;
        flashWidth = 0;
        finished = false;
        frame = 0;
        keyCode = 100;
    }

    public final void update() {
        handleKey();
        advanceFrame();
    }

    private void handleKey() {
        // After confirming, keys are left pending and ignored until the screen changes.
        if (finished) return;
        
        int key = keyCode;
        keyCode = 100;
        keyDown = false;
        
        switch (key) {
            case -7: // soft key - back to the menu
                GameCanvas.unloadScreen((byte) 7);
                GameCanvas.setScreen((byte) 1);
                break;
            case -6: // soft key
            case 8:  // FIRE
            case 53: // KEY_NUM5
                finished = true;
                PlayMode.current = cursor;
                if (PlayMode.max == 0) {
                    // only one option - finish at once without the flash
                    finishSelection();
                }
                break;
            case 2:  // LEFT
            case 52: // KEY_NUM4
                if (cursor > PlayMode.min) cursor--;
                break;
            case 5:  // RIGHT
            case 54: // KEY_NUM6
                if (cursor < PlayMode.max) cursor++;
                break;
        }
    }

    private void advanceFrame() {
        frame++;
        // frame cycles from 0 to 5, and draw uses frame >> 1, so each of the three cursor images
        // lasts two ticks.
        if (frame > 5) frame = 0;
        
        if (finished) {
            // The confirming tick already grows the stripes to 1, so they reach 7 after seven
            // ticks and the eighth starts the battle, about 600 ms at the 75 ms tick.
            if (flashWidth < 7) {
                flashWidth++;
            } else if (flashWidth == 7) {
                finishSelection();
            }
        }
    }

    private void finishSelection() {
        GameCanvas.unloadScreen((byte) 7);
        transitioning = true;
        GameCanvas.instance.repaint();
        GameCanvas.instance.serviceRepaints();
        // Set before setScreen(6), which creates or resets the battle screen.
        singlePlayer = (PlayMode.current == 0);
        GameCanvas.setScreen((byte) 6);
        transitioning = false;
    }

    public final void draw(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        
        int x;
        int y;
        int width;
        int height;
        
        for (int column = 0; column <= PlayMode.max; column++) {
            g.setClip(column * 42 + 26, 54, 40, 100);
            // Shifts the image left by column*40, so the column shows its own 40-pixel strip. For
            // column 1 the clip starts at x 68 and the image at x 28, showing image pixels 40..79.
            x = column * 42 + 26 - column * 40;
            g.drawImage(selectImage, x, 54, 20);
        }
        
        // Draw animated cursor
        width = frameWidths[frame >> 1];
        height = frameHeights[frame >> 1];
        // Centres the frame on the chosen column's middle, cursor * 42 + 46, and on y 104, the
        // middle of the column's 54 to 154 span. For cursor 1, a frame 20 pixels wide starts at x
        // 78.
        x = cursor * 42 + 26 + 20 - (width >> 1);
        y = 104 - (height >> 1);
        g.setClip(x, y, width, height);
        g.drawImage(aimImage, x - offsetX[frame >> 1], y - offsetY[frame >> 1], 20);
        
        g.setClip(0, 0, 176, 208);

        if (finished) {
            g.setColor(0);
            for (int idx = 0; idx <= PlayMode.max; idx++) {
                if (idx != cursor) {
                    int cx = idx * 42 + 26;
                    for (int seg = 0; seg < 5; seg++) {
                        // Five stripes 8 pixels apart cover each unchosen 40-pixel column, so at
                        // flashWidth 7 only a 1-pixel line per slice remains.
                        g.fillRect(cx + seg * 8, 54, flashWidth, 100);
                    }
                }
            }
        }
        
        g.drawImage(leftIcon, 2, 205, 36);
        g.drawImage(rightIcon, 173, 205, 40);
    }
}

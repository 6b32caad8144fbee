/*
 * Shows the main menu as a single option button with arrows, which the player cycles left and
 * right before starting the chosen action. The game thread calls update each tick. In state 0 that
 * call runs a one-time intro that reveals the icon and slides the title in from the right edge;
 * state 1 marks the slide, and state 2 accepts input. GameAssets.extendedMode decides which
 * options exist by adding a resume entry at the front. Choosing an option unloads the menu's
 * images before switching screens.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import nokia60_cn_midp10.GameMIDlet;

public final class MenuScreen extends GameAssets {

    // Option IDs
    private static final byte OPTION_PLAY = 0;
    private static final byte OPTION_RESUME = 1;
    private static final byte OPTION_HELP = 2;
    private static final byte OPTION_OPTIONS = 3;
    private static final byte OPTION_ABOUT = 4;
    private static final byte OPTION_EXIT = 5;

    // Menu state
    private byte state = 0;
    private boolean iconShown = false;

    // Layout positions
    public int iconX = 88;
    public int iconY = 54;
    public int buttonX = iconX - 19;
    public int buttonY = iconY + 80;
    public int titleX = 176;
    public int titleY = iconY + 20;

    // Selected option index
    public static byte selected = 0;

    // Menu options used when extendedMode is off
    private static final byte[] baseOptions = {OPTION_PLAY, OPTION_HELP, OPTION_OPTIONS, OPTION_ABOUT, OPTION_EXIT};
    
    // Menu options used when extendedMode is on (adds OPTION_RESUME)
    private static final byte[] extendedOptions = {OPTION_RESUME, OPTION_PLAY, OPTION_HELP, OPTION_OPTIONS, OPTION_ABOUT, OPTION_EXIT};

    private void handleKey() {
        int key = keyCode;
        // The key is consumed before the state check, so presses made during the intro are
        // discarded rather than held for later.
        keyCode = 100;
        keyDown = false;

        // State 0 and 1: no input handling
        if (state == 0 || state == 1) return;

        { // main menu input
            // Codes 2, 5 and 8 are the game actions mapKeyCode produces, and 53 is the raw 5 key,
            // which it passes through.
            switch (key) {
                case -6: // soft key
                case 8: // FIRE
                case 53: // KEY_NUM5
                    if (GameAssets.extendedMode) {
                        runOption(extendedOptions[selected]);
                    } else {
                        runOption(baseOptions[selected]);
                    }
                    return;
                case 2: // LEFT
                    if (GameAssets.extendedMode) {
                        // Adding the length before the modulo keeps the result non-negative: with
                        // six options, LEFT from 0 gives (0 + 6 - 1) % 6 = 5, wrapping to the last
                        // option.
                        selected = (byte) ((selected + extendedOptions.length - 1) % extendedOptions.length);
                    } else {
                        selected = (byte) ((selected + baseOptions.length - 1) % baseOptions.length);
                    }
                    return;
                case 5: // RIGHT
                    if (GameAssets.extendedMode) {
                        selected = (byte) ((selected + 1) % extendedOptions.length);
                    } else {
                        selected = (byte) ((selected + 1) % baseOptions.length);
                    }
                    return;
            }
        }
    }

    private void runOption(byte option) {
        switch (option) {
            case OPTION_PLAY: // go to the select screen
                // unloadScreen comes first because it blanks screenId, so the game thread stops
                // drawing the menu while its images are replaced; setScreen then loads and shows
                // the target.
                GameCanvas.unloadScreen((byte) 1);
                GameCanvas.setScreen((byte) 7);
                return;
            case OPTION_RESUME: // go directly back to the battle
                GameCanvas.unloadScreen((byte) 1);
                // transitioning makes paint show the title overlay and keyPressed ignore keys. The
                // forced repaint puts that overlay on screen before the battle images load, and
                // the flag is cleared only after reloadBattleAssets has set screenId back to 6.
                transitioning = true;
                GameCanvas.instance.repaint();
                GameCanvas.instance.serviceRepaints();
                GameCanvas.reloadBattleAssets((byte) 6);
                transitioning = false;
                return;
            case OPTION_HELP:
                GameCanvas.unloadScreen((byte) 1);
                GameCanvas.setScreen((byte) 2);
                return;
            case OPTION_OPTIONS:
                GameCanvas.unloadScreen((byte) 1);
                GameCanvas.setScreen((byte) 4);
                return;
            case OPTION_ABOUT:
                GameCanvas.unloadScreen((byte) 1);
                GameCanvas.setScreen((byte) 5);
                return;
            case OPTION_EXIT:
                GameMIDlet.exitGame();
                break;
        }
    }

    public final void update() {
        handleKey();

        // Once the menu is interactive, update only handles keys.
        if (state == 2) return;

        { // intro: show the icon, then slide the title in
            // The whole intro runs inside this one call on the game thread, so no further ticks
            // happen until the title has finished sliding.
            delay(500L);
            iconShown = true;

            GameCanvas.instance.repaint();
            GameCanvas.instance.serviceRepaints();
            delay(500L);

            state = 1;

            // Each step repaints at once. From 176 the title moves 6 pixels per step, so 25 steps
            // end at 26, and the next line snaps it to 28.
            while (titleX >= 28) {
                GameCanvas.instance.repaint();
                GameCanvas.instance.serviceRepaints();
                titleX -= 6;
            }
            titleX = 28;
            state = 2;
        }
    }

    public final void draw(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        // Anchor 17 is HCENTER|TOP, so menuPerson is centred on iconX.
        g.drawImage(menuPerson, iconX, iconY, 17);
        g.setClip(0, 0, 176, 208);

        if (iconShown) {
            // Once the intro reveals it, the icon sits 28 pixels left of iconX and 8 above iconY.
            g.drawImage(icon, iconX - 16 - 12, iconY - 8, 20);
        }

        g.drawImage(menuTitle, titleX, titleY, 20);

        if (state != 0 && state != 1) {
            drawButtons(g);
        }
    }

    private void drawButtons(Graphics g) {
        g.setClip(0, 0, 176, 208);
        g.setColor(0);
        // Clears the 30-pixel band from iconY + 70, y 124 to 154, before drawing the button over
        // it.
        g.fillRect(0, iconY + 70, 176, 30);

        byte optionId;
        if (GameAssets.extendedMode) {
            optionId = extendedOptions[selected];
        } else {
            optionId = baseOptions[selected];
        }
        drawOption(g, optionId, buttonX, buttonY);

        // Both arrows come from arrowImage through 7x7 clips. The left one shows its first 7
        // columns at buttonX - 9. The right one is drawn 7 pixels left of its clip at buttonX +
        // 40, so it shows columns 7 to 13.
        g.setClip(buttonX - 7 - 2, buttonY + 3, 7, 7);
        g.drawImage(arrowImage, buttonX - 7 - 2, buttonY + 3, 20);
        g.setClip(buttonX + 38 + 2, buttonY + 3, 7, 7);
        g.drawImage(arrowImage, buttonX + 38 + 2 - 7, buttonY + 3, 20);

        g.setClip(0, 0, 176, 208);
        g.drawImage(leftIcon, 2, 205, 36);
        g.drawImage(copyright, 88, 205, 33);
    }

    private void drawOption(Graphics g, int optionIndex, int x, int y) {
        // menuImage stacks one 13-pixel-high label per option id, and the 38x13 clip plus the
        // upward shift picks one. OPTION_HELP (2), for example, draws the image at y - 26 and
        // shows its rows 26 to 38.
        g.setClip(x, y, 38, 13);
        g.drawImage(menuImage, x, y - optionIndex * 13, 20);
    }
}

/*
 * Owns the full-screen canvas and a background thread that drives every screen. About every 75 ms
 * the thread calls the update method of the screen object that screenId selects, and paint
 * switches on the same id to draw it. Screens change in two steps. First unloadScreen for the old
 * id sets screenId to -1, so neither loop touches any screen. Then setScreen for the new id loads
 * that screen's images into GameAssets, creates or resets the screen object and only then
 * publishes the new id. Key events are translated by mapKeyCode and left in GameAssets.keyCode for
 * the screens to consume, with 100 meaning no pending key.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends FullCanvas implements Runnable {

    // Singleton instance
    public static GameCanvas instance;

    // Screen instances (lazily initialized)
    private static IntroScreen introScreen;
    private static MenuScreen menuScreen;
    private static LevelScreen levelScreen;
    private static GameplayScreen battleScreen;
    private static SelectScreen selectScreen;
    private static HelpScreen helpScreen;

    // Current screen ID
    public static byte screenId;

    // Screen ID most recently requested
    public static byte requestedScreen;

    /**
     * Fonts are stored before the first screen is set up, and the thread starts last, so its first
     * tick finds screenId 0 with the intro screen already created.
     */
    public GameCanvas() {
        instance = this;
        GameAssets.smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        GameAssets.defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        GameAssets.bigFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        setScreen((byte) 0);
        startThread();
    }

    /**
     * Game thread - ticks the current screen at a fixed rate (~75ms)
     * and triggers repaints.
     */
    public final void run() {
        // Starting from 0 makes the first elapsed check pass at once, so the first tick happens
        // without waiting.
        long lastTick = 0;
        long tickInterval = 75;

        try {
            while (true) {
                Thread.yield();

                long elapsed = System.currentTimeMillis() - lastTick;
                // Busy-waits with yield until 75 ms have passed since the last tick; continue
                // skips both the update and the repaint.
                if (elapsed < tickInterval) continue;

                // The timestamp is taken before the update, so the interval runs from the start of
                // one tick to the start of the next, and a tick longer than 75 ms is followed at
                // once by the next.
                lastTick = System.currentTimeMillis();
                // Ids 4 and 5 share one LevelScreen, and id 6 is driven through tick rather than
                // update.
                switch (screenId) {
                    case 0:
                        introScreen.update();
                        break;
                    case 1:
                        menuScreen.update();
                        break;
                    case 2:
                        helpScreen.update();
                        break;
                    case 4:
                    case 5:
                        levelScreen.update();
                        break;
                    case 6:
                        battleScreen.tick();
                        break;
                    case 7:
                        selectScreen.update();
                        break;
                }

                repaint();
                // serviceRepaints blocks until the queued paint has run, so the next update waits
                // for this frame to be drawn.
                serviceRepaints();
                System.gc();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Starts the game thread.
     */
    public final void startThread() {
        Thread thread = new Thread(this);
        thread.start();
    }

    /**
     * Maps raw key codes to game actions. Standard keys pass through as-is,
     * all others are translated via getGameAction().
     */
    public final int mapKeyCode(int rawKey) {
        // Passes through unchanged the number, star and pound key codes, the soft key codes -6 and
        // -7, and the no-key marker 100, so screens can test them directly (KEY_NUM5 stays 53).
        // Every other code, such as a navigation key, becomes a game action like FIRE (8) or LEFT
        // (2).
        switch (rawKey) {
            case KEY_POUND:
            case KEY_STAR:
            case KEY_NUM0:
            case KEY_NUM1:
            case KEY_NUM2:
            case KEY_NUM3:
            case KEY_NUM4:
            case KEY_NUM5:
            case KEY_NUM6:
            case KEY_NUM7:
            case KEY_NUM8:
            case KEY_NUM9:
            case 100: // no key
            case -6:
            case -7:
                return rawKey;
            default:
                return getGameAction(rawKey);
        }
    }

    /**
     * Loads and switches to the specified screen.
     */
    public static final void setScreen(byte screenId) {
        // Recorded before any loading starts, while screenId still holds the previous value.
        requestedScreen = screenId;
        // Discards any key pressed on the previous screen so the new one does not handle it.
        GameAssets.keyCode = 100;

        switch (screenId) {
            case 0:
                GameAssets.logoSp = GameAssets.loadImage("logosp");
                GameAssets.logoCp = GameAssets.loadSprite("logocp");
                // Screen objects are created on first use and kept. The intro, menu and help
                // screens are reused as they are, while the level, battle and select screens are
                // reset on re-entry.
                if (introScreen == null) introScreen = new IntroScreen();
                break;
            case 1:
                GameAssets.menuImage = GameAssets.loadImage("menu");
                GameAssets.menuPerson = GameAssets.loadImage("menuperson");
                GameAssets.menuTitle = GameAssets.loadImage("menutitle");
                GameAssets.copyright = GameAssets.loadImage("copyright2005_bw");
                GameAssets.icon = GameAssets.loadImage("icon");
                if (menuScreen == null) menuScreen = new MenuScreen();
                break;
            case 2:
                if (helpScreen == null) helpScreen = new HelpScreen();
                break;
            case 4:
            case 5:
                // Ids 4 and 5 both open the same LevelScreen instance, and no images are loaded
                // for either.
                if (levelScreen == null) levelScreen = new LevelScreen();
                else levelScreen.reset();
                break;
            case 6:
                GameAssets.aimImage = GameAssets.loadSprite("aim");
                GameAssets.bombImage = GameAssets.loadSprite("bomb");
                GameAssets.cloudImage = GameAssets.loadSprite("clound");
                GameAssets.bloodImage = GameAssets.loadSprite("blood");
                GameAssets.arrowDownImage = GameAssets.loadSprite("arrow_down");
                if (battleScreen == null) battleScreen = new GameplayScreen();
                else battleScreen.reset();
                break;
            case 7:
                GameAssets.selectImage = GameAssets.loadImage("select");
                GameAssets.aimImage = GameAssets.loadSprite("aim");
                if (selectScreen == null) selectScreen = new SelectScreen();
                else selectScreen.reset();
                break;
        }

        // Published last so the game thread, which switches on screenId, never ticks or paints a
        // screen whose object or images are still being prepared.
        GameCanvas.screenId = screenId;
    }

    /**
     * Reloads assets for a screen transition (battle re-entry).
     */
    public static final void reloadBattleAssets(byte screenId) {
        // Unlike setScreen, this handles only id 6 and calls resume instead of reset, so the
        // battle continues where it left off. battleScreen must already exist from an earlier
        // setScreen(6). Any other id just becomes screenId without loading anything.
        requestedScreen = screenId;
        GameAssets.keyCode = 100;
        switch (screenId) {
            case 6:
                GameAssets.aimImage = GameAssets.loadSprite("aim");
                GameAssets.bombImage = GameAssets.loadSprite("bomb");
                GameAssets.cloudImage = GameAssets.loadSprite("clound");
                GameAssets.bloodImage = GameAssets.loadSprite("blood");
                GameAssets.arrowDownImage = GameAssets.loadSprite("arrow_down");
                battleScreen.resume();
                break;
        }
        GameCanvas.screenId = screenId;
    }

    /**
     * Unloads assets for the specified screen.
     */
    public static final void unloadScreen(byte screenId) {
        // Sets screenId to -1 first so the game thread stops ticking and painting the outgoing
        // screen while its images are replaced. The caller must follow with setScreen or
        // reloadBattleAssets to show anything again.
        GameCanvas.screenId = -1;
        GameAssets.keyCode = 100;
        switch (screenId) {
            case 0:
                // Each image field of the outgoing screen is overwritten with the result of
                // loadImage("n") instead of keeping the screen's own image.
                GameAssets.logoSp = GameAssets.loadImage("n");
                GameAssets.logoCp = GameAssets.loadImage("n");
                break;
            case 1:
                GameAssets.menuImage = GameAssets.loadImage("n");
                GameAssets.menuPerson = GameAssets.loadImage("n");
                GameAssets.menuTitle = GameAssets.loadImage("n");
                GameAssets.copyright = GameAssets.loadImage("n");
                GameAssets.icon = GameAssets.loadImage("n");
                break;
            case 4:
            case 5:
                break;
            case 6:
                // Unloading the battle screen also releases the Engine.
                Engine.instance().release();
                GameAssets.aimImage = GameAssets.loadImage("n");
                GameAssets.bombImage = GameAssets.loadImage("n");
                GameAssets.cloudImage = GameAssets.loadImage("n");
                GameAssets.bloodImage = GameAssets.loadImage("n");
                GameAssets.arrowDownImage = GameAssets.loadImage("n");
                break;
            case 7:
                GameAssets.selectImage = GameAssets.loadImage("n");
                GameAssets.aimImage = GameAssets.loadImage("n");
                break;
        }
    }

    // ========== Key Event Handling ==========
    public final void keyPressed(int rawKey) {
        // Keys pressed while the transition overlay is shown are dropped, not queued.
        if (GameAssets.transitioning) return;
        // Only the latest press is kept; a second press before the screen consumes the first
        // overwrites it.
        GameAssets.keyCode = mapKeyCode(rawKey);
        GameAssets.keyDown = true;
    }

    public final void keyReleased(int rawKey) {
        GameAssets.keyDown = false;
    }

    // ========== Painting ==========
    public final void paint(Graphics g) {
        // During a transition only the overlay is drawn, whatever screenId holds.
        if (GameAssets.transitioning) {
            drawTitleOverlay(g);
            return;
        }

        switch (screenId) {
            case 0:
                introScreen.draw(g);
                break;
            case 1:
                menuScreen.draw(g);
                break;
            case 2:
                helpScreen.draw(g);
                break;
            case 4:
            case 5:
                levelScreen.draw(g);
                break;
            case 6:
                battleScreen.render(g);
                break;
            case 7:
                selectScreen.draw(g);
                break;
        }
    }

    /**
     * Draws the title overlay during screen transitions.
     */
    public final void drawTitleOverlay(Graphics g) {
        // menuperson is loaded just for this frame because leaving the menu has already replaced
        // GameAssets.menuPerson, and it is replaced again after drawing. menuScreen must already
        // exist, since its layout positions place the image and the label.
        GameAssets.menuPerson = GameAssets.loadImage("menuperson");

        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        g.drawImage(GameAssets.menuPerson, menuScreen.iconX, menuScreen.iconY, 17);
        g.setColor(0);
        g.fillRect(0, menuScreen.iconY + 70, 176, 30);
        g.setColor(16777215);
        // Texts.label is drawn in white, centred on x 88 at the menu's button row, inside the
        // black band cleared just above.
        g.drawString(Texts.label, 88, menuScreen.buttonY, 17);

        GameAssets.menuPerson = GameAssets.loadImage("n");
    }
}

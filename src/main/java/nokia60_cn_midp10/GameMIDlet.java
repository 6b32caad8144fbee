/*
 * Entry point that builds the single game canvas on the first start and shows it on every start,
 * and offers a static exit that the menu reaches through the instance saved by the constructor.
 */
package nokia60_cn_midp10;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

/**
 * The start: shows the one GameCanvas, whose thread runs the game.
 */
public class GameMIDlet extends MIDlet {

    /**
     * Set by the constructor so that the static exitGame can reach the running MIDlet.
     */
    private static GameMIDlet instance;
    private GameCanvas canvas;

    public GameMIDlet() {
        instance = this;
    }

    protected void startApp() {
        // startApp runs again after a pause; the canvas and its thread are kept.
        if (canvas == null) canvas = new GameCanvas();
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    /**
     * EXIT on the menu.
     */
    public static void exitGame() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }
}

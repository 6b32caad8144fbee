/*
 * Static state that the screens share by inheritance: the key slot that GameCanvas fills and each
 * screen empties back to 100, the mode flags, the player's energy, the fonts and images, and the
 * cut table for the aim cursor. Images load by name from the root of the jar. The three icons load
 * when the class is first used, so a missing one makes its initialisation fail.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * State shared by every screen: the pending key, the fonts, the images and the player's energy.
 * The screens extend it so they read these without a class name.
 */
public class GameAssets {

    // The last key pressed, as GameCanvas.mapKeyCode gives it; 100 means none is pending.
    public static int keyCode = 100;
    /**
     * Cleared together with keyCode whenever a screen takes a key, so a press is acted on once.
     */
    public static boolean keyDown;

    // While set, paint shows only the title overlay and key presses are dropped.
    public static boolean transitioning;
    // Set when a battle is left midway, so the menu offers RESUME.
    public static boolean extendedMode;
    public static boolean singlePlayer;
    /**
     * BaseScreen.newGame fills it to FULL_ENERGY, and drawStatus draws two pixels per point.
     */
    public static int energy;

    public static Font smallFont;
    public static Font defaultFont;
    public static Font bigFont;

    public static Image logoSp;
    public static Image logoCp;
    public static Image menuImage;
    public static Image menuPerson;
    public static Image menuTitle;
    public static Image copyright;
    public static Image icon;
    public static Image aimImage;
    public static Image bombImage;
    public static Image cloudImage;
    public static Image bloodImage;
    public static Image arrowDownImage;
    public static Image selectImage;

    // Used by every screen, so loaded once here and never swapped for "n".
    public static Image arrowImage = loadImage("arrow");
    public static Image leftIcon = loadImage("left");
    public static Image rightIcon = loadImage("right");

    // The aim cursor's three frames, side by side in aimImage: frame i is frameWidths[i] x
    // frameHeights[i] at offsetX[i], offsetY[i].
    public static final byte[] frameWidths = {24, 20, 16};
    public static final byte[] frameHeights = {24, 20, 16};
    public static final byte[] offsetX = {0, 24, 44};
    public static final byte[] offsetY = {0, 0, 0};

    /**
     * Loads /name.png. A missing or unreadable file becomes an unchecked exception carrying the
     * path, so callers need no try.
     */
    public static Image loadImage(String name) {
        try {
            return Image.createImage("/" + name + ".png");
        } catch (IOException e) {
            throw new RuntimeException("/" + name + ".png");
        }
    }

    public static Image loadSprite(String name) {
        return loadImage(name);
    }

    /**
     * An interrupt only ends the sleep early.
     */
    public static void delay(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }
}

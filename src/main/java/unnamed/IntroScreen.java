/*
 * A two-logo splash: update counts ticks and, on reaching 40, unloads itself and opens the menu,
 * while draw picks the logo from the same count.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IntroScreen extends GameAssets {

    // Each logo stays 20 ticks, 1.5 s at 75 ms a tick.
    private static final int LOGO_TICKS = 20;

    private int ticks;

    /**
     * Shows logoSp, then logoCp, then hands over to the menu.
     */
    public final void update() {
        ticks++;
        // Ticks 0 to 19 show logoSp and ticks 20 to 39 show logoCp; the handover happens as the
        // count reaches 40.
        if (ticks == LOGO_TICKS * 2) {
            GameCanvas.unloadScreen((byte) 0);
            GameCanvas.setScreen((byte) 1);
        }
    }

    public final void draw(Graphics g) {
        g.setClip(0, 0, 176, 208);
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        Image logo = ticks < LOGO_TICKS ? logoSp : logoCp;
        // Anchor 3 is HCENTER|VCENTER.
        g.drawImage(logo, 88, 104, 3);
    }
}

/*
 * Stand-in for the Nokia UI API's full-screen canvas, which no package registry serves: a Canvas
 * that covers the whole display, so the game's 176 x 208 drawing area has no title or soft-key
 * bar. Nothing else of the API is here.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        // Commands can still be added here, unlike Nokia's FullCanvas, which throws
        // IllegalStateException.
        setFullScreenMode(true);
    }
}

package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base class for drawable widgets.
 *
 */
public abstract class Widget {
    /**
     * Widget state value.
     */
    public int state = 0;

    /**
     * Always returns false.
     */
    public static boolean isBusy() {
        return false;
    }

    /**
     * Draws the widget at the given position.
     */
    public abstract void draw(int x, int y, int width, int height, Graphics g);

    /**
     * Resets transient state; does nothing by default.
     */
    public void reset() {
    }
}

package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A frame drawn around an area.
 */
public abstract class BaseShape {
    public int thickness = 1;

    /**
     * BaseField passes one less than its size as width and height.
     */
    public abstract void draw(int x, int y, int width, int height, Graphics g);
}

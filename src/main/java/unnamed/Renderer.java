/*
 * Static holder that paints one shared root field. setCurrent makes a screen the root's owner;
 * paint draws the root from the origin, or from the anchor point when anchored, up to the given
 * right edge. Nothing is drawn while visible is false.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Renderer {

    private static boolean visible = true;

    public static BaseField root = new ImageItem(null, null, Styles.defaultIcon);

    private static int anchorX;

    private static int anchorY;

    private static boolean anchored;

    private Renderer() {
        // utility class
    }

    public static boolean isVisible() {
        return visible;
    }

    public static void setCurrent(ScreenState canvas) {
        root.owner = canvas;
    }

    public static void paint(Graphics g, int right) {
        if (!visible) {
            return;
        }

        if (anchored) {
            root.paint(anchorX, anchorY, anchorX, right, g);
        } else {
            root.paint(0, 0, 0, right, g);
        }
    }
}

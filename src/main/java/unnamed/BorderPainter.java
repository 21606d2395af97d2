/*
 * Paints a rectangular outline in one colour and thickness by stacking nested rectangles inward
 * from the given bounds.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BorderPainter extends BaseShape {
    private int color;

    public BorderPainter(int rgb, int width) {
        color = rgb;
        this.thickness = width;
    }

    public final void draw(final int x, final int y, final int width, final int height, final Graphics graphics) {
        graphics.setColor(color);
        graphics.drawRect(x, y, width, height);
        // For thickness 3 this also draws rectangles inset by 2 and 1 pixels, each shrunk by twice
        // the inset, so the band grows inward only.
        if (thickness > 1) {
            int i = (thickness) - 1;
            while (i > 0) {
                graphics.drawRect(x+i, y+i, width-(2*i), height-(2*i));
                i--;
            }
        }
    }

    public BorderPainter() {
    }
}

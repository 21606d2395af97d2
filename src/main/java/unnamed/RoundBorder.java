package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Round rectangular border drawn around the edge of the widget's
 * boundaries.
 */
public final class RoundBorder
    extends BaseShape
{
    //// Member data

    /** stroke color */
    private int color;

    /** horizontal arc diameter */
    private int arcWidth;

    /** vertical arc diameter */
    private int arcHeight;

    //// Member functions

    public RoundBorder(int color, int lineWidth, int arcWidth, int arcHeight) {
        this.color = color;
        this.thickness = lineWidth;
        this.arcWidth = arcWidth;
        this.arcHeight = arcHeight;
    }

    //----- Inherited BaseShape methods

    public final void draw(int x, int y, int maxWidth, int maxHeight,
            Graphics g) {
        // The outer rectangle is drawn first; the loop then adds inset rectangles, each one pixel
        // further in, to build the thickness.
        g.setColor(color);
        g.drawRoundRect(x, y, maxWidth, maxHeight, arcWidth, arcHeight);

        if (thickness > 1) {
            for (int i = thickness - 1; i > 0; i--) {
                // For inset i, each side shrinks by i, so thickness 3 on a 20-wide box draws
                // widths 20, 18 and 16 with the same arc.
                g.drawRoundRect(x + i, y + i, maxWidth - (i * 2), maxHeight
                        - (i * 2), arcWidth, arcHeight);
            }
        }
    }

    public RoundBorder() {
    }
}

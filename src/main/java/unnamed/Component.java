/*
 * Base for the parts that are laid out and painted: each keeps its position, size and parent, and
 * subclasses supply paint and layout. applyStyle copies spacing and style flags from Attributes
 * and derives two width behaviors from the low two flag bits.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Component {
    public BaseField parent;
    public int x;
    public int y;
    public int width;
    public int height;
    public int style;
    public boolean wrapText;
    public boolean fillWidth;
    public int rowSpacing;
    public int columnSpacing;

    public abstract void paint(int x, int y, int left, int right, Graphics graphics);

    public abstract void layout(BaseField entry, int availableWidth, int availableHeight);

    public boolean isSelectable() {
        return false;
    }

    public void applyStyle(Attributes attributes) {
        this.rowSpacing = attributes.rowSpacing;
        this.columnSpacing = attributes.columnSpacing;
        this.style = attributes.flags;
        // Both low bits set gives fillWidth only; bit 2 alone gives wrapText; anything else leaves
        // both false. Example: flags 3 gives fillWidth, flags 2 gives wrapText, flags 1 gives
        // neither.
        if ((this.style & 3) == 3) {
            this.fillWidth = true;
        } else {
            this.fillWidth = false;
            if ((this.style & 2) == 2) {
                this.wrapText = true;
                return;
            }
        }

        this.wrapText = false;
    }
}

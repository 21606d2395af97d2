/*
 * Fills a rounded rectangle in one colour, then overdraws its lower half square, so only the top
 * corners stay rounded.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A background which is a rounded rectangle
 */
public final class RoundedRectBackground extends Widget {
  private int colour;
  private int arcWidth;
  private int arcHeight;
    
  public RoundedRectBackground(int colour, int arcWidth, int arcHeight) {
    this.colour = colour;
    this.arcWidth = arcWidth;
    this.arcHeight = arcHeight;
  }

  /**
   * Draw
   */
  public final void draw(int x, int y, int w, int h, Graphics g) {
    g.setColor(colour);
    // For odd h such as 21, the square part starts at y+10 with height 11, ending at y+21.
    g.fillRoundRect(x, y, w, h, arcWidth, arcHeight);

    // square off the bottom corners
    g.fillRect(x, y + h / 2, w, (h & 1) == 1 ? h / 2 + 1 : h / 2);
  }

  public RoundedRectBackground() {
  }
}

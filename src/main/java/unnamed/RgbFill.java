/*
 * Fills a rectangle with one ARGB color through drawRGB, caching a single pixel row.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RgbFill extends Widget {

    private int color;

    private int[] pixels;

    private int size;

    public RgbFill(int color) {
        this.color = color;
    }

    public final void draw(int offsetX, int offsetY, int width, int height,
            Graphics g) {
        // The row is rebuilt only when the width changes; reset forces a rebuild on the next draw.
        if (width != size) {
            size = width;

            int[] pixels = new int[width];

            for (int i = pixels.length - 1; i >= 0; i--) {
                pixels[i] = color;
            }

            this.pixels = pixels;
        }

        int x, y;

        // Negative offsets clip at the edge: offsetX -3 with width 10 draws 7 pixels from x 0.
        if (offsetX < 0) {
            x = 0;
            width += offsetX;
        } else {
            x = offsetX;
        }

        if (width <= 0) {
            return;
        }

        if (offsetY < 0) {
            y = 0;
            height += offsetY;
        } else {
            y = offsetY;
        }

        if (height <= 0) {
            return;
        }

        // A scan length of 0 reuses the one cached row for every line, so one row covers any
        // height; true enables alpha.
        g.drawRGB(pixels, 0, 0, x, y, width, height, true);
    }

    public final void reset() {
        pixels = null;
        size = 0;
    }

    public RgbFill() {
    }
}

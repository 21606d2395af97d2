/*
 * Holds a color either as a literal color value or as a system color index that is looked up
 * through the shared Display in Styles. getValue resolves the color once and keeps the result as
 * an Integer. resolveColor throws IllegalStateException when a system color other than -1 is asked
 * for before Styles.display is set, and toString catches that case.
 */
package unnamed;

import javax.microedition.lcdui.Display;

public final class ColorValue {
    private int colorIndex;
    private boolean systemColor;
    /**
     * Stays null until the first getValue call; after that the stored value is returned even if
     * the display's colors change.
     */
    private transient Integer cachedValue;

    public ColorValue(int colorIndex, boolean systemColor) {
        this.colorIndex = colorIndex;
        this.systemColor = systemColor;
    }

    public final Integer getValue() {
        if (this.cachedValue == null) {
            this.cachedValue = new Integer(this.resolveColor());
        }

        return this.cachedValue;
    }

    /**
     * A system color of -1 is passed through unchanged and never reaches Display.getColor, so it
     * needs no display.
     */
    public final int resolveColor() {
        if (!this.systemColor) {
            return this.colorIndex;
        } else {
            if (this.colorIndex == -1) {
                return -1;
            } else {
                Display display;
                if ((display = Styles.display) == null) {
                    throw new IllegalStateException();
                } else {
                    return display.getColor(this.colorIndex);
                }
            }
        }
    }

    /**
     * Falls back to Object's identity text when a system color cannot be resolved because no
     * display is set yet.
     */
    public final String toString() {
        try {
            return this.resolveColor() + "";
        } catch (IllegalStateException e) {
            return super.toString();
        }
    }

    public ColorValue() {
    }
}

package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;

/**
 * A style: background, frame, insets, layout flags, font and colour, plus values under int keys
 * (for example 16 the soft-key bar colour, 150 whether text stays on one line, 119 and 120 the scroll bar's
 * width and colour).
 */
public final class Attributes {
    public Widget background;
    public BaseShape frame;
    public int topInset;
    public int bottomInset;
    public int sideInset;
    public int flags;
    public Font font;
    public int columnSpacing;
    public int rowSpacing;
    public ColorValue color;
    private final Hashtable values = new Hashtable();

    /**
     * One inset value fills top, bottom and both sides; set the fields afterwards for uneven
     * insets.
     */
    public Attributes(int flags, Font font, int color, Widget background, BaseShape frame, int inset) {
        this.flags = flags;
        // A null font falls back to the default font, so a newly built style always has one.
        this.font = font != null ? font : Font.getDefaultFont();
        this.color = new ColorValue(color, false);
        this.background = background;
        this.frame = frame;
        this.topInset = inset;
        this.bottomInset = inset;
        this.sideInset = inset;
    }

    public final Attributes set(int key, Object value) {
        // A later set with the same key replaces the earlier value; returning this lets calls
        // chain.
        values.put(new Integer(key), value);
        return this;
    }

    public final Integer getInteger(int key) {
        Object value = values.get(new Integer(key));
        // A ColorValue is read through getValue, so colours and plain Integers both come back as
        // Integer; any other type fails the cast.
        return value instanceof ColorValue ? ((ColorValue) value).getValue() : (Integer) value;
    }

    public final String getString(int key) {
        return (String) values.get(new Integer(key));
    }

    public final Boolean getBoolean(int key) {
        return (Boolean) values.get(new Integer(key));
    }

    public final int getColor() {
        return color.getValue().intValue();
    }

    /**
     * Frees what the background keeps between paints.
     */
    public final void release() {
        if (background != null) {
            background.reset();
        }
    }
}

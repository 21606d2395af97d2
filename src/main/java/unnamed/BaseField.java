package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Item;

/**
 * Base of every item drawn by the toolkit. The outer size (width, height) is the content size
 * (contentWidth, contentHeight, set by layoutText) plus the label line and the paddings. The
 * style is applied on the first layout, after the subclass constructors have run.
 */
public abstract class BaseField {
    public ScreenState owner;
    public BaseField parent;
    public Attributes style;
    public String label;
    public ItemList commands;
    public CommandListener handler;

    public int x;
    public int y;
    public int cellX;
    public int cellY;
    public int width;
    public int height;
    public int contentWidth;
    public int contentHeight;
    public int paddingTop;
    public int paddingBottom;
    public int paddingLeft;
    public int paddingRight;
    public int gap = 2;
    public int lineSpacing;
    public int alignment;
    /**
     * 0 means the item never takes the focus.
     */
    public int selectable;
    public boolean fillWidth;
    public boolean centered;
    public boolean rightAligned;
    public boolean shrinkable;
    public boolean sizeLocked;
    /**
     * True once the item is laid out; invalidate clears it.
     */
    public boolean laidOut;
    public boolean focused;

    public Widget background;
    public BaseShape frame;
    private boolean styled;
    private int layoutWidth = -1;

    public BaseField() {
    }

    public BaseField(Attributes style) {
        this.style = style;
    }

    public BaseField(String label, int layout, int kind, Attributes style) {
        this.label = label;
        this.alignment = layout;
        this.selectable = kind;
        this.style = style;
    }

    /**
     * Lays the item out for the given widths and returns its width.
     */
    public int layout(int firstLineWidth, int availWidth) {
        // The style is applied here, once, after the subclass constructors have set their fields.
        // It overwrites the paddings, frame, background and alignment they set.
        if (!styled && style != null) {
            applyStyle(style);
        }
        int insets = paddingLeft + paddingRight;
        int labelWidth = 0;
        int labelHeight = 0;
        if (label != null) {
            labelWidth = labelFont().stringWidth(label);
            labelHeight = labelFont().getHeight();
        }
        // The content gets both widths minus the side paddings. For example, availWidth 100 with
        // paddings 4 and 4 gives 92.
        layoutText(firstLineWidth - insets, availWidth - insets);
        width = Math.max(contentWidth, labelWidth) + insets;
        // fillWidth only widens the item, never below its content or label.
        if (fillWidth && availWidth > width) {
            width = availWidth;
        }
        // The label adds a line of height, and its width counts in the width above.
        height = labelHeight + contentHeight + paddingTop + paddingBottom;
        layoutWidth = availWidth;
        laidOut = true;
        return width;
    }

    /**
     * Returns the height, laying the item out first when needed.
     */
    public int measure(int firstLineWidth, int availWidth) {
        // A layout is reused only for the same available width; a change of firstLineWidth alone
        // does not lay the item out again.
        if (!laidOut || availWidth != layoutWidth) {
            layout(firstLineWidth, availWidth);
        }
        return height;
    }

    public int measureWidth(int firstLineWidth, int availWidth) {
        measure(firstLineWidth, availWidth);
        return width;
    }

    /**
     * Content hook: sets contentWidth and contentHeight.
     */
    public void layoutText(int firstLineWidth, int availWidth) {
        contentWidth = 0;
        contentHeight = 0;
    }

    /**
     * Content hook: paints the content at x, y within left and right.
     */
    public void paintText(int x, int y, int left, int right, Graphics g) {
    }

    public void paint(int x, int y, int left, int right, Graphics g) {
        if (!laidOut) {
            // An item painted before any layout takes the clip span as both widths.
            layout(right - left, right - left);
        }
        // The shared focus background replaces the item's own only for selectable items.
        Widget fill = focused && selectable != 0 ? Styles.focusBackground : background;
        if (fill != null) {
            fill.draw(x, y, width, height, g);
        }
        int top = y + paddingTop;
        if (label != null) {
            g.setFont(labelFont());
            g.setColor(style == null ? 0 : style.getColor());
            g.drawString(label, x + paddingLeft, top, Graphics.TOP | Graphics.LEFT);
            top += labelFont().getHeight();
        }
        paintText(x + paddingLeft, top, left + paddingLeft, right - paddingRight, g);
        if (frame != null) {
            // One less in each direction keeps the frame's last column and row inside the item's
            // area.
            frame.draw(x, y, width - 1, height - 1, g);
        }
    }

    private Font labelFont() {
        // Labels always use a small bold system font; the style's font is ignored.
        return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    }

    /**
     * Drops the layout of this item and its parents and asks for a repaint.
     */
    public void invalidate() {
        laidOut = false;
        // Only the root of the chain calls refresh, so one invalidate asks for one repaint.
        if (parent != null) {
            parent.invalidate();
        } else {
            refresh();
        }
    }

    public void refreshLayout() {
        invalidate();
    }

    public int getOffset() {
        return cellX;
    }

    public ScreenState getScreen() {
        if (owner != null) {
            return owner;
        }
        // The owner wins; otherwise the parents are climbed, and null comes back when none has an
        // owner.
        return parent == null ? null : parent.getScreen();
    }

    /**
     * Moves any animation one step and says whether a repaint is needed.
     */
    public boolean advanceScroll() {
        return false;
    }

    public void applyStyle(Attributes style) {
        this.style = style;
        this.styled = true;
        this.background = style.background;
        this.frame = style.frame;
        this.paddingTop = style.topInset;
        this.paddingBottom = style.bottomInset;
        this.paddingLeft = style.sideInset;
        this.paddingRight = style.sideInset;
        this.alignment = style.flags;
        // LAYOUT_CENTER is LEFT and RIGHT together, hence the full-mask test; right alignment
        // counts only when not centred.
        this.centered = (style.flags & Item.LAYOUT_CENTER) == Item.LAYOUT_CENTER;
        this.rightAligned = !centered && (style.flags & Item.LAYOUT_RIGHT) == Item.LAYOUT_RIGHT;
        this.fillWidth = (style.flags & Item.LAYOUT_EXPAND) != 0;
        // The next measure lays the item out again with the new paddings.
        this.laidOut = false;
    }

    public void resetScroll(Attributes mods) {
        if (mods != null) {
            applyStyle(mods);
        }
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public void refresh() {
        ScreenState screen = getScreen();
        if (screen != null) {
            screen.repaint();
        }
    }

    public boolean handleKey(int keyCode, int action) {
        return false;
    }

    public boolean repeatKey(int keyCode, int action) {
        return false;
    }

    public boolean releaseKey(int keyCode, int action) {
        return false;
    }

    /**
     * A tap inside the item works as FIRE on it.
     */
    public boolean handlePointer(int x, int y) {
        // Key code 0 is passed with FIRE, so handleKey must go by the action.
        return contains(x, y) && handleKey(0, Canvas.FIRE);
    }

    public boolean contains(int x, int y) {
        // Coordinates are relative to the item's top-left; the right and bottom edges are outside.
        return x >= 0 && y >= 0 && x < width && y < height;
    }
}

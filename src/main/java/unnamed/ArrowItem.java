/*
 * A menu entry that, when expanded is set, shows a right-pointing triangle and opens a sub menu
 * beside itself. layoutText reserves room for the triangle before the inherited text layout runs.
 * paintText draws the triangle and, while open is true, positions and paints the sub menu inside
 * the clip area. While open, key and pointer input go to the sub menu first; otherwise FIRE or
 * RIGHT opens it. Without a sub menu, FIRE dispatches the command through the screen.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * A menu item that may open a sub menu.
 */
public final class ArrowItem
    extends ImageItem
{
    //// Member data

    /** the menu item command */
    public final Command command;

    /**
     * Triangle size in pixels; applyStyle overwrites both with the font height, so the
     * constructor's 5 only lasts until a style is applied.
     */
    private int arrowWidth;
    private int arrowHeight;
    /**
     * -1 means draw the triangle in whatever color the graphics context already holds.
     */
    private int arrowColor;
    /**
     * Vertical shift that centers the triangle on the text; it is only recomputed when the text is
     * taller than the triangle.
     */
    private int arrowOffset;

    /** whether the item has a sub menu */
    public boolean expanded;

    /** the sub menu items of this item */
    private PopupMenu subMenu;

    /** whether the sub menu is now opened/visible */
    private boolean open;

    //// Member functions

    public ArrowItem(Command aCommand, BaseField aOwner, Attributes attrs) {
        super(null, aCommand.getLabel(), null, attrs);

        // handleKey treats any nonzero selectable as enabled before opening the sub menu or
        // dispatching.
        selectable = 3;
        arrowWidth = 5;
        arrowHeight = 5;
        arrowColor = -1;
        command = aCommand;
        parent = aOwner;
    }

    //----- Inherited field methods

    public final void layoutText(int width, int height) {
        // reserve space for an arrow icon
        if (expanded) {
            // Shrinks the space given to the inherited layout so the text wraps clear of the
            // triangle column.
            width -= arrowWidth + gap;
            height -= arrowWidth + gap;
        }

        super.layoutText(width, height);

        if (expanded) {
            // Adds the triangle column back so the reported width covers text plus triangle.
            contentWidth += arrowWidth + gap;

            // Example: content 20 high with a triangle 8 high gives offset (20-8)/2 = 6; a
            // triangle taller than the text instead grows the content height to match it.
            if (arrowHeight > contentHeight) {
                contentHeight = arrowHeight;
            } else {
                arrowOffset = (contentHeight - arrowHeight) / 2;
            }
        }
    }

    public final void paintText(int left, int top, int clipLeft, int clipRight,
            Graphics g) {
        super.paintText(left, top, clipLeft, clipRight, g);

        if (expanded) {
            if (arrowColor != -1) {
                g.setColor(arrowColor);
            }

            // The triangle sits flush with clipRight: its base runs down the left edge, and its
            // tip touches clipRight at half its height.
            final int arrowLeft = clipRight - arrowWidth;
            final int arrowTop = top + arrowOffset;

            g.fillTriangle(arrowLeft, arrowTop, clipRight, arrowTop
                    + (arrowHeight / 2), arrowLeft, arrowTop + arrowHeight);

            if (open) {
                // place the sub menu beside the item, kept inside the clip area
                int itemTop = top;
                int clipX = g.getClipX();
                int clipWidth = g.getClipWidth();
                int clipTop = g.getClipY() - 1;
                int clipHeight = g.getClipHeight();
                // The sub menu may use at most two thirds of the clip width; layout returns the
                // width it actually needs.
                int maxSize = clipWidth * 2 / 3;
                int menuWidth = subMenu.layout(maxSize, maxSize);
                int menuHeight = subMenu.viewHeight;
                int menuLeft;
                int besideLeft = clipRight + gap;

                // Example: clipX 0, clipWidth 240, clipRight 150, gap 2, menu 100 wide: 152+100
                // does not fit, 240-100 = 140 exceeds clipLeft+10 when clipLeft is 0, so menuLeft
                // = 139.
                if (besideLeft + menuWidth < clipX + clipWidth) {
                    menuLeft = besideLeft;
                } else if (clipX + clipWidth - menuWidth > clipLeft + 10) {
                    menuLeft = clipX + clipWidth - (menuWidth + 1);
                } else {
                    menuLeft = Math.max(clipLeft - menuWidth, clipX);
                }

                // If the menu would pass the clip bottom, top moves up by the overflow, but never
                // above clipTop.
                if (top + menuHeight > clipTop + clipHeight
                        && (top -= top + menuHeight - (clipTop + clipHeight)) < clipTop) {
                    top = clipTop;
                }

                // These offsets record where the menu sits relative to the item; handlePointer
                // subtracts them to turn pointer coordinates into menu coordinates.
                subMenu.offsetX = menuLeft - clipLeft;
                subMenu.offsetY = top - itemTop;
                subMenu.setViewHeight(clipHeight);
                subMenu.paint(menuLeft, top, menuLeft, menuLeft + menuWidth, g);
            }
        }
    }

    public final boolean handleKey(int keyCode, int action) {
        // While open, every key is consumed; LEFT, or a key the sub menu rejects, closes it.
        if (open) {
            if (action == Canvas.LEFT) {
                setOpen(false);
            } else if (!subMenu.handleKey(keyCode, action)) {
                setOpen(false);
            }

            return true;
        }

        // FIRE and RIGHT open the sub menu; without a sub menu, only FIRE issues the command.
        if (expanded && (null != subMenu) && (selectable != 0)) {
            if ((action == Canvas.FIRE)
                    || (action == Canvas.RIGHT)) {
                setOpen(true);
                return true;
            }
        } else {
            if (action == Canvas.FIRE) {
                if (selectable != 0) {
                    getScreen().dispatchCommand(command);
                    return true;
                }
            }
        }

        return false;
    }

    public final boolean handlePointer(int x, int y) {
        boolean stop = false;

        if (open) {
            // The sub menu sees the pointer first; the item handles it only if the sub menu did
            // not consume it.
            stop = subMenu.handlePointer(x - subMenu.offsetX, y - subMenu.offsetY);
        }

        if ((!stop) && (!super.handlePointer(x, y))) {
            return false;
        }

        return true;
    }

    /**
     * Opening lays out the sub menu without a null check, so callers must only open it once
     * subMenu is set, as handleKey does. Closing scrolls it back to the top and focuses its first
     * entry, so the next opening starts fresh.
     */
    private void setOpen(boolean activate) {
        open = activate;

        if (activate) {
            subMenu.layout(getOffset(), 0);
        } else {
            if (null != subMenu) {
                subMenu.scrollTo(0);
                subMenu.setFocus(0);
            }
        }
    }

    public final void applyStyle(Attributes attrs) {
        super.applyStyle(attrs);

        // Attribute 147 overrides the triangle color, 148 its width and 149 its height; a missing
        // attribute keeps the current value.
        Integer value = attrs.getInteger(147);

        if (null != value) {
            arrowColor = value.intValue();
        }

        // By default the triangle is a square as tall as the current font.
        arrowHeight = arrowWidth = font.getHeight();

        value = attrs.getInteger(148);
        if (null != value) {
            arrowWidth = value.intValue();
        }

        value = attrs.getInteger(149);
        if (null != value) {
            arrowHeight = value.intValue();
        }
    }

    public final boolean advanceScroll() {
        boolean expose = super.advanceScroll();

        if (open && focused) {
            // The non-short-circuit | still advances the sub menu's scroll when the item's own
            // scroll already reported a change.
            expose = expose | subMenu.advanceScroll();
        }

        return expose;
    }

    public final void refresh() {
        if (expanded && (null != subMenu)) {
            // make sure the sub menu item is also refreshed
            subMenu.refresh();

            // A refresh closes the sub menu, which also resets its scroll and focus.
            if (open) {
                // reset the sub menu items
                setOpen(false);
            }
        }

        super.refresh();
    }
}

/*
 * Holds an ordered list of child fields and tracks the focused one as both focusedItem and
 * selectedIndex, mirroring them into the grid layout's focusIndex and footer. Every change to the
 * list, and every copy of it, happens inside synchronized(items), so painting and key handling
 * work on snapshots from getItems. scrollPos stays between min(0, viewHeight - height) and 0.
 * scrollToFocus moves it after a focus change or a layout, and up and down keys move it when the
 * focus cannot move.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Item container: the body of every screen and the command menu. ItemGridLayout lays out and
 * paints the items; this class keeps the focus and scrolls the view so the focused item shows.
 */
public class PopupMenu extends BaseField {
    public boolean topLevel;
    public boolean scanFocus;
    public boolean wrap = true;
    public int flags;
    public int firstVisible;
    /**
     * Height of the view; the items scroll inside it.
     */
    public int viewHeight;
    /**
     * Scroll offset of the items: zero or negative.
     */
    public int scrollPos;
    public int selectedIndex = -1;
    public int offsetX;
    public int offsetY;
    public BaseField focusedItem;
    public ArrowItem pendingCommand;
    private final boolean focusFirst;
    private final ItemList items = new ItemList();
    private final ItemGridLayout view = new ItemGridLayout();

    public PopupMenu(boolean focusFirst) {
        this(focusFirst, null);
    }

    public PopupMenu(boolean focusFirst, Attributes style) {
        super(style);
        this.focusFirst = focusFirst;
        this.selectable = 1;
        // Keys can come before the first layout.
        this.view.model = this;
    }

    public final void addItem(BaseField item) {
        insertItem(items.size, item);
    }

    public final void insertItem(int index, BaseField item) {
        item.parent = this;
        synchronized (items) {
            items.insert(index, item);
        }
        // An insert at or before the focused index pushes the focused item down one: with the
        // focus at 2, an insert at 1 gives selectedIndex 3.
        if (focusedItem != null && index <= selectedIndex) {
            setFocus(selectedIndex + 1, focusedItem, 0);
        } else if (focusedItem == null && focusFirst && item.selectable != 0) {
            setFocus(index, item, 0);
        }
        invalidate();
    }

    public final void removeAt(int index) {
        BaseField item = (BaseField) items.elements[index];
        synchronized (items) {
            items.removeAt(index);
        }
        item.focused = false;
        if (item == focusedItem) {
            focusedItem = null;
            selectedIndex = -1;
            // Focus moves to the next selectable item at or after the removed index; removing the
            // last item tries the new last one, and if no item is selectable the focus stays
            // empty.
            setFocus(Math.min(index, items.size - 1));
        } else if (index < selectedIndex) {
            // Removing an item above the focus shifts the focus index up by one.
            setFocus(selectedIndex - 1, focusedItem, 0);
        }
        invalidate();
    }

    public final void clear() {
        synchronized (items) {
            items.clear();
        }
        focusedItem = null;
        setFocus(-1, null, 0);
        scrollPos = 0;
        firstVisible = 0;
        invalidate();
    }

    public final int size() {
        return items.size;
    }

    /**
     * A copy: loaders add items from their own threads while the screen paints.
     */
    public final BaseField[] getItems() {
        synchronized (items) {
            return (BaseField[]) items.toArray(new BaseField[items.size]);
        }
    }

    public final void resetLayout() {
        laidOut = false;
    }

    public final void setViewHeight(int height) {
        viewHeight = height;
        scrollToFocus();
    }

    public final int getScrollOffset() {
        return scrollPos;
    }

    public final void scrollTo(int offset) {
        scrollPos = offset;
        BaseField[] all = getItems();
        firstVisible = 0;
        // Skips items whose bottom is at or above the top of the view; the last item is never
        // skipped. With offset -50, an item at cellY 0 of height 30 is skipped, and one at cellY
        // 30 of height 30 becomes firstVisible.
        while (firstVisible < all.length - 1 && all[firstVisible].cellY + all[firstVisible].height <= -offset) {
            firstVisible++;
        }
    }

    /**
     * Focuses the item at index, or the first selectable item after it.
     */
    public final void setFocus(int index) {
        BaseField[] all = getItems();
        // A negative index starts at 0; if no item from there on is selectable, the focus is left
        // as it was.
        for (int i = Math.max(index, 0); i < all.length; i++) {
            if (all[i].selectable != 0) {
                setFocus(i, all[i], 0);
                return;
            }
        }
    }

    public final void setFocus(int index, BaseField item, int direction) {
        if (focusedItem != null && focusedItem != item) {
            focusedItem.focused = false;
        }
        focusedItem = item;
        selectedIndex = index;
        view.focusIndex = index;
        view.footer = item;
        if (item != null) {
            item.focused = true;
            scrollToFocus();
        }
        refresh();
    }

    private void scrollToFocus() {
        // Before layout, cellY and height are not yet set, and with no view height there is
        // nothing to scroll into.
        if (focusedItem == null || !laidOut || viewHeight <= 0) {
            return;
        }
        int top = focusedItem.cellY;
        int bottom = top + focusedItem.height;
        int pos = scrollPos;
        // The bottom is brought in first, then the top, so an item taller than the view shows its
        // top.
        if (bottom + pos > viewHeight) {
            pos = viewHeight - bottom;
        }
        if (top + pos < 0) {
            pos = -top;
        }
        // Clamped between 0 and viewHeight - height. Example: viewHeight 100, an item at cellY 150
        // with height 40, scrollPos 0: the bottom at 190 gives pos -90, which puts the top at 60;
        // with height 300 the floor is -200, so the scroll becomes -90.
        scrollTo(Math.min(0, Math.max(pos, Math.min(0, viewHeight - height))));
    }

    /**
     * Says whether a tap at x, y (relative to the menu) lands on a selectable item.
     */
    public final boolean selectAt(int x, int y) {
        return itemAt(x, y) >= 0;
    }

    private int itemAt(int x, int y) {
        BaseField[] all = getItems();
        // Turns the tap into content coordinates by undoing the scroll and the insets; the first
        // selectable item that contains the point wins.
        y -= scrollPos + paddingTop;
        x -= paddingLeft;
        for (int i = 0; i < all.length; i++) {
            BaseField item = all[i];
            if (item.selectable != 0 && item.contains(x - item.cellX, y - item.cellY)) {
                return i;
            }
        }
        return -1;
    }

    public void applyStyle(Attributes style) {
        super.applyStyle(style);
        view.applyStyle(style);
    }

    /**
     * With containerOnly the background, frame and insets stay with the screen that owns the style.
     */
    public final void applyStyle(Attributes style, boolean containerOnly) {
        applyStyle(style);
        if (containerOnly) {
            background = null;
            frame = null;
            paddingTop = paddingBottom = paddingLeft = paddingRight = 0;
        }
    }

    public String resolveImageName(String name, BaseField child) {
        return name;
    }

    public void layoutText(int firstLineWidth, int availWidth) {
        view.layout(this, firstLineWidth, availWidth);
        contentWidth = view.width;
        contentHeight = view.height;
    }

    public int layout(int firstLineWidth, int availWidth) {
        int w = super.layout(firstLineWidth, availWidth);
        // Runs after super.layout so the scroll uses the fresh item positions and height.
        scrollToFocus();
        return w;
    }

    public void paintText(int x, int y, int left, int right, Graphics g) {
        view.paint(x, y + scrollPos, left, right, g);
    }

    public boolean advanceScroll() {
        boolean pending = false;
        BaseField[] all = getItems();
        for (int i = 0; i < all.length; i++) {
            // Uses |= rather than || so every item advances, even after one has already reported a
            // pending repaint.
            pending |= all[i].advanceScroll();
        }
        return pending;
    }

    public void onShow() {
        BaseField[] all = getItems();
        for (int i = 0; i < all.length; i++) {
            all[i].onShow();
        }
    }

    public void onHide() {
        BaseField[] all = getItems();
        for (int i = 0; i < all.length; i++) {
            all[i].onHide();
        }
    }

    /**
     * The focused item gets the key first, then the focus moves; where it cannot move, up and down
     * scroll the view.
     */
    public boolean handleKey(int keyCode, int action) {
        if (focusedItem != null && focusedItem.handleKey(keyCode, action)) {
            return true;
        }
        if (view.keyTarget(keyCode, action) != null) {
            return true;
        }
        int step = 0;
        if (action == Canvas.DOWN) {
            step = -viewHeight / 2;
        } else if (action == Canvas.UP) {
            step = viewHeight / 2;
        }
        // Scrolls half a view per press, kept in range. With viewHeight 200, height 600 and
        // scrollPos -300, DOWN gives -400; the next DOWN clamps to -400 again, so the key is
        // reported as unhandled.
        int pos = Math.min(0, Math.max(scrollPos + step, Math.min(0, viewHeight - height)));
        if (pos == scrollPos) {
            return false;
        }
        scrollTo(pos);
        return true;
    }

    public boolean repeatKey(int keyCode, int action) {
        // Only up and down repeat, so a held key keeps moving or scrolling; other held keys are
        // ignored.
        return (action == Canvas.UP || action == Canvas.DOWN) && handleKey(keyCode, action);
    }

    public boolean releaseKey(int keyCode, int action) {
        return focusedItem != null && focusedItem.releaseKey(keyCode, action);
    }

    /**
     * A tap focuses the item under it; a tap on the focused item works as FIRE.
     */
    public boolean handlePointer(int x, int y) {
        int index = itemAt(x, y);
        if (index < 0) {
            return false;
        }
        BaseField item = (BaseField) items.elements[index];
        if (item == focusedItem || item instanceof ArrowItem) {
            setFocus(index, item, 0);
            // The item gets coordinates relative to its own top left; if it does not handle the
            // tap, the screen receives a FIRE key press instead.
            if (!item.handlePointer(x - paddingLeft - item.cellX, y - scrollPos - paddingTop - item.cellY)) {
                ScreenState screen = getScreen();
                screen.keyPressed(screen.getKeyCode(Canvas.FIRE));
            }
        } else {
            setFocus(index, item, 0);
        }
        return true;
    }
}

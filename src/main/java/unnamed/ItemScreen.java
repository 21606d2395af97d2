package unnamed;

/**
 * A canvas with text and image support. It also provides easy access for
 * adding and removing items to and from the screen.
 */
public class ItemScreen
    extends ScreenState
{
    //// Member data

    /** the item list of the screen */
    public ItemList itemList;

    /** the associated queue of items */
    private ItemList pending;

    //// Member functions

    public ItemScreen(String title) {
        this(title, null, null);
    }

    public ItemScreen(String title, Attributes attrs) {
        this(title, null, attrs);
    }

    public ItemScreen(String title, BaseField[] items, Attributes attrs) {
        super(title, attrs, true);

        if (null != items) {
            for (int i = 0; i < items.length; i++) {
                BaseField item = items[i];
                this.popupMenu.addItem(item);
            }
        }
    }

    public final int appendItem(BaseField item) {
        return addItem(item, null);
    }

    /**
     * The screen becomes the item's owner before it is added, and the returned index is the item's
     * position at the end.
     */
    public final int addItem(BaseField item, Attributes attrs) {
        item.owner = this;
        popupMenu.addItem(item);

        if (null != attrs) {
            item.applyStyle(attrs);
        }

        if (isShown()) {
            repaint();
        }

        return popupMenu.size() - 1;
    }

    public final int addText(String line) {
        return addItem(new ScrollingTextItem(null, line), null);
    }

    public final void removeItem(int index) {
        popupMenu.removeAt(index);

        if (isShown()) {
            repaint();
        }
    }

    /**
     * The index of an item now: it moves down when an item above it is removed.
     */
    public final int indexOf(BaseField item) {
        BaseField[] all = popupMenu.getItems();
        for (int i = 0; i < all.length; i++) {
            if (all[i] == item) {
                return i;
            }
        }
        return -1;
    }

    public final void clearItems() {
        popupMenu.clear();

        if (isShown()) {
            repaint();
        }
    }

    public final void drainQueue() {
        if ((null != pending) && (null != itemList)) {
            // The count is read outside the lock, so removal takes the lock for each item only.
            while (pending.size > 0) {
                synchronized (pending) {
                    pending.removeAt(0);
                }
            }
        }
    }

    public final boolean dismiss() {
        boolean stop = false;

        // If queued items are drained, dismissal is reported as handled, but the base dismiss
        // still always runs.
        if ((null != itemList) && (null != pending) && (pending.size > 0)) {
            drainQueue();
            stop = true;
        }

        return stop | super.dismiss();
    }
}

/*
 * Lays out the items of a PopupMenu either as one vertical stack or as a grid of columns, paints
 * them with clip culling, and moves focus among the selectable items when keys are pressed.
 * layout() must run before paint() or keyTarget(), because it stores the menu in model and fills
 * the columnWidths and rowHeights those methods read. applyStyle(), run at load start and load
 * end, picks the column count and layout mode from style attributes. The focused item's slot is
 * left empty while painting, and footer is drawn there last, on top; footer itself can never take
 * focus.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Item;

public class ItemGridLayout
extends Component
{
    /**
     * Layout modes set by applyStyle: mode 0 stacks items vertically, and the other three place
     * items in rows of columns, differing only in how the column widths are found.
     */
    private static final int LAYOUT_SINGLE_ITEM = 0;
    private static final int LAYOUT_ALL_ITEMS_EQUAL_WIDTH = 1;
    private static final int LAYOUT_ALL_COLUMNS_EQUAL_WIDTH = 2;
    private static final int LAYOUT_COLUMNS_WIDTHS_SPECIFIED = 3;

    /** Width of every column */
    public int[] columnWidths;
    /**
     * Column count taken from style attribute 4; the grid branches of layout divide by it.
     */
    public int columns;
    public int layoutMode = LAYOUT_SINGLE_ITEM;
    /**
     * Height of each complete row, filled by layout and read by paintItems to step y down; a
     * trailing partial row's height is not stored here.
     */
    public int[] rowHeights;
    /**
     * Menu passed to the latest layout call; paint, keyTarget and setItemFocus all read it.
     */
    public PopupMenu model;
    /**
     * Drawn at the focused item's position after all other items, and rejected by findItem as a
     * focus target.
     */
    public BaseField footer;
    /**
     * Set by layout to 3 when at least one item is selectable, otherwise 0.
     */
    public int visualState;
    /**
     * Copied from the menu on each layout, then forced off in some cases; findItem lets a search
     * pass an end of the list only once, and only when this is true.
     */
    public boolean wrapAround = true;
    public boolean circular;
    /**
     * -1 means no item is focused, so a forward findItem with step 0 starts at index 0.
     */
    public int focusIndex = -1;
    public int rowCount;
    public boolean focusable = true;

    /**
     * Measures every item, stores each item's cell offsets in cellX and cellY, and sets this
     * component's width and height; the grid branch also fills columnWidths and rowHeights.
     */
    public void layout(BaseField entry, int maxWidth, int maxHeight)
    {
        PopupMenu menu = (PopupMenu)entry;
        wrapAround = menu.wrap;
        // Wrapping stays as the menu sets it only when the menu has a parent that is not a
        // PopupMenu with two or more items.
        if ((menu.parent == null) ||
                ((menu.parent instanceof PopupMenu) &&
                        (((PopupMenu)menu.parent).getItems().length > 1)))
        {
            wrapAround = false;
        }
        model = menu;
        BaseField[] tabItems = menu.getItems();

        int modelItemsLength = tabItems.length;

        if (layoutMode == LAYOUT_SINGLE_ITEM || modelItemsLength <= 1)
        {
            // When the menu shrinks to its items, the focused item's width is left out of the
            // widest-item search.
            boolean isMarkableMode = (menu.flags & Item.LAYOUT_SHRINK) == Item.LAYOUT_SHRINK;

            int maxW = 0;
            int ph = 0;
            boolean isSelectableItemPresented = false;
            for (int i = 0; i < modelItemsLength; i++)
            {
                BaseField field = tabItems[i];
                int w = field.measureWidth(maxWidth, maxHeight);
                int h = field.measure(maxWidth, maxHeight);
                if (field.selectable != 0)
                {
                    isSelectableItemPresented = true;
                }
                if (isMarkableMode && (i == this.focusIndex))
                {
                    w = 0;
                }

                if (w > maxW) {
                    maxW = w;
                }
                // ph adds rowSpacing after every item, so the final height includes one spacing
                // below the last item.
                field.cellY = ph;
                field.cellX = 0;
                ph += h + rowSpacing;
            }
            if (isSelectableItemPresented)
            {
                visualState = 3;
                // In shrink mode the footer is drawn over the focused item, so its width stands in
                // for the focused item's width, which the loop set to zero.
                if (isMarkableMode && (footer != null))
                {
                    footer.shrinkable = false;
                    int footerW;
                    // A size-locked footer is unlocked just long enough to be measured afresh,
                    // then locked again.
                    if (footer.sizeLocked)
                    {
                        footer.sizeLocked = false;
                        footerW = footer.measureWidth(maxHeight, maxHeight);
                        footer.shrinkable = false;
                        footer.sizeLocked = true;
                    } else
                    {
                        footerW = footer.width;
                    }
                    if (footerW > maxW)
                    {
                        maxW = footerW;
                    }
                }
            } else
            {
                visualState = 0;
            }
            height = ph;
            width = maxW;
        }
        else
        {
            boolean fitColumns = layoutMode == LAYOUT_ALL_COLUMNS_EQUAL_WIDTH;
            // In the specified-widths mode columnWidths keeps the values parsed by applyStyle.
            if (layoutMode != LAYOUT_COLUMNS_WIDTHS_SPECIFIED)
            {
                int columnWidth;
                // Fitted columns each start at the whole available width and are narrowed later
                // from the widths actually measured.
                if (fitColumns)
                {
                    columnWidth = maxHeight - (columns-1) * columnSpacing;
                } else
                {
                    columnWidth = (maxHeight - (columns-1) * columnSpacing) / columns;
                }
                columnWidths = new int[columns];
                for (int i = 0; i < columns; i++)
                {
                    columnWidths[i] = columnWidth;
                }
            }

            rowCount = modelItemsLength/columns + modelItemsLength % 2;
            rowHeights = new int[rowCount];

            int currentRowHeight = 0;
            int rowCounter = 0;
            int currentRow = 0;

            int[] maxColumnWidths = null;
            if (fitColumns)
            {
                maxColumnWidths = new int[columns];
            }
            int widestItem = 0;
            int totalHeight = 0;
            boolean isSelectableItemPresented = false;
            int pos = 0;
            for (int i = 0; i < modelItemsLength; i++)
            {
                BaseField itemBF = tabItems[i];
                if (itemBF.selectable != 0)
                {
                    isSelectableItemPresented = true;
                }
                // rowCounter is the column index of item i, since items fill rows left to right;
                // with 3 columns, item 4 lands in row 1, column 1.
                int columnWidth = columnWidths[rowCounter];
                if (itemBF.shrinkable && (itemBF.width > columnWidth))
                {
                    itemBF.shrinkable = false;
                }
                int w = itemBF.measureWidth(columnWidth, columnWidth);
                int h = itemBF.measure(columnWidth, columnWidth);

                if (h > currentRowHeight)
                {
                    currentRowHeight = h;
                }

                if (fitColumns && (w > maxColumnWidths[rowCounter]))
                {
                    maxColumnWidths[rowCounter] = w;
                }

                if (w > widestItem)
                {
                    widestItem = w;
                }

                rowCounter++;
                itemBF.cellY = totalHeight;
                itemBF.cellX = pos;
                pos += columnWidth;

                // A full row ends here: its tallest item becomes the row height, and y advances by
                // that height plus rowSpacing.
                if (rowCounter == columns)
                {
                    rowCounter = 0;
                    pos = 0;
                    rowHeights[currentRow] = currentRowHeight;
                    totalHeight += currentRowHeight + rowSpacing;
                    currentRowHeight = 0;
                    currentRow++;
                }
            }

            if (isSelectableItemPresented)
            {
                visualState = 3;
            } else
            {
                visualState = 0;
            }

            // A partial last row adds its height without a trailing rowSpacing.
            if (rowCounter != 0)
            {
                totalHeight += currentRowHeight;
            }

            //build optimal column widths
            if (fitColumns)
            {
                // Columns whose widest item fits an even share are narrow and keep their natural
                // width. Example: available 300 with 3 columns gives evenShare 100; maxima 60, 150
                // and 200 sum to 410, which is over 300, so share is (300 - 60) / 2 = 120 for the
                // two wide columns.
                int columnsWidth = maxHeight - (columns-1) * columnSpacing;
                int evenShare = columnsWidth/columns;
                int narrowWidthSum = 0;
                int wideColumns = columns;
                int naturalWidthSum = 0;
                for (int i = 0; i < maxColumnWidths.length; i++)
                {
                    int columnMax = maxColumnWidths[i];
                    if (columnMax <= evenShare)
                    {
                        narrowWidthSum += columnMax;
                        wideColumns--;
                    }
                    naturalWidthSum += columnMax;
                }

                // In the else branch at least one column is wider than evenShare, since all narrow
                // columns would sum to at most 300 in the example, so wideColumns is never zero in
                // the division.
                if (naturalWidthSum <= columnsWidth)
                {
                    columnWidths = maxColumnWidths;
                } else
                {
                    // the space left by the narrow columns is shared among the wide ones
                    int share = (columnsWidth - narrowWidthSum) / wideColumns;
                    int[] newColumnWidths = new int[columns];

                    totalHeight = 0;
                    rowCounter = 0;
                    currentRow = 0;
                    currentRowHeight = 0;

                    for (int i = 0; i < modelItemsLength; i++)
                    {
                        BaseField itemBF = tabItems[i];
                        // Sizes come from the first pass unless an item is remeasured at share;
                        // cellY and rowHeights are rebuilt, while cellX keeps its first-pass
                        // value.
                        int w = itemBF.width;
                        int h = itemBF.height;

                        if (maxColumnWidths[rowCounter] <= evenShare)
                        {
                            newColumnWidths[rowCounter] = maxColumnWidths[rowCounter];
                        } else
                        {
                            if (w > share)
                            {
                                itemBF.shrinkable = false;
                                w = itemBF.measureWidth(share, share);
                                h = itemBF.measure(share, share);
                            }

                            if (w > newColumnWidths[rowCounter])
                            {
                                newColumnWidths[rowCounter] = w;
                            }
                        }

                        if (h > currentRowHeight)
                        {
                            currentRowHeight = h;
                        }

                        rowCounter++;
                        itemBF.cellY = totalHeight;

                        if (rowCounter == columns)
                        {
                            rowCounter = 0;
                            rowHeights[currentRow] = currentRowHeight;
                            totalHeight += currentRowHeight + rowSpacing;
                            currentRowHeight = 0;
                            currentRow++;
                        }
                    }
                    columnWidths = newColumnWidths;

                    if (rowCounter != 0)
                    {
                        totalHeight += currentRowHeight;
                    }
                }
            } else if ((layoutMode == LAYOUT_ALL_ITEMS_EQUAL_WIDTH) && (!isFixedWidth()))
            {
                for (int i = 0; i < columnWidths.length; i++)
                {
                    columnWidths[i] = widestItem;
                }
            }

            // Each column adds columnSpacing, the last one included.
            int totalWidth = 0;
            for (int i = 0; i < columnWidths.length; i++)
            {
                totalWidth += columnWidths[i] + columnSpacing;
            }

            width = totalWidth;

            height = totalHeight;
        }
    }

    /**
     * True when the style fills the width.
     */
    public final boolean isFixedWidth()
    {
        if ((style & Item.LAYOUT_EXPAND) == Item.LAYOUT_EXPAND)
        {
            return true;
        }
        return false;
    }

    /**
     * The clip rectangle is read once and passed down, so items lying fully outside it are
     * skipped.
     */
    public void paint(int x, int y, int left, int right, Graphics graphics) {
        int cx = graphics.getClipX();
        int cy = graphics.getClipY();
        int cw = graphics.getClipWidth();
        int ch = graphics.getClipHeight();

        paintItems(model.getItems(), x, y, left, right, cx, cy, cw, ch, graphics);
    }


    /**
     * Items are painted in the same order layout placed them; the focused item is skipped and its
     * cell is kept so footer can be drawn there last.
     */
    public final void paintItems(BaseField[] items, int x, int y, int left, int right, int cx, int cy, int cw, int ch, Graphics graphics)
    {
        // position of the footer, which is drawn over the focused item
        int tx = x;
        int ty = 0;
        int tw = right;

        if (layoutMode == LAYOUT_SINGLE_ITEM || items.length == 1)
        {
            for (int i = 0; i < items.length; i++)
            {
                BaseField tab = items[i];

                // In the stacked branch the focused item is only remeasured, not painted, and
                // footer uses x, right and this item's y.
                if (i == focusIndex)
                {
                    ty = y;
                    tab.measure(right - x, right - left);
                } else
                {
                    paintItem(tab, x, y, left, right, cx, cy, cw, ch, graphics);
                }
                y += tab.height + rowSpacing;
            }
        } else
        {
            int pos = left;
            int currentColumn = 0;
            int currentRow = 0;
            for (int i = 0; i < items.length; i++)
            {
                BaseField tab = items[i];
                int w = columnWidths[currentColumn];
                // cellX is refreshed relative to left, with columnSpacing included, so it can
                // differ from the value layout stored.
                tab.cellX = pos - left;
                if (i == focusIndex)
                {
                    ty = y;
                    tx = pos;
                    tw = pos + w;
                } else
                {
                    paintItem(tab, pos, y, pos, pos + w, cx, cy, cw, ch, graphics);
                }
                pos += w + columnSpacing;

                currentColumn++;
                if (currentColumn == columns)
                {
                    currentColumn = 0;
                    y += rowHeights[currentRow] + rowSpacing;
                    pos = left;
                    currentRow++;
                }
            }

        }
        // Painting footer last puts it on top; when focusIndex matches no item, ty is still 0 and
        // footer is drawn at y 0.
        if (footer != null)
        {
            paintItem(footer, tx, ty, tx, tw, cx, cy, cw, ch, graphics);
        }
    }

    /**
     * Paints only when the item's box overlaps the clip. Example: clip y 100 to 200; an item at y
     * 90 with height 20 ends at 110, so it overlaps and is painted, while one at y 70 ends at 90
     * and is skipped.
     */
    public static void paintItem(BaseField item, int x, int y, int left, int right, int cx, int cy, int cw, int ch, Graphics graphics)
    {
        if ((y < cy + ch) &&
                ((y + item.height) > cy) &&
                (x < (cx + cw)) &&
                ((x + item.width) > cx))
        {
            item.paint(x, y, left, right, graphics);
        }
    }

    /**
     * Moves the focus according to the pressed key.
     * @param keyCode code of the pressed key
     * @param gameAction game action of the pressed key
     * @return the newly focused item, or null if the focus did not move
     */
    public BaseField keyTarget(int keyCode, int gameAction)
    {
        BaseField[] items = model.getItems();

        // Game actions produced by the number keys 2, 4, 6 and 8 fall through to null and do not
        // move focus.
        if (((gameAction == Canvas.RIGHT) && (keyCode != Canvas.KEY_NUM6)) ||
                ((gameAction == Canvas.DOWN) && (keyCode != Canvas.KEY_NUM8)))
        {
            if ((gameAction == Canvas.DOWN) && (layoutMode != LAYOUT_SINGLE_ITEM))
            {
                // findItem adds the step and then moves one more index, so a grid moves by a whole
                // row. Example: 9 items, 3 columns, focus 1: 1 + 2 = 3, then 4.
                return findItem(true, columns - 1, items);
            }
            return findItem(true, 0, items);
        }
        if (((gameAction == Canvas.LEFT) && (keyCode != Canvas.KEY_NUM4)) ||
                ((gameAction == Canvas.UP) && (keyCode != Canvas.KEY_NUM2)))
        {
            if ((gameAction == Canvas.UP) && (layoutMode != LAYOUT_SINGLE_ITEM))
            {
                // Example: 9 items, 3 columns, focus 1: 1 - 2 = -1 becomes 8, then 7, the same
                // column in the last row.
                return findItem(false, (-(columns - 1)), items);
            }
            return findItem(false, 0, items);
        }

        return null;
    }

    /**
     * Applies step first, then walks one index at a time in the given direction until it finds a
     * selectable item, and focuses it through the model.
     */
    public final BaseField findItem(boolean stepForward, int step, BaseField[] items)
    {
        // A forward step is reduced modulo the length, so with 9 items a step from focus 7 by 2
        // gives 0 and then 1; this jump does not check wrapAround.
        int idx = this.focusIndex + step;
        if (step != 0)
        {
            if (!stepForward)
            {
                if (idx < 0)
                {
                    idx = items.length + idx;
                }
            } else
            {
                idx %= items.length;
            }
        }

        boolean wrap = this.wrapAround;
        BaseField item = null;
        do
        {
            if (stepForward)
            {
                idx++;
                if (idx >= items.length)
                {
                    // The local copy lets the walk pass an end once; a second pass, or any pass
                    // without wrapping, stops the search.
                    if (!wrap)
                    {
                        break;
                    }
                    wrap = false;
                    idx = 0;
                }
            } else if (--idx < 0)
            {
                if (!wrap)
                {
                    break;
                }
                wrap = false;
                idx = items.length - 1;
            }
        } while ((item = items[idx]).selectable == 0);

        // After a break, item is null or the last non-selectable item seen, so this check rejects
        // both cases as well as footer.
        if ((item != null) && (item.selectable != 0) && (item != footer))
        {
            focusItem(idx, item);
            return item;
        }
        return null;
    }

    /**
     * The direction passed to the model is DOWN for a higher index, UP for a lower one, and 0 when
     * focus stays on the same index.
     */
    public final void focusItem(int idx, BaseField item)
    {
        int actionType;
        if (focusIndex < idx)
        {
            actionType = Canvas.DOWN;
        } else if (focusIndex == idx)
        {
            actionType = 0;
        } else
        {
            actionType = Canvas.UP;
        }
        setItemFocus(idx, item, actionType);
    }

    public final void setItemFocus(int idx, BaseField item, int actionType)
    {
        model.setFocus(idx, item, actionType);
    }



    /**
     * Style is applied both when loading starts and when it ends, so attributes present at either
     * point take effect.
     */
    public final void onLoadStart(Attributes a)
    {
        applyStyle(a);
    }

    public final void onLoadEnd(Attributes a)
    {
        applyStyle(a);
    }

    /**
     * Without attribute 4 the layout mode and columns stay as they were. With it, the mode
     * defaults to fitted columns; attribute 5 "equal" gives equal item widths, "normal" gives
     * fitted columns, and anything else is read as a comma list of widths.
     */
    public final void applyStyle(Attributes a)
    {
        super.applyStyle(a);
        Integer ht = a.getInteger(4);
        if (ht == null)
        {
            return;
        }
        columns = ht.intValue();

        layoutMode = LAYOUT_ALL_COLUMNS_EQUAL_WIDTH;
        String val = a.getString(5);
        if (val == null)
        {
            return;
        }

        if ("equal".equals(val))
        {
            layoutMode = LAYOUT_ALL_ITEMS_EQUAL_WIDTH;
        } else if ("normal".equals(val))
        {
            layoutMode = LAYOUT_ALL_COLUMNS_EQUAL_WIDTH;
        } else
        {
            // A list whose length differs from columns falls back to fitted columns; a non-numeric
            // entry makes parseInt throw out of this method.
            String[] widthes = TextUtil.splitText(val, ',');
            if (widthes.length != columns)
            {
                layoutMode = LAYOUT_ALL_COLUMNS_EQUAL_WIDTH;
            } else
            {
                layoutMode = LAYOUT_COLUMNS_WIDTHS_SPECIFIED;
                columnWidths = new int[columns];
                for (int i = 0; i < widthes.length; i++)
                {
                    columnWidths[i] = Integer.parseInt(widthes[i]);
                }
                layoutMode = LAYOUT_COLUMNS_WIDTHS_SPECIFIED;
            }
        }
    }

    /**
     * Moves focusIndex by step until a selectable item is found. A multi-item step that passes
     * either end stops at the first or last item, and goes on from there one item at a time. A
     * single step wraps once, and only when wrap is true.
     */
    public final BaseField seekItem(BaseField[] items, boolean forward, int step, boolean wrap)
    {
        int i = this.focusIndex;
        BaseField item;

        do
        {
            boolean accept;
            if (forward)
            {
                accept = (i += step) < items.length;
                if (!accept)
                {
                    // Example: 10 items, focus 8, step 5 forward: 13 is past the end, so i becomes
                    // 9 with step 1; if item 9 is not selectable, 10 is past the end again and the
                    // search goes to 0 only when wrap is true, otherwise it returns null.
                    if (step > 1)
                    {
                        step = 1;
                        i = items.length - 1;
                        accept = true;
                    } else if (wrap)
                    {
                        step = 1;
                        wrap = false;
                        i = 0;
                        accept = true;
                    }
                }
            } else
            {
                accept = (i -= step) >= 0;
                if (!accept)
                {
                    if (step > 1)
                    {
                        step = 1;
                        i = 0;
                        accept = true;
                    } else if (wrap)
                    {
                        step = 1;
                        wrap = false;
                        i = items.length - 1;
                        accept = true;
                    }
                }
            }
            if (!accept)
            {
                return null;
            }
        } while ((item = items[i]).selectable == 0);
        // focusIndex changes only when a selectable item is found, and unlike findItem the model
        // is not told about the new focus.
        this.focusIndex = i;
        return item;
    }

    /**
     * The grid reports itself as not selectable.
     */
    public final boolean isSelectable()
    {
        return false;
    }

    /**
     * Answering this calls keyTarget, which moves focus through the model whenever it finds an
     * item, so the query has the same effect as the key press.
     */
    public final boolean hasItemAt(int keyCode, int gameAction)
    {
        BaseField item = keyTarget(keyCode, gameAction);
        if (item != null)
        {
            return true;
        }
        return false;
    }

    public static boolean isSelectable2()
    {
        return false;
    }
}

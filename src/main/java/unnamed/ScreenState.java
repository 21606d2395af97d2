/*
 * A full-screen LCDUI canvas that draws its own screen furniture: a title item, a bottom item, a
 * scrollable body popup with its scrollbar, a caption, a frame, and a soft-key bar whose commands
 * either sit directly on the two soft keys or collect in a command menu popup. Layout waits for
 * the first showNotify, where initLayout sizes the soft-key bar from the label font and
 * layoutContent computes the body rectangle that paint and paintPopup then read. Key handlers and
 * paint share one lock; a key goes first to the open command menu or the body popup, and only keys
 * they leave reach soft-key and OK handling. Commands reach the installed listener through
 * CommandRelay, which first offers them to the focused item's own handler.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;

/**
 * Subclasses get layout, painting and command handling from here; the canvas is put into platform
 * full-screen mode in the constructor and again on every show, so the soft-key bar is drawn by
 * paint rather than by the device.
 */
public abstract class ScreenState extends Canvas {
   /**
    * The title item, set by setTitle as a ScrollingTextItem or by setContent as any item; its
    * measured height is kept in titleHeight and it is drawn above the body.
    */
   public BaseField contentItem;
   private boolean backgroundBelowTitle;
   private boolean titleDirty = true;
   private BaseField bottomItem;
   /**
    * Height of bottomItem, measured by setBottomItem; layoutContent pushes the body down by it.
    */
   public int bottomHeight;
   public int titleHeight;
   public Widget background;
   public BaseShape frame;
   public Attributes style;
   /**
    * The height content may use: baseHeight while the soft-key bar is shown, screenHeight in
    * full-screen mode. After initLayout, baseHeight is the screen height minus titleBarHeight,
    * which is also the y of the soft-key bar.
    */
   public int visibleHeight;
   public int baseHeight;
   /**
    * Fixed at construction; sizeChanged updates only the heights, so width-based layout keeps this
    * value.
    */
   public final int width;
   private CommandRelay commandRelay;
   /**
    * Body popup, created only when the constructor is asked for one; the layout, key and pointer
    * paths check it for null.
    */
   public PopupMenu popupMenu;
   private boolean hCenter;
   private boolean hRight;
   private boolean vCenter;
   private boolean vBottom;
   private boolean widthFromPopup;
   private boolean heightFromPopup;
   private boolean initialized;
   public int screenHeight;
   /**
    * Label font height plus 2, set by initLayout and zero until then.
    */
   public int titleBarHeight;
   private boolean fullHeightPaint;
   private Command okCommand;
   private Command leftCommand;
   private String leftLabel;
   private Command rightCommand;
   private String rightLabel;
   /**
    * Created together with commandList by the first addCommand; holds the commands that are not on
    * a soft key.
    */
   private PopupMenu menuPopup;
   private ItemList commandList;
   public boolean menuOpen;
   private Font labelFont;
   private int labelColor = 0;
   /**
    * Fill colour of the soft-key bar; -1 leaves the bar unfilled. initLayout may replace it from
    * the style attribute keyed 16.
    */
   public int backgroundColor = 16777215;
   /**
    * rightLabelX and leftLabelWidth are the pointer hit boundaries of the soft-key labels,
    * refreshed by updateLabels and paint; rightLabelX stays 0 until a right label has been
    * measured, and pointerPressed treats 0 as having no right label.
    */
   private int rightLabelX;
   private int leftLabelWidth;
   private BaseField menuOwner;
   /**
    * Scrollbar for the body popup; paint stores its x and y so pointer handlers can pass it
    * coordinates relative to itself.
    */
   public final ScrollPanel scrollPanel = new ScrollPanel(Styles.scrollStyle);
   private boolean showTitle = true;
   private ScrollingTextItem captionItem;
   private boolean showCaption;
   /**
    * gap is added below the title and bottom items; contentLeft, contentTop, contentWidth and
    * contentHeight hold the body rectangle last computed by layoutContent.
    */
   public int gap;
   public int contentLeft;
   public int contentTop;
   public int contentWidth;
   public int contentHeight;
   private int leftInset;
   private int rightInset;
   private int topInset;
   private int bottomInset;
   /**
    * Set from the style's boolean attribute keyed 116: showNotify then captures the previous
    * ScreenState into snapshot, and paint draws it behind this screen with snapshotFill over it.
    */
   private boolean useSnapshot;
   private Image snapshot;
   private Widget snapshotFill;
   public BaseField overlay;
   private boolean inPointer;
   /**
    * Serialises paint, hasPendingUpdates and the key handlers; the pointer handlers run without
    * it.
    */
   private final Object lock = new Object();
   /**
    * Commands that attachMenuOwner added for the current menu owner, so detachMenuOwner removes
    * only those and leaves commands added by other callers.
    */
   private ItemList addedCommands;

   public ScreenState(String title, Attributes style, boolean withPopup) {
      // The size is read after switching to full-screen mode, so screenHeight is the full canvas
      // height; until initLayout runs, baseHeight and visibleHeight both equal it.
      super.setFullScreenMode(true);
      this.screenHeight = this.getHeight();
      this.visibleHeight = this.screenHeight;
      this.baseHeight = this.visibleHeight;
      this.width = this.getWidth();
      this.scrollPanel.owner = this;
      // The body popup is marked top-level and owned by this screen.
      if (withPopup) {
         this.popupMenu = new PopupMenu(true);
         this.popupMenu.owner = this;
         this.popupMenu.topLevel = true;
      }

      // The style is only stored here; setStyle runs later in initLayout, so insets are still zero
      // while the title below is measured.
      this.style = style;
      this.commandRelay = new CommandRelay();
      this.setTitle(title);
   }

   // Gives the focused item's own commands the first chance, then forwards to the installed listener.
   private final class CommandRelay implements CommandListener {
      /**
       * Listener set by setCommandListener; it receives every command that no focused item claims.
       */
      public CommandListener next;
      private final ScreenState screen = ScreenState.this;

      public final void commandAction(Command command, Displayable displayable) {
         BaseField focused;
         // The focused item's handler wins only for commands in its own command list. When focus
         // sits on a PopupMenu lacking its own handler or commands, the loop below walks down the
         // chain of nested focused items and hands the command to the first one that lists it.
         if ((focused = this.screen.getFocusedItem()) != null && focused.handler != null && focused.commands != null) {
            if (focused.commands.contains(command)) {
               focused.handler.commandAction(command, displayable);
               return;
            }
         } else if (focused instanceof PopupMenu) {
            PopupMenu menu = (PopupMenu)focused;

            for(focused = menu.focusedItem; focused != null; focused = focused instanceof PopupMenu? ((PopupMenu)focused).focusedItem : null) {
               if (focused.handler != null && focused.commands != null && focused.commands.contains(command)) {
                  focused.handler.commandAction(command, displayable);
                  return;
               }
            }
         }

         // Unclaimed commands, and all commands while nothing is focused, go to the installed
         // listener; with none installed they are dropped.
         if (this.next != null) {
            this.next.commandAction(command, displayable);
         }

      }
   }

   /**
    * Runs from the first showNotify and again from sizeChanged, and must happen before painting:
    * it applies the style's insets, picks the label font and colours, and splits the screen height
    * into the soft-key bar and the area above it.
    */
   private void initLayout() {
      boolean startThread = false;
      // The shared repaint thread is created by the first screen to lay out, and only that screen
      // starts it, after its own layout is done.
      if (Styles.repaintThread == null) {
         Styles.repaintThread = new RepaintThread();
         startThread = true;
      }

      // Passing the same style object again means setStyle does not release it.
      if (this.style != null) {
         this.setStyle(this.style);
      }

      Attributes defaults;
      // The bar background comes from this screen's style attribute keyed 16, or from the defaults
      // when the style lacks it; label colour and font come from the defaults, with a bold medium
      // system font as fallback.
      if ((defaults = Styles.defaultAttributes) != null) {
         Integer color = null;
         if (this.style != null) {
            color = this.style.getInteger(16);
         }

         if (color == null) {
            color = defaults.getInteger(16);
         }

         if (color != null) {
            this.backgroundColor = color.intValue();
         }

         this.labelColor = defaults.getColor();
         if (defaults.font != null) {
            this.labelFont = defaults.font;
         } else {
            this.labelFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
         }
      } else {
         this.labelFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
      }

      this.titleBarHeight = this.labelFont.getHeight() + 2;
      // updateLabels measures with labelFont, so it must run after the font is chosen.
      this.updateLabels();
      // hiddenHeight keeps the difference set by setFullScreenMode. Example: screenHeight 320 and
      // a font 18 high give titleBarHeight 20 and baseHeight 300; a screen in full-screen mode
      // with visibleHeight 320 against baseHeight 300 has hiddenHeight -20, so visibleHeight comes
      // out 320 again.
      int hiddenHeight = this.baseHeight - this.visibleHeight;
      this.baseHeight = this.screenHeight - this.titleBarHeight;
      this.visibleHeight = this.baseHeight - hiddenHeight;
      if (this.popupMenu != null) {
         this.popupMenu.owner = this;
      }

      this.layoutContent(0, 0, this.width, this.visibleHeight);
      if (startThread) {
         Styles.repaintThread.start();
      }

      // From here on showNotify skips initLayout, and setTitleStyled and setContent relayout
      // immediately while the screen is shown.
      this.initialized = true;
   }

   /**
    * Removes the insets from the sides and top of the given area, then stacks the title, bottom
    * item and gap above the body. Example: area 240 by 300, side insets 4, top inset 2,
    * titleHeight 20, no bottom item and gap 0 give contentLeft 4, contentWidth 232, contentTop 22
    * and contentHeight 278.
    */
   public final void layoutContent(int x, int y, int w, int h) {
      int left = x + this.leftInset;
      int areaWidth = w - (this.leftInset + this.rightInset);
      int top = y + this.topInset;
      int areaHeight = h - this.topInset;
      int bodyTop = top + (this.titleHeight + this.bottomHeight + this.gap);
      int bodyHeight = areaHeight - (this.titleHeight + this.bottomHeight + this.gap);
      // The scrollbar is sized to the body first; a popup taller than the body at the narrowed
      // width needs it, so its width is taken from the body, otherwise the popup's layout is reset
      // and the full width kept.
      if (this.popupMenu != null) {
         this.scrollPanel.trackHeight = bodyHeight;
         int scrollWidth = this.scrollPanel.measureWidth(areaWidth, areaWidth);
         if (this.popupMenu.measure(areaWidth - scrollWidth, areaWidth - scrollWidth) > bodyHeight) {
            areaWidth -= scrollWidth;
         } else {
            this.popupMenu.resetLayout();
         }
      }

      this.contentLeft = left;
      this.contentTop = bodyTop;
      this.contentWidth = areaWidth;
      this.contentHeight = bodyHeight;
      // The popup's view height bounds its scrolling, as scrollBy relies on.
      if (this.popupMenu != null) {
         this.popupMenu.setViewHeight(bodyHeight);
      }

   }

   /**
    * Called by the platform when the canvas becomes visible. Failures in layout are swallowed, so
    * the steps after the try block still make this the current screen and refresh its labels.
    */
   public void showNotify() {
      try {
         if (!this.initialized) {
            this.initLayout();
         }

         Displayable current;
         // Only a different ScreenState now on display is captured: it paints itself into a
         // screen-sized image that is allocated once and reused, and an RgbFill is made for paint
         // to draw over it.
         if (this.useSnapshot && (current = Styles.display.getCurrent()) != this && current instanceof ScreenState) {
            if (this.snapshot == null) {
               this.snapshot = Image.createImage(this.width, this.screenHeight);
            }

            ((ScreenState)current).paint(this.snapshot.getGraphics());
            this.snapshotFill = new RgbFill(-1442840576);
         }

         BaseField[] items = allItems();

         for(int i = 0; i < items.length; ++i) {
            BaseField item;
            (item = items[i]).owner = this;
            item.onShow();
         }

         if (this.popupMenu != null) {
            this.popupMenu.onShow();
         }

         // With titleDirty set, the next setTitle(null) only clears the flag instead of removing
         // the title.
         this.titleDirty = true;
         // Full-screen mode is requested again through Canvas itself, not through the override
         // below, which would switch the title off.
         super.setFullScreenMode(true);
         int areaWidth = this.width - (this.leftInset + this.rightInset);
         if (this.menuOpen) {
            // Only items not laid out yet are laid out here; the open command menu takes
            // the place of the body popup.
            if (!this.menuPopup.laidOut) {
               this.menuPopup.layout(areaWidth, areaWidth);
            }
         } else if (this.popupMenu != null && !this.popupMenu.laidOut) {
            this.popupMenu.layout(areaWidth, areaWidth);
         }

         // The title item is laid out too, before the body rectangle is recomputed for the current
         // visible height.
         if (this.contentItem != null && !this.contentItem.laidOut) {
            this.contentItem.layout(areaWidth, areaWidth);
         }

         this.layoutContent(0, 0, this.width, this.visibleHeight);
      } catch (Exception e) {
      }

      // These run even when layout threw, making this the current screen for Styles and the
      // Renderer.
      Styles.currentScreen = this;
      Renderer.setCurrent(this);
      this.updateLabels();
   }

   /**
    * Drops the captured snapshot so the previous screen's image is not kept while hidden, and
    * detaches the Renderer only when its root belongs to this screen, leaving a root set by
    * another screen in place.
    */
   public void hideNotify() {
      this.snapshot = null;
      this.snapshotFill = null;
      BaseField[] items = allItems();

      for(int i = 0; i < items.length; ++i) {
         BaseField item;
         (item = items[i]).onHide();
      }

      if (this.popupMenu != null) {
         this.popupMenu.onHide();
      }

      this.titleDirty = true;
      if (Renderer.root.owner == this) {
         Renderer.setCurrent(null);
      }

   }

   /**
    * Copies the style's background, frame and insets into this screen and passes the style to the
    * body popup; the one side inset is used on both left and right. The old style is released only
    * when a different one replaces it.
    */
   public final void setStyle(Attributes newStyle) {
      if (newStyle != this.style && this.style != null) {
         this.style.release();
      }

      this.style = newStyle;
      this.background = newStyle.background;
      this.frame = newStyle.frame;
      this.topInset = newStyle.topInset;
      this.bottomInset = newStyle.bottomInset;
      this.leftInset = newStyle.sideInset;
      this.rightInset = newStyle.sideInset;
      if (this.popupMenu != null) {
         this.popupMenu.applyStyle(newStyle, true);
      }

      // Centre wins over bottom and over right when both are set.
      this.vCenter = (newStyle.flags & Item.LAYOUT_VCENTER) == Item.LAYOUT_VCENTER;
      this.vBottom = !this.vCenter && (newStyle.flags & Item.LAYOUT_BOTTOM) == Item.LAYOUT_BOTTOM;
      this.hCenter = (newStyle.flags & Item.LAYOUT_CENTER) == Item.LAYOUT_CENTER;
      this.hRight = !this.hCenter && (newStyle.flags & Item.LAYOUT_RIGHT) == Item.LAYOUT_RIGHT;
      // The shrink flags make paint size the area to the popup's width and height instead of the
      // whole inset area.
      this.widthFromPopup = (newStyle.flags & Item.LAYOUT_SHRINK) == Item.LAYOUT_SHRINK;
      this.heightFromPopup = (newStyle.flags & Item.LAYOUT_VSHRINK) == Item.LAYOUT_VSHRINK;
      // A title item already laid out is measured again against the new insets, and the flag is
      // cleared.
      if (this.contentItem != null && this.contentItem.laidOut) {
         this.contentItem.laidOut = false;
         int areaWidth = this.width - (this.leftInset + this.rightInset);
         this.titleHeight = this.contentItem.measure(areaWidth, areaWidth);
      }

      Boolean snapshotFlag;
      // The snapshot setting changes only when the style carries it; otherwise the previous value
      // stays.
      if ((snapshotFlag = newStyle.getBoolean(116)) != null) {
         this.useSnapshot = snapshotFlag.booleanValue();
      }

   }

   /**
    * Reports whether anything is still animating, advancing it one step: each advanceScroll call
    * runs even when pending is already true, because |= does not short-circuit. Returns false
    * before initLayout and on any exception.
    */
   public boolean hasPendingUpdates() {
      if (!this.initialized) {
         return false;
      } else {
         synchronized(this.lock) {
            try {
               boolean pending = false;
               // With a background present, the shared Widget busy state counts as pending.
               if (this.background != null) {
                  pending = Widget.isBusy();
               }

               // Only the popup on show is advanced: the command menu while open, the body popup
               // otherwise.
               if (this.menuOpen) {
                  pending |= this.menuPopup.advanceScroll();
               } else if (this.popupMenu != null) {
                  pending |= this.popupMenu.advanceScroll();
               }

               if (this.contentItem != null) {
                  pending |= this.contentItem.advanceScroll();
               }

               if (Renderer.root != null && Renderer.isVisible()) {
                  pending |= Renderer.root.advanceScroll();
               }

               return pending;
            } catch (Exception e) {
               return false;
            }
         }
      }
   }

   /**
    * Draws in layers, later ones on top: snapshot, background, title, bottom item, body popup and
    * scrollbar clipped to the body, caption, frame, Renderer content, the open command menu, and
    * last the soft-key bar. Holding the lock keeps key handlers from changing state mid-frame.
    */
   public void paint(Graphics g) {
      synchronized(this.lock) {
         if (this.useSnapshot && this.snapshot != null) {
            g.drawImage(this.snapshot, 0, 0, Graphics.TOP | Graphics.LEFT);
            this.snapshotFill.draw(0, 0, this.width, this.visibleHeight, g);
         }

         int areaWidth = this.width - this.leftInset - this.rightInset;
         int left = this.leftInset;
         int right = left + areaWidth;
         // With the width shrink flag the area takes the popup's width, and a wider title is
         // measured again to wrap at it. Example: width 240, no insets and popup width 160 give
         // left 40 and right 200 when centred, left 80 and right 240 when right-aligned.
         if (this.widthFromPopup) {
            int popupWidth = this.contentWidth;
            if (this.popupMenu != null) {
               popupWidth = this.popupMenu.measureWidth(areaWidth, areaWidth);
               if (this.contentItem != null && this.contentItem.width > popupWidth) {
                  this.titleHeight = this.contentItem.measure(popupWidth, popupWidth);
               }
            }

            areaWidth = popupWidth;
            if (this.hRight) {
               left = right - areaWidth;
            } else if (this.hCenter) {
               left = (this.width - areaWidth) / 2;
               right = this.width - left;
            } else {
               right = left + areaWidth;
            }
         }

         int areaHeight = this.screenHeight - this.topInset - this.bottomInset;
         int top = this.topInset;
         // With the height shrink flag the area is the popup plus the title. Example:
         // visibleHeight 300, no insets and areaHeight 100 give top 199 for bottom alignment and
         // top 100 when centred.
         if (this.heightFromPopup) {
            int popupHeight = this.contentHeight;
            if (this.popupMenu != null) {
               popupHeight = this.popupMenu.measure(areaWidth, areaWidth);
            }

            areaHeight = popupHeight + this.titleHeight;
            if (this.vBottom) {
               top = this.visibleHeight - (this.bottomInset + areaHeight + 1);
            } else if (this.vCenter) {
               top = (this.visibleHeight - (this.bottomInset + this.topInset + areaHeight)) / 2;
            }
         }

         // The fill covers only the computed area, so a snapshot outside it stays visible; with no
         // background the area is filled with a fixed colour.
         if (this.background != null) {
            int fillHeight = areaHeight;
            int fillTop = top;
            if (this.fullHeightPaint) {
               fillHeight = this.visibleHeight - this.topInset - this.bottomInset + 1;
            }

            if (this.backgroundBelowTitle) {
               fillHeight -= this.titleHeight;
               fillTop += this.titleHeight;
            }

            this.background.draw(left, fillTop, areaWidth, fillHeight, g);
         } else {
            int fillHeight = areaHeight;
            int fillTop = top;
            if (this.fullHeightPaint) {
               fillHeight = this.visibleHeight - this.topInset - this.bottomInset + 1;
            }

            if (this.backgroundBelowTitle) {
               fillHeight -= this.titleHeight;
               fillTop += this.titleHeight;
            }

            g.setColor(16777215);
            g.fillRect(left, fillTop, areaWidth, fillHeight);
         }

         // y walks down the stack and ends at the top of the body; when showTitle is false the
         // title and its height are both skipped.
         int y = top;
         if (this.contentItem != null && this.showTitle) {
            this.contentItem.paint(left, top, left, right, g);
            y += this.titleHeight;
         }

         // bottomItem.y is stored so pointerPressed can turn taps into the item's coordinates.
         if (this.bottomItem != null) {
            this.bottomItem.paint(left, y, left, right, g);
            this.bottomItem.y = y;
            y += this.bottomHeight;
         }

         int captionTop = y;
         g.getClipX();
         g.getClipY();
         g.getClipWidth();
         g.getClipHeight();
         // Body drawing is clipped to the area below the stacked items so the popup cannot paint
         // over them.
         g.setClip(left, y, areaWidth, this.visibleHeight - y);
         if (this.popupMenu != null) {
            this.paintPopup(g);
         }
         // The scrollbar is drawn only when the popup is taller than the body; its x is the area's
         // right edge minus the value computeScroll returns, and its position is kept for pointer
         // handling.
         if (this.popupMenu != null && this.popupMenu.height > this.contentHeight) {
            int scrollX = areaWidth + this.leftInset - this.scrollPanel.computeScroll(areaWidth, this.contentHeight, this.popupMenu.height, this.popupMenu.scrollPos, this.popupMenu.paddingTop, this.popupMenu.paddingBottom, this.popupMenu.selectedIndex, this.popupMenu.size());
            this.scrollPanel.x = scrollX;
            this.scrollPanel.y = this.contentTop;
            this.scrollPanel.paint(scrollX, this.contentTop, scrollX, right, g);
         }

         // The clip goes back to the whole screen before the caption, frame and overlays.
         g.setClip(0, 0, this.width, this.screenHeight);
         if (this.showCaption) {
            this.captionItem.paint(this.leftInset, captionTop, this.leftInset, right, g);
         }

         if (this.frame != null) {
            this.frame.draw(left, this.topInset, areaWidth, areaHeight, g);
         }

         // Renderer content lands above the screen's own layers but below the command menu and
         // soft-key bar.
         Renderer.paint(g, this.width);
         int barWidth = this.width;
         // The open command menu sits just above the soft-key bar but never above the body top
         // minus the gap; it is clipped there and given that height as its view, so a long menu
         // scrolls. Example: baseHeight 300 and a menu 120 high give menuTop 179; with a clip top
         // of 200 the menu starts at 200 with a view 100 high.
         if (this.menuOpen) {
            int menuClipTop = y - this.gap;
            int menuHeight = this.menuPopup.measure(this.width, this.width);
            int menuTop;
            if ((menuTop = this.baseHeight - (menuHeight + 1)) < menuClipTop) {
               menuTop = menuClipTop;
            }

            this.menuPopup.setViewHeight(this.baseHeight - menuClipTop);
            g.setClip(0, menuClipTop, this.width, this.baseHeight - menuClipTop);
            this.menuPopup.paint(0, menuTop, 0, this.width, g);
            g.setClip(0, 0, this.width, this.screenHeight);
         }

         // The bar is drawn at baseHeight, titleBarHeight high, while the title is shown or the
         // menu is open; in full-screen mode with the menu open it covers the bottom of the
         // content.
         if (this.showTitle || this.menuOpen) {
            // -1 leaves the bar unfilled.
            if (this.backgroundColor != -1) {
               g.setColor(this.backgroundColor);
               g.fillRect(0, this.baseHeight, barWidth, this.titleBarHeight);
            }

            g.setColor(this.labelColor);
            g.setFont(this.labelFont);
            String label;
            if ((label = this.leftLabel) != null) {
               // The right label ends at the screen edge, and rightLabelX records where it starts
               // for pointer hit tests.
               g.drawString(label, 2, this.baseHeight + 2, Graphics.TOP | Graphics.LEFT);
            }

            if ((label = this.rightLabel) != null) {
               g.drawString(label, barWidth, this.baseHeight + 2, Graphics.TOP | Graphics.RIGHT);
               this.rightLabelX = barWidth - this.labelFont.stringWidth(label);
            }
         }

      }
   }

   /**
    * Places the body popup in the body rectangle, paints it and stores its x and y for
    * handlePopupPointer. Vertical alignment applies only when the popup fits its view height; a
    * taller popup stays at the top and scrolls. With the height shrink flag paint has already
    * moved the area, so the popup starts at the clip top paint set below the stacked items.
    */
   public final void paintPopup(Graphics g) {
      int top = this.contentTop;
      int left = this.contentLeft;
      int areaHeight = this.contentHeight;
      int areaWidth = this.contentWidth;
      int popupHeight;
      if ((popupHeight = this.popupMenu.measure(areaWidth, areaWidth)) <= this.popupMenu.viewHeight) {
         if (this.vCenter) {
            if (this.heightFromPopup) {
               top = g.getClipY();
            } else {
               top += (areaHeight - popupHeight) / 2;
            }
         } else if (this.vBottom) {
            if (this.heightFromPopup) {
               top = g.getClipY();
            } else {
               top += areaHeight - popupHeight;
            }
         }
      }

      int popupWidth = this.popupMenu.width;
      // Alignment narrows the paint width to the popup's width. Example: body width 232 and popup
      // width 160 give a shift of 36 when centred or 72 when right-aligned, and a width of 160
      // either way.
      if (this.hCenter) {
         left += (areaWidth - popupWidth) / 2;
         areaWidth -= areaWidth - popupWidth;
      } else if (this.hRight) {
         int shift = areaWidth - popupWidth;
         left += shift;
         areaWidth -= shift;
      }

      this.popupMenu.x = left;
      this.popupMenu.y = top;
      this.popupMenu.paint(left, top, left, left + areaWidth, g);
   }

   /**
    * Gives text only when the title item is a ScrollingTextItem, as setTitle makes; an item of
    * another type set through setContent gives null.
    */
   public String getTitle() {
      if (this.contentItem == null) {
         return null;
      } else {
         return !(this.contentItem instanceof ScrollingTextItem)?null:((ScrollingTextItem)this.contentItem).text;
      }
   }

   public void setTitle(String title) {
      this.setTitleStyled(title, null);
   }

   /**
    * Replaces the title item with a new ScrollingTextItem in the shared title style, optionally
    * overlaid with titleStyle, measured at the inset width. A null title removes the title, except
    * while titleDirty is set, which it is at construction and after showNotify and hideNotify;
    * then it only clears the flag and keeps the current title.
    */
   public final void setTitleStyled(String title, Attributes titleStyle) {
      if (title == null && this.titleDirty) {
         this.titleDirty = false;
      } else {
         if (title != null) {
            this.contentItem = new ScrollingTextItem(null, title, Styles.titleStyle);
            this.contentItem.owner = this;
            if (titleStyle != null) {
               this.contentItem.applyStyle(titleStyle);
            }

            int areaWidth = this.width - (this.leftInset + this.rightInset);
            this.titleHeight = this.contentItem.measure(areaWidth, areaWidth);
         } else {
            this.contentItem = null;
            this.titleHeight = 0;
         }

         // Before the first show, or while hidden, relayout waits for showNotify.
         if (this.initialized && super.isShown()) {
            this.layoutContent(0, 0, this.width, this.visibleHeight);
            this.repaint();
         }

      }
   }

   /**
    * Installs any item as the title item, measured at the inset width; unlike setTitleStyled, null
    * always removes it.
    */
   public final void setContent(BaseField item) {
      this.contentItem = item;
      if (item != null) {
         int areaWidth = this.width - (this.leftInset + this.rightInset);
         this.titleHeight = this.contentItem.measure(areaWidth, areaWidth);
         item.owner = this;
      } else {
         this.titleHeight = 0;
      }

      if (this.initialized && super.isShown()) {
         this.layoutContent(0, 0, this.width, this.visibleHeight);
         this.repaint();
      }

   }

   /**
    * With the command menu closed the body popup sees the key first; only keys it does not consume
    * reach soft-key, menu and OK handling.
    */
   public void keyPressed(int keyCode) {
      // The phone's own soft keys, -6 and -7, are taken as the left and right soft keys too.
      keyCode = keyCode == -6 ? -21 : keyCode == -7 ? -22 : keyCode;
      synchronized(this.lock) {
         int action = -1;
         try {
            try {
               // If the platform cannot map the key, action stays -1.
               action = this.getGameAction(keyCode);
            } catch (Exception e) {
            }

            boolean handled = false;
            if (!this.menuOpen) {
               handled = this.handleKey(keyCode, action);
            }

            if (!handled) {
               // -21 and -22 are handled as the left and right soft keys. The left key runs the
               // left command, or opens a non-empty menu, or else falls back to FIRE.
               if (keyCode == -21) {
                  if (this.leftCommand != null) {
                     this.dispatchCommand(this.leftCommand);
                     return;
                  }

                  if (!this.menuOpen && this.menuPopup != null && this.menuPopup.size() != 0) {
                     this.setMenuOpen(true);
                     this.repaint();
                     return;
                  }

                  // With the menu open this FIRE is handed to the menu below; with the menu closed
                  // the soft-key check below returns before the OK command is reached.
                  action = Canvas.FIRE;
               } else if (keyCode == -22 && !this.menuOpen && this.rightCommand != null) {
                  this.dispatchCommand(this.rightCommand);
                  return;
               }

               boolean softKey = false;
               if (keyCode == -21 || keyCode == -22) {
                  softKey = true;
               }

               if (this.menuOpen) {
                  // The right soft key steps back in the open menu: LEFT is sent to it, and the
                  // menu closes when LEFT is not consumed or the selection moves.
                  if (keyCode == -22) {
                     int selected = this.menuPopup.selectedIndex;
                     if (!this.menuPopup.handleKey(0, Canvas.LEFT) || selected != this.menuPopup.selectedIndex) {
                        this.setMenuOpen(false);
                     }
                  } else {
                     this.menuPopup.handleKey(keyCode, action);
                  }

                  this.repaint();
                  return;
               }

               // Soft keys nothing claimed are dropped here, so they never count as FIRE for the
               // OK command.
               if (softKey) {
                  return;
               }
            }

            // FIRE from the 5 key is excluded, so that key does not also run the OK command.
            if (!handled && action == Canvas.FIRE && keyCode != Canvas.KEY_NUM5 && this.okCommand != null) {
               this.dispatchCommand(this.okCommand);
            }

            // Only keys the body popup consumed repaint here; the command and menu paths returned
            // earlier.
            if (handled) {
               this.markDirty();
               this.repaint();
            }
         } catch (Exception e) {
            e.printStackTrace();
            return;
         } finally {
            // Runs on every exit, including the early returns, clearing the flag markDirty may
            // have set.
            this.inPointer = false;
         }
      }
   }

   /**
    * Repeats, unlike presses, are not remapped from -6 and -7; they go to the open command menu or
    * else the body popup and repaint only when consumed. The game action is read outside the lock.
    */
   public void keyRepeated(int keyCode) {
      int action = 0;

      try {
         action = this.getGameAction(keyCode);
      } catch (Exception e) {
      }

      synchronized(this.lock) {
         if (this.menuOpen && this.menuPopup != null) {
            if (this.menuPopup.repeatKey(keyCode, action)) {
               this.repaint();
            }

         } else {
            if (this.handleRepeat(keyCode, action)) {
               this.repaint();
            }

         }
      }
   }

   /**
    * Same routing as keyRepeated, for key releases.
    */
   public void keyReleased(int keyCode) {
      int action = 0;

      try {
         action = this.getGameAction(keyCode);
      } catch (Exception e) {
      }

      synchronized(this.lock) {
         if (this.menuOpen && this.menuPopup != null) {
            if (this.menuPopup.releaseKey(keyCode, action)) {
               this.repaint();
            }

         } else {
            if (this.handleRelease(keyCode, action)) {
               this.repaint();
            }

         }
      }
   }

   public static BaseField[] allItems() {
      return new BaseField[0];
   }

   /**
    * Returns false without a body popup, letting keyPressed go on to soft-key handling.
    */
   public final boolean handleKey(int keyCode, int action) {
      return this.popupMenu == null?false:this.popupMenu.handleKey(keyCode, action);
   }

   public final boolean handleRepeat(int keyCode, int action) {
      return this.popupMenu == null?false:this.popupMenu.repeatKey(keyCode, action);
   }

   public final boolean handleRelease(int keyCode, int action) {
      return this.popupMenu == null?false:this.popupMenu.releaseKey(keyCode, action);
   }

   /**
    * Sets inPointer only when an overlay exists; the key and pointer handlers clear it again in
    * their finally blocks.
    */
   public final void markDirty() {
      if (this.overlay != null && !this.inPointer) {
         this.inPointer = true;
      }

   }

   /**
    * The listener is kept behind CommandRelay rather than given to Canvas, so commands reach it
    * only through dispatchCommand.
    */
   public void setCommandListener(CommandListener listener) {
      this.commandRelay.next = listener;
   }

   /**
    * With a non-empty menu the left label is Select while the menu is open, the left command's
    * label when one is set, or Options, and the right label is Cancel while open; a right command
    * replaces the right label while the menu is closed. Both labels are overwritten each time.
    * Needs labelFont from initLayout.
    */
   public final void updateLabels() {
      String left = null;
      String right = null;
      int barWidth = this.width;
      if (this.menuPopup != null && this.menuPopup.size() > 0) {
         String label;
         if (this.menuOpen) {
            label = "Select";
         } else if (this.leftCommand != null) {
            label = this.leftCommand.getLabel();
         } else {
            label = "Options";
         }

         left = label;
         this.leftLabelWidth = 0 + this.labelFont.stringWidth(label);
         if (this.menuOpen) {
            right = "Cancel";
         }
      }

      if (this.rightCommand != null && !this.menuOpen) {
         String label = this.rightCommand.getLabel();
         this.rightLabelX = barWidth - this.labelFont.stringWidth(label);
         right = label;
      }

      this.leftLabel = left;
      this.rightLabel = right;
   }

   /**
    * onShow and onHide run only on a real change, and opening moves focus to the first menu item;
    * labels are recomputed either way.
    */
   public final void setMenuOpen(boolean open) {
      if (!open && this.menuOpen) {
         this.menuPopup.onHide();
      } else if (open && !this.menuOpen) {
         this.menuPopup.setFocus(0);
         this.menuPopup.onShow();
      }

      this.menuOpen = open;
      this.updateLabels();
   }

   /**
    * Closes an open command menu and says whether it did.
    */
   public boolean dismiss() {
      if (!this.menuOpen) {
         return false;
      }

      this.setMenuOpen(false);
      this.repaint();
      return true;
   }

   public void addCommand(Command command) {
      this.addCommand(command, Styles.commandStyle);
   }

   /**
    * Sorts a command onto a soft key or into the menu. The first menu command also becomes
    * leftCommand so the left key runs it directly; the next one clears leftCommand and the left
    * key opens the menu instead. Menu entries stay in ascending priority value, each placed before
    * the first with a greater value: with priorities 1 and 3, adding 2 inserts at index 1, while
    * another 3 is appended.
    */
   public final void addCommand(Command command, Attributes itemStyle) {
      int type;
      // The OK command with the highest priority value is kept for FIRE.
      if ((type = command.getCommandType()) == Command.OK && (this.okCommand == null || this.okCommand.getPriority() < command.getPriority())) {
         this.okCommand = command;
      }

      // The list and menu popup are created on the first command, even one that ends up on the
      // right soft key.
      if (this.commandList == null) {
         this.commandList = new ItemList(6, 50);
         this.menuPopup = new PopupMenu(true, Styles.defaultAttributes);
         this.menuPopup.owner = this;
         if (this.menuPopup.pendingCommand != null) {
            this.menuPopup.addItem(this.menuPopup.pendingCommand);
         }

         this.menuPopup.flags |= Item.LAYOUT_SHRINK;
      }

      // Duplicates and commands already on a soft key are ignored. BACK, CANCEL and
      // EXIT become the right soft key unless an existing right command has equal or lower
      // priority; everything else goes into the menu.
      if (command != this.leftCommand && command != this.rightCommand && !this.commandList.contains(command)) {
         if (type != Command.BACK && type != Command.CANCEL && type != Command.EXIT || this.rightCommand != null && command.getPriority() >= this.rightCommand.getPriority()) {
            ArrowItem item;
            (item = new ArrowItem(command, this.menuPopup, itemStyle)).owner = this;
            if (this.commandList.size != 0) {
               this.leftCommand = null;
               int priority = command.getPriority();
               Command[] commands = (Command[])this.commandList.toArray(new Command[this.commandList.size]);
               boolean inserted = false;

               for(int i = 0; i < commands.length; ++i) {
                  Command existing = commands[i];
                  if (command == existing) {
                     return;
                  }

                  if (existing.getPriority() > priority) {
                     this.commandList.insert(i, command);
                     this.menuPopup.insertItem(i, item);
                     inserted = true;
                     break;
                  }
               }

               if (!inserted) {
                  this.commandList.add(command);
                  this.menuPopup.addItem(item);
               }
            } else {
               this.commandList.add(command);
               this.menuPopup.addItem(item);
               this.leftCommand = command;
            }

            // Labels need the font from initLayout, so they are refreshed here only while shown;
            // showNotify refreshes them otherwise.
            if (super.isShown()) {
               this.updateLabels();
               this.repaint();
            }

            return;
         }

         // The previous right soft key command moves into the menu.
         if (this.rightCommand != null) {
            ArrowItem moved;
            (moved = new ArrowItem(this.rightCommand, this.menuPopup, itemStyle)).owner = this;
            this.menuPopup.addItem(moved);
            // When it is the only menu entry it also goes on the left soft key, as a first menu
            // command does.
            if (this.menuPopup.size() == 1) {
               this.leftCommand = this.rightCommand;
            } else {
               this.leftCommand = null;
            }

            this.commandList.add(this.rightCommand);
         }

         this.rightCommand = command;
         if (super.isShown()) {
            this.updateLabels();
            this.repaint();
         }
      }

   }

   /**
    * Removing the right command promotes the first BACK or CANCEL command from the menu to the
    * right soft key and takes it out of the menu; EXIT is not promoted. Other commands are removed
    * from the menu at their list index, and unknown ones are ignored.
    */
   public void removeCommand(Command command) {
      if (this.rightCommand == command) {
         this.rightCommand = null;
         if (this.commandList != null) {
            Command[] commands = (Command[])this.commandList.toArray(new Command[this.commandList.size]);

            for(int i = 0; i < commands.length; ++i) {
               Command candidate;
               int type;
               if ((type = (candidate = commands[i]).getCommandType()) == Command.BACK || type == Command.CANCEL) {
                  // commandList and menuPopup are indexed alike, so both are removed at the same
                  // position.
                  this.menuPopup.removeAt(i);
                  this.commandList.removeAt(i);
                  this.rightCommand = candidate;
                  break;
               }
            }
         }

         if (super.isShown()) {
            this.updateLabels();
            this.repaint();
         }
      } else if (this.commandList != null) {
         int index;
         if ((index = this.commandList.indexOf(command)) == -1) {
            return;
         }

         this.commandList.removeAt(index);
         if (this.leftCommand == command) {
            this.leftCommand = null;
            this.menuPopup.removeAt(index);
         } else {
            this.menuPopup.removeAt(index);
         }

         if (super.isShown()) {
            this.updateLabels();
            this.repaint();
         }
      }

   }

   /**
    * Makes owner the target for command routing when there is no body popup, and merges its
    * commands into this screen, recording the ones actually added; an owner without commands
    * clears that record.
    */
   public final void attachMenuOwner(BaseField owner) {
      this.menuOwner = owner;
      if (owner.commands != null) {
         Command[] commands = (Command[])owner.commands.toArray(new Command[owner.commands.size]);
         if (this.addedCommands == null) {
            this.addedCommands = new ItemList(commands.length);
         }

         for(int i = 0; i < commands.length; ++i) {
            Command command = commands[i];
            // Commands already in the menu are neither added again nor recorded, so detaching
            // leaves them in place.
            if (this.commandList == null || !this.commandList.contains(command)) {
               this.addCommand(command);
               this.addedCommands.add(command);
            }
         }
      } else if (this.addedCommands != null) {
         this.addedCommands.clear();
      }

   }

   /**
    * Removes the recorded commands only when the owner has commands, then forgets the owner if it
    * is the current one.
    */
   public final void detachMenuOwner(BaseField owner) {
      if (owner.commands != null && this.addedCommands != null) {
         Command[] commands = (Command[])this.addedCommands.toArray(new Command[this.addedCommands.size]);

         for(int i = 0; i < commands.length; ++i) {
            this.removeCommand(commands[i]);
         }
      }

      if (this.menuOwner == owner) {
         this.menuOwner = null;
      }

   }

   /**
    * Closing the menu first also refreshes the labels; the command then goes through CommandRelay
    * so the focused item can claim it, and exceptions from handlers are ignored.
    */
   public final void dispatchCommand(Command command) {
      this.setMenuOpen(false);
      if (this.commandRelay != null) {
         try {
            this.commandRelay.commandAction(command, this);
         } catch (Exception e) {
         }
      }

   }

   /**
    * Drags go only to the scrollbar, in coordinates relative to its last painted position.
    */
   public void pointerDragged(int x, int y) {
      if (this.scrollPanel.pointerDragged(x - this.scrollPanel.x, y - this.scrollPanel.y)) {
         return;
      }
   }

   /**
    * Taps below visibleHeight hit the soft-key bar: at or right of rightLabelX act as the right
    * key, at or left of leftLabelWidth as the left key, and other taps there fall through. Above
    * the bar an open menu takes the tap; otherwise the bottom item, the scrollbar and the body
    * popup are tried in that order.
    */
   public void pointerPressed(int x, int y) {
      try {
         if (y > this.visibleHeight) {
            if (x >= this.rightLabelX && this.rightLabelX != 0) {
               if (this.menuOpen) {
                  this.setMenuOpen(false);
               } else if (this.rightCommand != null) {
                  this.dispatchCommand(this.rightCommand);
               }

               this.repaint();
               return;
            }

            if (x <= this.leftLabelWidth) {
               if (this.menuOpen) {
                  this.menuPopup.handleKey(0, Canvas.FIRE);
                  this.setMenuOpen(false);
               } else if (this.leftCommand != null) {
                  this.dispatchCommand(this.leftCommand);
               } else {
                  this.setMenuOpen(true);
               }

               this.repaint();
               return;
            }
         } else if (this.menuOpen) {
            // menuTop is derived from baseHeight and the menu's height, as in paint, to turn the
            // tap into menu coordinates.
            int menuTop = this.baseHeight - (this.menuPopup.height + 1);
            if (this.menuPopup.selectAt(x, y - menuTop)) {
               this.setMenuOpen(false);
               this.setMenuOpen(true);
            }

            // A tap the menu does not handle closes it.
            if (!this.menuPopup.handlePointer(x, y - menuTop)) {
               this.setMenuOpen(false);
            }

            this.repaint();
            return;
         }

         if (this.bottomItem != null && this.bottomItem.handlePointer(x - this.bottomItem.x, y - this.bottomItem.y)) {
            return;
         }

         if (this.scrollPanel.pointerPressed(x - this.scrollPanel.x, y - this.scrollPanel.y)) {
            return;
         }

         if (this.handlePopupPointer(x, y)) {
            this.markDirty();
            this.repaint();
         }
      } catch (Exception e) {
      } finally {
         this.inPointer = false;
      }
   }

   /**
    * Uses the x and y that paintPopup stored, so hits match the popup as last painted.
    */
   public final boolean handlePopupPointer(int x, int y) {
      if (this.popupMenu == null) {
         return false;
      } else {
         return this.popupMenu.handlePointer(x - this.popupMenu.x, y - this.popupMenu.y);
      }
   }

   /**
    * Overrides Canvas without calling it, so the platform full-screen mode stays on and only the
    * drawn title and soft-key bar switch. In full-screen mode content may use the whole screen
    * height; otherwise it stops at baseHeight, above the bar.
    */
   public void setFullScreenMode(boolean fullScreen) {
      this.showTitle = !fullScreen;
      if (fullScreen) {
         this.visibleHeight = this.screenHeight;
      } else {
         this.visibleHeight = this.baseHeight;
      }

      this.repaint();
   }

   public void sizeChanged(int newWidth, int newHeight) {
      // Before initialisation only the height is kept; initLayout then reads the new height when
      // the screen is first shown.
      this.screenHeight = newHeight;
      if (!this.initialized) {
         return;
      }

      // The part of the screen hidden or shown by setFullScreenMode is kept across the resize.
      this.visibleHeight = newHeight - this.titleBarHeight - (this.baseHeight - this.visibleHeight);
      // Example: a new height of 400 with titleBarHeight 20 in normal mode gives visibleHeight and
      // baseHeight 380; initLayout then rebuilds the bar from the font and lays out again. Width
      // is final and keeps its value.
      this.baseHeight = newHeight - this.titleBarHeight;
      this.initLayout();
      this.layoutContent(0, 0, this.width, this.visibleHeight);
   }

   /**
    * Measures the item at the full screen width, not the inset width, and recomputes the body at
    * once; its y starts at titleHeight and paint updates it.
    */
   public final void setBottomItem(BaseField item) {
      this.bottomItem = item;
      if (item == null) {
         this.bottomHeight = 0;
      } else {
         item.owner = this;
         this.bottomItem.y = this.titleHeight;
         this.bottomHeight = item.measure(this.width, this.width);
      }

      this.layoutContent(0, 0, this.width, this.visibleHeight);
   }

   /**
    * Picks the item CommandRelay offers commands to. With scanFocus set it is the first selectable
    * item at or after firstVisible, falling back to the popup's focusedItem when there is none;
    * without a body popup it is the menu owner set by attachMenuOwner.
    */
   public final BaseField getFocusedItem() {
      if (this.popupMenu != null) {
         if (this.popupMenu.scanFocus) {
            BaseField[] items = this.popupMenu.getItems();

            for(int i = 0; i < items.length; ++i) {
               if (i >= this.popupMenu.firstVisible && items[i].selectable != 0) {
                  return items[i];
               }
            }
         }

         return this.popupMenu.focusedItem;
      } else {
         return this.menuOwner;
      }
   }

   public final void scrollBy(int delta) {
      if (this.popupMenu != null) {
         // Offsets are zero or negative. The result is clamped between viewHeight minus height
         // and 0; for example, viewHeight 100, height 300 and offset -150 with delta -100 is
         // clamped to -200.
         if (this.popupMenu.getScrollOffset() + delta > 0) {
            this.popupMenu.scrollTo(0);
         } else if (this.popupMenu.getScrollOffset() + delta < this.popupMenu.viewHeight - this.popupMenu.height) {
            this.popupMenu.scrollTo(this.popupMenu.viewHeight - this.popupMenu.height);
         } else {
            this.popupMenu.scrollTo(this.popupMenu.getScrollOffset() + delta);
         }

         // Repaints even when the offset was already at its limit.
         this.repaint();
      }
   }
}

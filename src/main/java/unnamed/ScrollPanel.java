package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Scroll bar with a thumb and optional arrow icons.
 */
public final class ScrollPanel extends BaseField {
  /**
   * Width of the scroll bar
   */
  public int barWidth = 2;

  /**
   * The color of the thumb, set by style sheets
   */
  public int color;

  /**
   * How the thumb position and size are computed
   */
  public int scrollMode = 2;

  /**
   * Up icon set by the style
   */
  public Image upIcon;

  /**
   * Down icon set by the style
   */
  public Image downIcon;

  /**
   * Offset of the thumb within the track
   */
  public int scrollOffset;

  /**
   * The size of the updateable thumb size set by the scroller every time
   * it's recomputed
   */
  public int thumbHeight;

  /**
   * If we should be visible, set by the thumb update computation
   */
  private boolean active;

  /**
   * Laid out length of the panel
   */
  public int trackHeight;

  // local touch screen tracking
  public static int lastTouchY = 0;

  public ScrollPanel() {
    // do nothing
  }

  public ScrollPanel(Attributes style) {

    super(style);

  }

  /**
   * Recomputes the thumb for the current scroll state and returns the laid out width.
   */
  public final int computeScroll(int scrollIndex, int scrollExtent, int scrollThumb, int pageThumb, int thumbOffset,
          int thumbLength, int contentExtent, int contentLength) {

    // When the visible extent holds all the content, the bar is hidden and takes no width.
    if (scrollExtent >= scrollThumb) {

      // can fit everything, no update needed
      this.active = false;
      return 0;
    }

    // scrolling is active
    this.active = true;

    // remember the track length
    this.trackHeight = scrollExtent;

    // Cursor mode uses 8 bit fixed point: for an extent of 100 and length of 400, the step is 64,
    // i.e. a quarter of a pixel per item.
    if (scrollMode == 1 && contentExtent != -1) {

      // cursor based scrolling
      int stepIncrement = (scrollExtent << 8) / contentLength;

      // this is just a visual representation of the cursor movement
      this.scrollOffset = (stepIncrement * contentExtent) >>> 8;

      // The thumb height is the step with its fraction dropped, so it is 0 when the step is under
      // one pixel.
      this.thumbHeight = (stepIncrement >>> 8);

    } else if (scrollMode == 0 && thumbLength != 0) {

      // step scrolling
      this.scrollOffset = ((thumbOffset - pageThumb) * scrollExtent) / scrollThumb;
      // Thumb size is the share of the content shown, scaled to the track.
      this.thumbHeight = (thumbLength * scrollExtent) / scrollThumb;
    } else {

      // pixel based scrolling
      this.scrollOffset = (-pageThumb * scrollExtent) / scrollThumb;
      // The thumb offset uses the negated page offset; 21 pixels are taken off the thumb height.
      this.thumbHeight = (scrollExtent * scrollExtent) / scrollThumb - 21;
    }    

    // Layout is run only once; later calls just return the stored width.
    if (!laidOut) {
      layout(scrollIndex, scrollIndex);
    }
    return width;
  }


  /**
   * It's the responsibility of the scroller to layout the height correctly
   * in reponse to the computation of computeScroll
   */
  public final void layoutText(int refWidth, int totalHeight) {
    // The style can set the bar width through key 119.
    this.contentWidth = barWidth;

    // we position the scroller based on the visible height
    this.contentHeight = this.trackHeight - (paddingTop + paddingBottom);
  }

  /**
   * Scrollers don't draw themselves if they're inactive
   */
  public final void paint(int x, int y, int left, int right, Graphics g) {
    // An inactive bar paints nothing, as computeScroll found that all content fits.
    if (!active) {
      return;
    }
    super.paint(x, y, left, right, g);
  }

  // draws the thumb and the arrow icons
  public final void paintText(int x, int y, int left, int right, Graphics g) {

    // The 9 pixel offset matches the one in pointerPressed; both must change together.
    g.setColor(color);

    // draw the main thumb
    g.fillRect(x, y + scrollOffset + 9, contentWidth, thumbHeight);

    // draw the arrows
    if (upIcon != null) {

      // set the up icon
      g.drawImage(upIcon, x - 2, y - 2, Graphics.TOP | Graphics.LEFT);
    }
    if (downIcon != null) {

      // draw down icon at the bottom
      g.drawImage(downIcon, x - 2, (y + this.trackHeight) - 12, Graphics.TOP | Graphics.LEFT);
    }
  }

  public final void applyStyle(Attributes style) {

    // get the base attributes
    super.applyStyle(style);

    Integer width = style.getInteger(119);
    if (width != null) {
      this.barWidth = width.intValue();
    }
    Integer color = style.getInteger(120);
    if (color != null) {
      this.color = color.intValue();
    }

    // get the scroller mode
    Integer mode = style.getInteger(123);
    if (mode != null) {
      this.scrollMode = mode.intValue();
    }

    // get the icons
    String iURL = style.getString(124);
    if (iURL != null) {
      // Styles that fail to load are left as they were.
      try {
        this.upIcon = Image.createImage(iURL);
      } catch (IOException e) {
      }
    }
    iURL = style.getString(125);
    if (iURL != null) {
      try {
        this.downIcon = Image.createImage(iURL);
      } catch (IOException e) {
      }
    }
  }
  

  // local touch handling
  public final boolean pointerPressed(int x, int y) {
    // A tap above the thumb scrolls up 30 pixels, below it down 30; a tap on the thumb only
    // records the position.
    if (contains(x, y)) {
      lastTouchY = y;

      int scrollY = 0;
      if (y < (scrollOffset+9)) {
        scrollY = 30;
      }
      else if (y > (scrollOffset+thumbHeight+9)) {
        scrollY = -30;
      }

      if (scrollY != 0) {
        owner.scrollBy(scrollY);
      }
      
      return true;
    }
    return false;
  }

  public final boolean pointerDragged(int x, int y) {
    if (contains(x, y)) {
      int scrollY = 0;

      // lastTouchY moves 2 pixels per event toward the finger, so a drag gives at most one 30
      // pixel scroll per call.
      if (lastTouchY < y) {
        lastTouchY += 2;

        // scrolling down
        scrollY = -30;

        // stop near the bottom
        if (this.scrollOffset > this.trackHeight - this.thumbHeight) {
          scrollY = 0;
        }

        // Returns before scrolling once the tracked position has reached the finger.
        if (lastTouchY >= y) {
          return false;
        }
      }

      else if (lastTouchY > y) {
        lastTouchY -= 2;

        // scrolling up
        scrollY = 30;

        // stop near the top
        if (this.scrollOffset < 10) {
          scrollY = 0;
        }

        if (lastTouchY <= y) {
          return false;
        }
      }

      if (scrollY != 0) {
        owner.scrollBy(scrollY);
      }
      
    }
    // Always false, so the event is still passed on after a drag.
    return false;
  }
}

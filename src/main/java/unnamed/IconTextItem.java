package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;

/**
 * Icon text items are ImageItems which contain smaller icons nestled beside the text.
 */
public class IconTextItem extends ImageItem {

  private static Image dotIcon;
  private static Image blankIcon;
  private static Image squareCheckIcon;
  private static Image squareIcon;

  /**
   * Set to show the primary icon instead of the secondary one
   */
  public boolean preferPrimary;
  
  /**
   * Will be set by the kind of icon text that will be used
   */
  public boolean hasIcon;

  /**
   * Kind of icon given to the constructor
   */
  private int iconKind;

  /**
   * Set when the square icon style is used
   */
  private boolean squareStyle;

  /**
   * Currently selected icon image, could be primary or secondary
   */
  private Image currentIcon;

  /**
   * Primary icon image.
   */
  private Image primaryIcon;

  /**
   * Secondary icon image (optional)
   */
  private Image secondaryIcon;

  /**
   * Used to store the amount of horizontal space we've given up to display the icon
   * in layoutText, used in paintText
   */
  private int iconSpace;

  /**
   * If the icon is taller than the laid out text, the difference is kept here.
   */
  private int extraHeight;

  /**
   * Colour used to draw the built-in icons
   */
  private int borderColour;

  /**
   * Set when the secondary icon is disabled by the style
   */
  private boolean noIcon;

  /**
   * Vertical offset to use to make sure icons fit the text
   */
  private int iconAlignOffset;

  /**
   * Initialize image overrides text renderer
   * @param text
   * @param image
   * @param iconKind 1 for dot icons, 2 for square icons
   * @param attrs
   */
  public IconTextItem(String text, Image image, int iconKind, Attributes attrs) {
    // selectable 3 is set after the parent constructor so it is not overwritten there.
    super(text, image, attrs);
    // Only kinds 1 and 2 draw an icon; any other value lays out as a plain image item.
    this.hasIcon = (iconKind == 1 || iconKind == 2);
    this.iconKind = iconKind;
    this.squareStyle = (iconKind == 2);

    this.selectable = 3;
  }

  public final void layoutText(int maxWidth, int maxHeight) {
    if (!hasIcon) {
      // just use normal image layout
      super.layoutText(maxWidth, maxHeight);
      return;
    }

    // we have an icon
    if (primaryIcon == null) {
      // build it if we need to, built icons are cached
      primaryIcon = buildPrimaryIcon();
    }
    // When the style turned the secondary icon off with "none", it is never built and must not be
    // read.
    if (secondaryIcon == null && !noIcon) {

      // only build the secondary icon if we need it
      secondaryIcon = buildSecondaryIcon();
    }

    // primaryIcon is never null here because it was built above when no style icon was loaded.
    int maxIconWidth = primaryIcon.getWidth();
    if (!noIcon && secondaryIcon.getWidth() > maxIconWidth) {
      // take the maximum width
      maxIconWidth = secondaryIcon.getWidth();
    }

    // The icon column is the wider of the two icons plus padding, so the text does not jump when
    // the icon changes.
    maxIconWidth = maxIconWidth + gap;

    // set the icon space to the padded width
    this.iconSpace = maxIconWidth;

    int iconHeight = primaryIcon.getHeight();
    if (!noIcon && secondaryIcon.getHeight() > iconHeight) {
      // take the maximum icon height
      iconHeight = secondaryIcon.getHeight();
    }

    // Text is laid out in the space left after the icon column.
    super.layoutText(maxWidth - maxIconWidth, maxHeight - maxIconWidth);
    // fix size to include the icon
    this.contentWidth = contentWidth + maxIconWidth;

    // Now consider the icon's height and vertical alignment
    if (contentHeight < iconHeight) {
      // Add the 'extra height' of the text as extra padding for the icon
      this.extraHeight = iconHeight - contentHeight;

      // Let our height be based on the icon's height, since it is larger
      contentHeight = iconHeight;

      // the icon is drawn at the top
      this.iconAlignOffset = 0;
    } else {
      //  use our style to align the icon with the text
      if ((this.alignment & Item.LAYOUT_TOP) == Item.LAYOUT_TOP) {
        iconAlignOffset = 0;
      } else if ((this.alignment & Item.LAYOUT_BOTTOM) == Item.LAYOUT_BOTTOM) {
        // For example 30 high text and a 12 high icon give an offset of 18.
        iconAlignOffset = contentHeight - iconHeight;
      } else {
        // default to center
        iconAlignOffset = (contentHeight - iconHeight) / 2;
      }

      // no extra height
      this.extraHeight = 0;
    }

    // select the current icon based on state
    if (preferPrimary) {
      currentIcon = primaryIcon;
    } else {
      // This can be null when noIcon is set; paintText then draws no icon.
      currentIcon = secondaryIcon;
    }
  }

  /**
   * Builds the selected icon.
   * @return the cached icon image
   */
  private Image buildPrimaryIcon() {

    // The built icons are static, so they are drawn once with the borderColour of the first item
    // that needs them.
    if (squareStyle) {
      // draw the main square check
      if (squareCheckIcon == null) {

        // cache this for the program
        squareCheckIcon = Image.createImage(12, 12);
        // A 12 by 12 box with a double outline; the two lines then cross it corner to corner.
        Graphics sg = squareCheckIcon.getGraphics();

        sg.setColor(borderColour);

        // outline the box
        sg.drawRect(0, 0, 11, 11);
        sg.drawRect(1, 1, 9, 9);

        // draw an X through the square
        sg.drawLine(0, 0, 11, 11);
        sg.drawLine(11, 0, 0, 11);
      }
      return squareCheckIcon;
    } else {
      // draw the dot
      if (dotIcon == null) {
        // cache this for the program
        dotIcon = Image.createImage(11, 11);
        // An 11 by 11 image: a filled frame, a white circle inside, then a 5 pixel dot in the
        // centre.
        Graphics dg = dotIcon.getGraphics();

        dg.setColor(borderColour);
        dg.fillRect(0, 0, 12, 12);

        // draw the icon
        dg.setColor(0xffffff);
        dg.fillArc(1, 1, 9, 9, 0, 360);

        // draw a small dot in the middle of the frame
        dg.setColor(borderColour);
        dg.fillArc(3, 3, 5, 5, 0, 360);
      }
      return dotIcon;
    }
  }

  /**
   * Builds the unselected icon.
   * @return the cached icon image
   */
  private Image buildSecondaryIcon() {
    if (squareStyle) {

      // draw an empty square
      if (squareIcon == null) {

        // draw the icon now and cache
        squareIcon = Image.createImage(12, 12);
        Graphics sg = squareIcon.getGraphics();

        sg.setColor(borderColour);

        // outline the box
        sg.drawRect(0, 0, 11, 11);
        sg.drawRect(1, 1, 9, 9);
      }
      return squareIcon;
    } else {
      // draw the hollow dot
      if (blankIcon == null) {

        // cache for the program
        blankIcon = Image.createImage(11, 11);
        // The same frame and white circle as the dot icon, without the centre dot.
        Graphics bg = blankIcon.getGraphics();

        bg.setColor(borderColour);
        bg.fillRect(0, 0, 12, 12);

        // draw the icon
        bg.setColor(0xffffff);
        bg.fillArc(1, 1, 9, 9, 0, 360);
      }
      return blankIcon;
    }
  }

  /**
   * Draws the current icon to the left of the text.
   */
  public final void paintText(int x, int y, int left, int right, Graphics g) {
    if (hasIcon) {

      // draw the selected icon on the left
      if (currentIcon != null) {
        // The icon sits at the left edge, moved down by the offset worked out in layoutText.
        g.drawImage(currentIcon, x, y + iconAlignOffset,
            Graphics.TOP | Graphics.LEFT);
      }

      // fix us for text next
      x += iconSpace;
      left += iconSpace;

      // if we had to adjust the layout because we were dealing with a larger icon height
      // then the text moves down by the extra height.
      y += extraHeight;
    }
    // The text is drawn after the icon column.
    super.paintText(x, y, left, right, g);
  }

  public final void applyStyle(Attributes attr) {
    // let lower class styles apply to us
    super.applyStyle(attr);

    // Style icons replace the built ones; a value missing from this style is taken from the
    // parent's style.
    if (hasIcon) {

      // values missing here are taken from the parent's style
      Attributes parent = null;
      if (this.parent != null) {
        parent = this.parent.style;
      }

      // set up the icons from the styles
      if (iconKind == 1) {
        // check the inheritance of values for a primary icon
        String icon = attr.getString(11);
        if (icon == null && parent != null) {
          icon = parent.getString(11);
        }
        // if we got a location, let's try and load it
        loadIcon(icon, false);
      }

      // for a single icon, allow the optional 'none' value to disable the secondary icon
      if (iconKind == 1) {
        String value = attr.getString(12);
        // "none" is checked only in this style, not in the parent's.
        if ("none".equals(value)) {
          noIcon = true;
        } else {
          if (value == null && parent != null) {
            value = parent.getString(12);
          }
          loadIcon(value, true);
        }
      }

      // check for the square icon style values
      if (iconKind == 2) {
        String icon = attr.getString(9);
        if (icon == null && parent != null) {
          icon = parent.getString(9);
        }
        loadIcon(icon, false);
      }
      // for the double icon style, allow 'none' as the unselected flag
      if (iconKind == 2) {

        String ucon = attr.getString(10);
        if ("none".equals(ucon)) {

          this.noIcon = true;
        } else {
          if (ucon == null && parent != null) {

            // search parent
            ucon = parent.getString(10);
          }
          loadIcon(ucon, true);
        }
      }
    }
  }

  /**
   * FIRE, and so a tap, switches between the primary and the secondary icon.
   */
  public final boolean handleKey(int keyCode, int action) {
    if (!hasIcon || action != Canvas.FIRE) {
      return super.handleKey(keyCode, action);
    }
    preferPrimary = !preferPrimary;
    currentIcon = preferPrimary ? primaryIcon : secondaryIcon;
    refresh();
    return true;
  }

  /**
   * Load the requested icon, if any.
   * @param url
   * @param secondary
   */
  private void loadIcon(String url, boolean secondary) {
    // A null location leaves the icon as it was.
    if (url == null) {
      // nothing to do
      return;
    }
    try {
      if (secondary) {
        secondaryIcon = Styles.loadImage(url, true);
      } else {
        // Images that fail to load leave the current icon unchanged.
        primaryIcon = Styles.loadImage(url, true);
      }
    } catch (IOException e) {
      // icons that fail to load are left out
    }
  }
}

/*
 * A scrolling text item that can carry an icon to the left or right of the text, above it, below
 * it, or centered over it. layoutText reserves room for the icon and works out vertical offsets so
 * that the shorter of icon and text is aligned within the taller one. paintText draws the icon
 * from those values and shifts or narrows the area it passes to the superclass for the text.
 * applyStyle reads the placement and an image name from Attributes, and setIconWithStyle forces a
 * new layout when the icon of an item that is already laid out changes.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;

public class ImageItem extends ScrollingTextItem {
    /**
     * Placement code: 4 left, 8 right, 16 above, 32 below, 3 centered; the default is left.
     */
    private int iconMode = 4;
    public Image icon;
    /**
     * After layout, these include the gap in the direction the icon takes room: the width for left
     * or right placement, the height otherwise.
     */
    private int iconWidth;
    private int iconHeight;
    private int textOffsetY;
    private int iconOffsetY;

    public ImageItem(String text, Image image, Attributes attributes) {
        this(null, text, image, attributes);
    }

    public ImageItem(String label, String text, Image image, Attributes attributes) {
        super(label, text, 1, attributes);
        if (image != null) {
            this.setIcon(image);
        }

    }

    public void layoutText(int firstLineWidth, int availWidth) {
        if (this.icon == null) {
            super.layoutText(firstLineWidth, availWidth);
        } else {
            this.iconWidth = this.icon.getWidth();
            this.iconHeight = this.icon.getHeight();
            if (this.iconMode == 4 || this.iconMode == 8) {
                this.iconWidth += this.gap;
                // Example: a firstLineWidth of 120 with an icon 16 wide and a gap of 2 leaves 102
                // for the text.
                int textWidth = firstLineWidth - this.iconWidth;
                super.layoutText(textWidth, availWidth - this.iconWidth);
                int alignment;
                // textOffsetY shifts the text and iconOffsetY shifts the icon, whichever is shorter;
                // the alignment chooses top, bottom or center (both or neither).
                if (this.iconHeight > this.contentHeight) {
                    this.iconOffsetY = 0;
                    if ((alignment = this.alignment & Item.LAYOUT_VCENTER) != Item.LAYOUT_VCENTER && alignment != 0) {
                        if (alignment == Item.LAYOUT_BOTTOM) {
                            this.textOffsetY = this.iconHeight - this.contentHeight;
                        } else {
                            this.textOffsetY = 0;
                        }
                    } else {
                        // Example: an icon 20 high beside text 12 high, centered, moves the text
                        // down (20 - 12) / 2 = 4.
                        this.textOffsetY = (this.iconHeight - this.contentHeight) / 2;
                    }

                    // The item becomes as tall as the icon.
                    this.contentHeight = this.iconHeight;
                } else if (this.contentHeight > this.iconHeight) {
                    this.textOffsetY = 0;
                    if ((alignment = this.alignment & Item.LAYOUT_VCENTER) != Item.LAYOUT_VCENTER && alignment != 0) {
                        if (alignment == Item.LAYOUT_BOTTOM) {
                            this.iconOffsetY = this.contentHeight - this.iconHeight;
                        } else {
                            this.iconOffsetY = 0;
                        }
                    } else {
                        this.iconOffsetY = (this.contentHeight - this.iconHeight) / 2;
                    }
                } else {
                    this.iconOffsetY = 0;
                    this.textOffsetY = 0;
                }

                // For right placement with fillWidth, the width ends up as the whole first-line
                // width, since textWidth plus iconWidth equals firstLineWidth.
                if (this.fillWidth && this.iconMode == 8) {
                    this.contentWidth = textWidth;
                }

                this.contentWidth += this.iconWidth;
            } else {
                // For above, below or centered placement, the gap is added to the icon height, the
                // content grows by that height, and the width becomes the wider of icon and text.
                this.iconHeight += this.gap;
                super.layoutText(firstLineWidth, availWidth);
                this.contentHeight += this.iconHeight;
                if (this.iconWidth > this.contentWidth) {
                    this.contentWidth = this.iconWidth;
                }
            }

        }
    }

    public void paintText(int x, int y, int left, int right, Graphics graphics) {
        if (this.icon != null) {
            int centerX;
            // Left placement draws the icon at x, then moves the text origin and the left bound
            // right by the icon width plus gap.
            if (this.iconMode == 4) {
                graphics.drawImage(this.icon, x, y + this.iconOffsetY, Graphics.TOP | Graphics.LEFT);
                x += this.iconWidth;
                left += this.iconWidth;
                y += this.textOffsetY;
            } else if (this.iconMode == 8) {
                // The icon's right edge sits at x plus the text width.
                graphics.drawImage(this.icon, x + this.contentWidth, y + this.iconOffsetY, Graphics.TOP | Graphics.RIGHT);
                // The right bound shrinks by the icon width so the text stays clear of the icon.
                right -= this.iconWidth;
                y += this.textOffsetY;
            } else if (this.iconMode == 16) {
                centerX = left + (right - left) / 2;
                graphics.drawImage(this.icon, centerX, y, Graphics.TOP | Graphics.HCENTER);
                // The text starts below the icon and its gap.
                y += this.iconHeight;
            } else if (this.iconMode == 32) {
                centerX = left + (right - left) / 2;
                int bottomY = y + this.contentHeight;
                // Bottom placement anchors the icon at the content's bottom edge and leaves the
                // text origin unchanged, so the text fills the upper part.
                graphics.drawImage(this.icon, centerX, bottomY, Graphics.BOTTOM | Graphics.HCENTER);
            } else {
                centerX = left + (right - left) / 2;
                int centerY = y + this.contentHeight / 2;
                // Centered placement draws the icon in the middle of the content area, and the
                // text is painted afterwards at its usual origin.
                graphics.drawImage(this.icon, centerX, centerY, Graphics.VCENTER | Graphics.HCENTER);
            }
        }

        super.paintText(x, y, left, right, graphics);
    }

    public void applyStyle(Attributes attributes) {
        super.applyStyle(attributes);
        Integer position;
        // Attribute 7 values 0 to 4 map to placement codes; any other value keeps the current
        // placement.
        if ((position = attributes.getInteger(7)) != null) {
            switch (position) {
                case 0:
                    this.iconMode = 4;
                    break;
                case 1:
                    this.iconMode = 8;
                    break;
                case 2:
                    this.iconMode = 16;
                    break;
                case 3:
                    this.iconMode = 32;
                    break;
                case 4:
                    this.iconMode = 3;
            }
        }

        String imageName;
        // Attribute 6 names an image; inside a popup menu, the menu may rewrite the name using the
        // child directly below it on this item's path.
        if ((imageName = attributes.getString(6)) != null) {
            BaseField child = this;
            BaseField ancestor;
            // Walk up to the enclosing popup menu, or to the topmost ancestor
            for (ancestor = this.parent; ancestor != null && !(ancestor instanceof PopupMenu) && ancestor.parent != null; ancestor = ancestor.parent) {
                child = ancestor;
            }

            if (ancestor instanceof PopupMenu) {
                imageName = ((PopupMenu) ancestor).resolveImageName(imageName, child);
            }

            try {
                Image image;
                // A null image or an IOException leaves the current icon in place.
                if ((image = Styles.loadImage(imageName, true)) != null) {
                    this.icon = image;
                }
            } catch (IOException e) {
            }
        }

    }

    /**
     * Changes only the image and keeps the current placement.
     */
    public final void setIcon(Image image) {
        this.setIconWithStyle(image, null);
    }

    public final void setIconWithStyle(Image image, Attributes attributes) {
        if (attributes != null) {
            this.applyStyle(attributes);
        }

        this.icon = image;
        // The layout is invalidated only while the item is laid out.
        if (this.laidOut) {
            this.laidOut = false;
            this.invalidate();
        }

    }
}

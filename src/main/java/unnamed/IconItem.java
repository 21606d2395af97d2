/*
 * Square-style icon text item using Styles.iconStyle, with a contact field.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class IconItem extends IconTextItem {
  public BuddyInfo contact;

  public IconItem(String text, Image icon) {
    super(text, icon, 2, Styles.iconStyle);
  }
}

package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A list entry.
 */
public final class ListEntry {
  /**
   * Plain data holder; any field may be null.
   */
  public String url;
  public String subtitle;
  public String name;
  public Image avatar;
}

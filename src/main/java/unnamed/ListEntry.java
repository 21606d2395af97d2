/*
 * Plain holder for status, image path, network and icon, all public fields.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A network's status icon.
 */
public final class ListEntry {
  public String status;
  public String imagePath;
  public String network;
  public Image icon;
}

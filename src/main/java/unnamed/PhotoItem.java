package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Image item whose image can be delivered through the listener callback.
 *
 */
public final class PhotoItem extends ImageItem implements ImageListener {
	/**
	 * Attribute table attached to the item.
	 */
	public Hashtable attributes;
	/**
	 * Index of the item on its screen, -1 when not shown.
	 */
	public int rowIndex = -1;
	/**
	 * Row value, 0 by default.
	 */
	public int row = 0;

	/**
	 * Creates the item from a label and optional image.
	 */
	public PhotoItem(String label, Image iconImage, Attributes idAttributes) {
		super(label, iconImage, idAttributes);
	}

	/**
	 * Applies the decoded image when it arrives.
	 */
	public final void setImage(Image image) {
		// Replaces the current icon with the delivered image.
		this.setIcon(image);
	}
}

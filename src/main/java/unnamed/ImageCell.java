package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Image item that can receive its image asynchronously.
 *
 */
public final class ImageCell extends ImageItemBase implements ImageListener {

    /**
     * Creates the item.
     */
    public ImageCell(String lhsImage, Image rhsImage, int imageGap, String itemName, Attributes attributes) {
        super(lhsImage, rhsImage, imageGap, itemName, attributes);
    }

    /**
     * Applies the loaded image to the underlying item.
     */
    public final void setImage(Image image) {
        setIcon(image);
    }
}

package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Image item that can receive its image asynchronously.
 *
 */
public final class ImageCell extends ImageItem implements ImageListener {

    /**
     * Creates the item.
     */
    public ImageCell(String lhsImage, Image rhsImage, int imageGap, String itemName, Attributes attributes) {
        super(lhsImage, itemName, rhsImage, attributes);
    }

    /**
     * Applies the loaded image to the underlying item.
     */
    public final void setImage(Image image) {
        setIcon(image);
    }
}

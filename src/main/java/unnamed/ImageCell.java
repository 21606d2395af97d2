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
    public ImageCell(String label, Image image, int gap, String text, Attributes attributes) {
        super(label, text, image, attributes);
    }

    /**
     * Applies the loaded image to the underlying item.
     */
    public final void setImage(Image image) {
        setIcon(image);
    }
}

package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Callback used by background download threads.
 *
 */
public interface ImageListener {
    /**
     * Receives the decoded image.
     */
    void setImage(Image image);
}

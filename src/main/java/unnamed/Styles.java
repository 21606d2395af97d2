/*
 * Keeps the program-wide display handles, an image cache and a fixed set of Attributes styles
 * built once when the class loads. Each style joins a layout flag word, a font, a text colour, an
 * optional background and border painter and a final integer. Extra keyed values are chained on
 * through set. The display, currentScreen and repaintThread fields have no initialiser, so they
 * stay null until assigned. loadImage and release share the one cache table.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * The shared display state and the styles the screens name. Flags: 3 centre, 0x800 fill the
 * width; key 150 true keeps a text on one line (it scrolls when too wide). RgbFill is kept to
 * the scroll track: the emulator does not clip drawRGB.
 */
public final class Styles {
    public static Display display;
    public static ScreenState currentScreen;
    public static RepaintThread repaintThread;
    /**
     * Maps resource names to loaded images. Entries are added only by caching loads and are all
     * removed at once by release, with no size limit or eviction.
     */
    private static final Hashtable images = new Hashtable();

    private static final int CENTER = 3;
    private static final int FILL = 0x800;
    private static final int BLUE = 0x3B5998;
    /**
     * Each font is fetched once at class load, and the same Font object is shared by every style
     * that names it.
     */
    private static final Font SMALL = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private static final Font BOLD = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    private static final Font MEDIUM = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    private static final Boolean ONE_LINE = Boolean.TRUE;

    /** Drawn behind the focused item. */
    public static final Widget focusBackground = new RoundedRectBackground(0xCCDDF5, 6, 6);

    /** Command menu box; soft-key bar font and colour (key 16). */
    public static final Attributes defaultAttributes = new Attributes(0, BOLD, 0x000000,
            new RoundedRectBackground(0xF4F6FA, 6, 6), new BorderPainter(0x6A7FA0, 1), 2).set(16, new ColorValue(0xD8E0EC, false));
    public static final Attributes commandStyle = new Attributes(FILL, SMALL, 0x000000, null, null, 2);
    /**
     * CENTER | FILL is 3 | 0x800, that is 0x803, so the title is centred and spans the width.
     */
    public static final Attributes titleStyle = new Attributes(CENTER | FILL, MEDIUM, 0xFFFFFF,
            new RoundedRectBackground(BLUE, 8, 8), null, 2).set(150, ONE_LINE);
    /**
     * Unlike the plain RGB text colours elsewhere, this fill value carries an alpha byte in its
     * top eight bits, because drawRGB data is ARGB.
     */
    public static final Attributes scrollStyle = new Attributes(0, null, 0, new RgbFill(0xFFE0E0E0), null, 0)
            .set(119, new Integer(4)).set(120, new Integer(0x6A7FA0));
    /**
     * Has no flags, font, colour, painters or keyed values. It has the same bare shape as
     * defaultIcon but is a separate object.
     */
    public static final Attributes pagedStyle = new Attributes(0, null, 0, null, null, 0);
    public static final Attributes iconStyle = new Attributes(FILL, SMALL, 0x000000, null, null, 2);
    public static final Attributes friendRow = new Attributes(FILL, SMALL, 0x000000, null, null, 2).set(150, ONE_LINE);
    public static final Attributes defaultIcon = new Attributes(0, null, 0, null, null, 0);
    public static final Attributes headerIcon = new Attributes(FILL, BOLD, 0xFFFFFF,
            new RoundedRectBackground(BLUE, 8, 8), null, 2).set(150, ONE_LINE);
    /**
     * Both a rounded background and a RoundBorder are set, while actionItem uses a plain
     * BorderPainter and no background.
     */
    public static final Attributes footerIcon = new Attributes(CENTER | FILL, BOLD, BLUE,
            new RoundedRectBackground(0xE9EEF6, 6, 6), new RoundBorder(0xB0BED6, 1, 6, 6), 2).set(150, ONE_LINE);
    public static final Attributes infoText = new Attributes(0, SMALL, 0x333333, null, null, 2);
    public static final Attributes infoIcon = new Attributes(0, SMALL, 0x666666, null, null, 1);
    public static final Attributes commentIcon = new Attributes(FILL, SMALL, 0x000000, null, null, 2);
    public static final Attributes actionItem = new Attributes(CENTER | FILL, BOLD, BLUE,
            null, new BorderPainter(BLUE, 1), 4);
    public static final Attributes textStyle = new Attributes(0, SMALL, 0x555555, null, null, 1);
    public static final Attributes photoStyle = new Attributes(FILL, BOLD, 0x000000, null, null, 2);
    public static final Attributes statusText = new Attributes(CENTER | FILL, MEDIUM, 0x000000, null, null, 4);
    public static final Attributes titleRow = new Attributes(FILL, MEDIUM, 0x000000, null, null, 2);
    public static final Attributes imageCell = new Attributes(CENTER | FILL, SMALL, 0x000000, null, null, 2)
            .set(7, new Integer(2));
    public static final Attributes textLine = new Attributes(0, SMALL, 0x333333, null, null, 1);

    /**
     * Loads an image resource; with cache set it is kept until release.
     */
    public static Image loadImage(String name, boolean cache) throws IOException {
        // The cache is consulted even when cache is false, so an image stored by an earlier
        // caching call is also returned to later non-caching calls.
        Image image = (Image) images.get(name);
        if (image == null) {
            // A miss creates a new image on every call. A missing resource throws IOException
            // here, before anything is stored.
            image = Image.createImage(name);
            if (cache) {
                images.put(name, image);
            }
        }
        return image;
    }

    public static void release() {
        // Images already handed out stay usable, and later loadImage calls read the resources
        // again.
        images.clear();
    }
}

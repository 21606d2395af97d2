package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Variation of {@link ItemScreen ItemScreen} with a header, a footer and a
 * page counter.
 */
public class PagedScreen
    extends ItemScreen
{
    //// Member data

    /** number of pages */
    public int total;

    /** current page */
    public int current;

    /** canvas header */
    public ImageItem headerItem;

    /** canvas footer */
    public ImageItem footerItem;

    public Image msnIcon;
    public Image yahooIcon;
    
    public int iconX;

    public int prevArrowX;
    public int prevArrowY;

    public int nextArrowX;
    public int nextArrowY;

    //// Member functions

    public PagedScreen(String title) {
        super(title, Styles.pagedStyle);
        // -1 in both fields means no paging, which keeps drawPageCounter from drawing.
        total = -1;
        current = -1;
    }

    /**
     * The parameter is the footer text; the header always shows the welcome title and the
     * profile's display name.
     */
    public final void setHeader(String footer) {
        try {
            UserProfile profile = ZaldeLioClient.getInstance().profile;

            // set header item
            headerItem = new ImageItem(Strings.welcomeTitle + " "
                    + (ZaldeLioClient.getInstance().profile.nickname != null ? ZaldeLioClient.getInstance().profile.nickname
                            : ""), Config.headerSubtitle, Styles.headerIcon);

            setContent(headerItem);

            // set footer item
            footerItem = new ImageItem(footer, null, Styles.footerIcon);
            setBottomItem(footerItem);

            // Any failure, such as a null icon, jumps to the catch and leaves later fields unset
            // without reporting.
            msnIcon = TextUtil.loadIcon("MSN", profile.msnStatus).icon;
            yahooIcon = TextUtil.loadIcon("YAHOO", profile.yahooStatus).icon;

            iconX = getWidth() - msnIcon.getWidth() - 2;

            yahooIcon.getWidth();

        } catch (Exception e) {
            // do nothing
        }
    }

    public void paint(Graphics g) {
        super.paint(g);

        drawPageCounter(g);
    }

    public final void drawPageCounter(Graphics g) {
        // Values of zero or less mean no current page, so nothing is drawn.
        if (current <= 0) {
            return;
        }

        try {
            Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
                    Font.SIZE_SMALL);

            g.setFont(f);

            char[] text = null;

            int textWidth = 0;

            int textHeight = f.getHeight();

            int textX = 0;
            // The counter is centered vertically in the bottom titleBarHeight strip.
            int textY = getHeight() - (titleBarHeight + textHeight) / 2;

            // draw page number
            String pageNum = current + "/" + total;

            text = pageNum.toCharArray();
            textWidth = f.charsWidth(text, 0, text.length);
            textX = (getWidth() - textWidth) / 2;

            g.drawChars(text, 0, text.length, textX, textY, Graphics.TOP
                    | Graphics.LEFT);

            // draw left arrow
            if (current > 1) {
                // The previous arrow is centered at a quarter of the width, the next arrow at three
                // quarters.
                prevArrowX = getWidth() / 4 - Config.prevArrowIcon.getWidth() / 2;

                prevArrowY = getHeight()
                        - (titleBarHeight + Config.prevArrowIcon.getHeight()) / 2;

                g.drawImage(Config.prevArrowIcon, prevArrowX, prevArrowY, Graphics.TOP
                        | Graphics.LEFT);
            }

            // draw right arrow
            if (current < total) {
                nextArrowX = getWidth() * 3 / 4 - Config.nextArrowIcon.getWidth()
                        / 2;

                nextArrowY = getHeight()
                        - (titleBarHeight + Config.nextArrowIcon.getHeight()) / 2;

                g.drawImage(Config.nextArrowIcon, nextArrowX, nextArrowY, Graphics.TOP
                        | Graphics.LEFT);
            }
        } catch (Exception e) {
            // do nothing
        }
    }
}

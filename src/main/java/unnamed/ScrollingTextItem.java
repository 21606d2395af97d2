/*
 * Draws a block of text either wrapped into lines or, in single-line mode, as one line that slides
 * sideways when wider than its space. layoutText splits the text and sets the content size and the
 * scrolling flag, paintText draws the lines from that result, and advanceScroll moves scrollOffset
 * back and forth over repeated calls. applyStyle supplies font, color, indent and the single-line
 * switch, while setText and setTextStyled replace the text and re-run layout through
 * refreshLayout.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class ScrollingTextItem extends BaseField {
    public String text;
    /**
     * Filled by layoutText; paintText walks it whenever text is non-null.
     */
    public String[] lines;
    public int color;
    public Font font;
    public boolean singleLine;

    public boolean scrolling;
    /**
     * Pixel shift added to x while scrolling, running from 0 down to negative values.
     */
    public int scrollOffset;
    private int textWidth;
    private boolean scrollBack;
    private boolean scrollPaused;
    
    public int indent;

    public ScrollingTextItem(String label, String text) {
        this(label, text, 0);
    }

    public ScrollingTextItem(String label, String text, Attributes style) {
        this(label, text, 0, style);
    }

    public ScrollingTextItem(String label, String text, int kind) {
        this(label, text, kind, null);
    }

    public ScrollingTextItem(String label, String text, int kind, Attributes style) {
        super(label, 0, kind, style);
        this.text = text;
    }

    /**
     * Moves one pixel on every second call, the paused call in between halving the speed. With
     * width 100 and a 130-pixel line, the offset drops until -31 + 130 is below 100, then climbs
     * back to 0 and turns again; a moving call returns true.
     */
    public boolean advanceScroll() {
        boolean r = super.advanceScroll();
        if(singleLine && scrolling) {
            if(scrollPaused) {
                scrollPaused = false;
                return r;
            }
            if(scrollBack) {
                scrollOffset++;
                if(scrollOffset >= 0)
                    scrollBack = false;
            } else {
                scrollOffset--;
                if(scrollOffset + textWidth < width) {
                    scrollBack = true;
                }
            }
            r = true;
            scrollPaused = true;
        }
        return r;
    }
    
    public final void resetScroll(Attributes mods) {
        super.resetScroll(mods);
        if(scrolling)
            scrollOffset = 0;
    }

    public final void setText(String text) {
        setTextStyled(text, null);
    }

    /**
     * The style is applied before layout so the new font is the one measured.
     */
    public final void setTextStyled(String text, Attributes mods) {
        if(mods != null)
            applyStyle(mods);

        this.text = text;
        if(text == null)
            lines = null;

        refreshLayout();
    }

    public void paintText(int x, int y, int left, int right, Graphics g) {
        if(text == null)
            return;

        g.setFont(font);
        g.setColor(color);
        int lineHeight = font.getHeight() + lineSpacing;

        int centerX = 0;
        if(centered) {
            centerX = left + (right - left) / 2;
            centerX += indent;
        }
        
        // the first line starts at x, the following ones at left
        x += indent;
        int nextLineX = left + indent;
        right += indent;
        
        int ox = 0;
        int oy = 0;
        int ow = 0;
        int oh = 0;
        // The clip is narrowed to the item's box so shifted text does not draw over neighbours,
        // and the saved clip is restored after the loop.
        if(singleLine && scrolling) {
            ox = g.getClipX();
            oy = g.getClipY();
            ow = g.getClipWidth();
            oh = g.getClipHeight();
            g.clipRect(x, y, width, height);
        }
        for(int i = 0; i < lines.length; i++) {
            int tx = x, ta;
            if(rightAligned) {
                tx = right;
                ta = Graphics.TOP | Graphics.RIGHT;
            } else if(centered) {
                tx = centerX;
                ta = Graphics.TOP | Graphics.HCENTER;
            } else {
                ta = Graphics.TOP | Graphics.LEFT;
            }

            // Scrolling overrides right or centered alignment and draws from x plus the offset.
            if(scrolling) {
                ta = Graphics.TOP | Graphics.LEFT;
                tx = x + scrollOffset;
            }

            g.drawString(lines[i], tx, y, ta);

            x = nextLineX;
            y += lineHeight;
        }
        if(singleLine && scrolling)
            g.setClip(ox, oy, ow, oh);
    }

    public void layoutText(int firstLineWidth, int widthLimit) {
        if(text != null && font == null)
            font = Font.getDefaultFont();

        if(text == null) {
            contentHeight = 0;
            contentWidth = 0;
            return;
        }

        // One line, never wrapped; when too wide, the content width is capped at widthLimit and
        // the full width is kept in textWidth for advanceScroll.
        if(singleLine) {
            lines = new String[] { text };
            int tw = font.stringWidth(text);
            if(tw > widthLimit) {
                scrolling = true;
                textWidth = tw;
                scrollBack = false;
                contentWidth = widthLimit;
            } else {
                scrolling = false;
                contentWidth = tw;
            }
            contentHeight = font.getHeight();
            return;
        }

        String[] newLines = TextUtil.wrapText(text, font, firstLineWidth, widthLimit);

        int lineHeight = font.getHeight();
        // Spacing sits only between lines: 3 lines of height 12 with spacing 2 give 3 * 14 - 2 =
        // 40.
        contentHeight = newLines.length * (lineHeight + lineSpacing) - lineSpacing;
        int maxWidth = 0;
        for(int i = 0; i < newLines.length; i++) {
            String line = newLines[i];
            int lineWidth = font.stringWidth(line);
            if(lineWidth > maxWidth)
                maxWidth = lineWidth;
        }
        contentWidth = maxWidth;

        lines = newLines;
    }

    /**
     * Font and color are always replaced, but indent and single-line keep their earlier values
     * when the style lacks those entries; a null font is replaced by the default in layoutText.
     */
    public void applyStyle(Attributes style) {
        super.applyStyle(style);
        color = style.getColor();
        font = style.font;

        Integer indentValue = style.getInteger(83);
        if(indentValue != null)
            indent = indentValue.intValue();

        Boolean singleLine = style.getBoolean(150);
        if(singleLine != null)
            this.singleLine = singleLine.booleanValue();
    }
    
}

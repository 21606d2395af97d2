package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Small text, URL, and resource helpers used by the application.
 *
 */
public final class TextUtil {
    /**
     * Shared and unsynchronized; the first id is 0.
     */
    public static int counter = 0;

    /**
     * Returns an incrementing numeric identifier.
     */
    public static int nextId() {
        return counter++;
    }

    /**
     * Splits a string using a literal delimiter.
     */
    public static Vector split(String text, String delimiter) {
        if ((text == null) || (delimiter == null)) {
            return new Vector();
        }

        Vector values = new Vector();
        int start = 0;
        int index = text.indexOf(delimiter);

        while (index < text.length() && index != -1) {
            values.addElement(text.substring(start, index));
            start = index + delimiter.length();
            // The search resumes after the delimiter just matched, so matches never overlap.
            index = text.indexOf(delimiter, index + delimiter.length());
        }

        values.addElement(text.substring(start));
        return values;
    }

    /**
     * Splits a string into an array.
     */
    public static String[] splitToArray(String text, String delimiter) {
        Vector values = split(text, delimiter);
        String[] out = new String[values.size()];

        for (int i = 0; i < values.size(); i++) {
            out[i] = (String) values.elementAt(i);
        }

        return out;
    }

    /**
     * Fills a template by replacing successive occurrences of the placeholder.
     */
    public static String fillTemplate(String template, String[] values, String placeholder) {
        StringBuffer output = new StringBuffer();

        if ((placeholder == null) || placeholder.equals("")) {
            placeholder = "%S";
        }

        int start = 0;
        int valueIndex = 0;

        while (start < template.length()) {
            if (valueIndex >= values.length) {
                output.append(template.substring(start));
                break;
            }

            int index = template.indexOf(placeholder, start);

            if (index >= 0) {
                output.append(template.substring(start, index));
                output.append(values[valueIndex]);
                valueIndex++;
                start = index + placeholder.length();
            } else {
                output.append(template.substring(start));
                break;
            }
        }

        return output.toString();
    }

    /**
     * Escapes XML/HTML text while preserving recognized entity references.
     */
    public static String escapeHtml(String value) {
        if (value == null || value.equals("")) {
            return value;
        }

        StringBuffer output = new StringBuffer();
        char[] chars = value.toCharArray();

        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == '<') {
                output.append("&lt;");
            } else if (chars[i] == '>') {
                output.append("&gt;");
            } else if (chars[i] == '&') {
                // The index guard keeps the lookahead within the array for a trailing '&'.
                if (i + 3 < chars.length && (chars[i + 1] == 'l' || chars[i + 1] == 'g') &&
                        chars[i + 2] == 't' && chars[i + 3] == ';') {
                    output.append("&");
                } else if (i + 4 < chars.length && chars[i + 1] == 'a' && chars[i + 2] == 'm' &&
                        chars[i + 3] == 'p' && chars[i + 4] == ';') {
                    output.append("&");
                } else {
                    output.append("&amp;");
                }
            } else {
                output.append(chars[i]);
            }
        }

        return output.toString();
    }

    /**
     * Loads the status icon of a network and returns an entry for it.
     */
    public static ListEntry loadIcon(String network, String status) {
        ListEntry entry = new ListEntry();

        if (status.equals("0") || status.equals("1") || status.equals("2") || status.equals("7")) {
        }

        entry.network = network;
        entry.status = status;
        entry.imagePath = "/" + entry.network + "-" + entry.status + ".png";

        try {
            entry.icon = Image.createImage(entry.imagePath);
        } catch (Exception exception) {
        }

        return entry;
    }

    /**
     * Builds the profile endpoint URLs for the current user session.
     */
    public static void buildUrls(UserProfile profile) {
        String[] params = new String[1];
        params[0] = profile.userId;
        profile.listUrl = fillTemplate(Config.homeRssUrl, params, null);
        profile.postUrl = fillTemplate(Config.homeUrl, params, null);

        // The session id is joined with '?' or '&' depending on whether the filled URL already has
        // a query.
        if (profile.listUrl.indexOf("?") < 0) {
            profile.listUrl = profile.listUrl + "?sid=" + profile.sessionId;
        } else {
            profile.listUrl = profile.listUrl + "&sid=" + profile.sessionId;
        }

        if (profile.postUrl.indexOf("?") < 0) {
            profile.postUrl = profile.postUrl + "?sid=" + profile.sessionId;
        } else {
            profile.postUrl = profile.postUrl + "&sid=" + profile.sessionId;
        }
    }

    /**
     * Returns true when the URL uses HTTP.
     */
    public static boolean isHttpUrl(String url) {
        return url != null && url.startsWith("http://");
    }

    /**
     * Appends paging parameters and an optional session identifier to a base URL.
     */
    public static String buildUrl(String baseUrl, int pageNumber, int refreshCounter, String sessionId) {
        String output = null;

        if (baseUrl.indexOf("?") < 0) {
            output = baseUrl + "?RIC=" + refreshCounter + "&PG=" + pageNumber;
        } else {
            output = baseUrl + "&RIC=" + refreshCounter + "&PG=" + pageNumber;
        }

        if ((sessionId != null) && !sessionId.equals("")) {
            output = output + "&sid=" + sessionId;
        }

        return output;
    }

    /**
     * Builds an external link using the configured template.
     */
    public static String buildLink(String value) {
        String[] params = new String[1];
        params[0] = value;
        return fillTemplate(Config.linkTemplate, params, null);
    }

    /**
     * Loads an image resource from the application bundle.
     */
    public static Image loadImage(String name) {
        try {
            return Image.createImage("/" + name + ".png");
        } catch (Exception firstError) {
            try {
                return Image.createImage("/OTH.png");
            } catch (Exception secondError) {
                return null;
            }
        }
    }

    /**
     * Splits on every separator, keeping empty pieces. Example: "a,,b" gives "a", "", "b". Text
     * without a separator comes back whole as one element.
     */
    public static String[] splitText(String text, char separator)
    {
        char[] v = text.toCharArray();
        int pos = 0;
        ItemList list = null;
        for (int i = 0; i < v.length; i++)
        {
            if (v[i] == separator)
            {
                if (list == null)
                    list = new ItemList();
                list.add(new String(v, pos, i - pos));
                pos = i + 1;
            }
        }
        if (list == null)
            return new String[]{text};

        list.add(new String(v, pos, v.length - pos));
        return (String[]) list.toArray(new String[list.size]);
    }

    /**
     * Wraps the specified string to make it fit into the specified width.
     * 
     * @param text the text to be wrapped
     * @param mFont the font used to measure the text
     * @param singleLineWidth the maximum width of the first line. when there is only one line, the width could be different
     * from the width of each line
     * @param width the maximum width of one line, (normally the width of panel of component type)
     * @return an array representing the wrapped text, each item refers to one line of the text
     */
    public static String[] wrapText(String text, Font mFont, int singleLineWidth, int width)
    {
        // A non-positive width disables wrapping and returns the text as it is.
        if (singleLineWidth <= 0 || width <= 0)
            return new String[] { text };
        boolean hasNewLineChar = text.indexOf('\n') != -1;// in case there are new line chars in the text

        int totalWidth = mFont.stringWidth(text);
        if (totalWidth <= singleLineWidth && hasNewLineChar == false)
        {
            // the text fit into the specified width
            return new String[] { text };
        }

        ItemList v = new ItemList();
        if (hasNewLineChar == false)
        {
            wrapLine(text, mFont, singleLineWidth, width, v);
        }
        else
        {
            char[] chars = text.toCharArray();
            int ch = ' ';
            // the starting position of the current line
            int start = 0;
            for (int i = 0; i < chars.length; i++)
            {
                ch = chars[i];
                // the last line may not end with a new line char
                if (ch == '\n' || i == chars.length - 1)
                {
                    String line = null;
                    // A last character that is a newline is not part of the line.
                    if (i == chars.length - 1 && ch != '\n')
                    {
                        line = new String(chars, start, i + 1 - start);
                    }
                    else
                    {
                        line = new String(chars, start, i - start);
                    }

                    int lineWidth = mFont.stringWidth(line);
                    if (lineWidth <= singleLineWidth)
                        v.add(line);
                    else
                        wrapLine(line, mFont, singleLineWidth, width, v);

                    start = i + 1;
                    // Only the first line may use singleLineWidth; every later line uses width.
                    singleLineWidth = width;
                }
            }
            // A trailing newline yields an empty last line.
            if (ch == '\n')
                v.add("");// the last character is new line
        }
        return (String[]) v.toArray(new String[v.size]);
    }

    /**
     * Wraps the line within the specified width, considered as a single line, and add them to the container v. The
     * width of each line will be less than or equal to the specified width. This method will keep the wrapped words as
     * wholes and new line chars in the specified text.
     * 
     * @param line the text to be wrapped, it can be a single line or several lines separated by new line chars
     * @param mFont the font used to measure the text
     * @param maxWidth the specified width for the whole text, when there is only one line the width can be different
     * from the width of each line.
     * @param width the maximum width of one line, (normally the width of panel of component type)
     * @param v container for containing the wrapped lines
     */
    private static void wrapLine(String line, Font mFont, int maxWidth, int width, ItemList v)
    {
        char[] chars = line.toCharArray();
        // character at current position
        char ch = ' ';
        // the character at last white space within current line
        int lastSpace = -1;
        int widthAtLastSpace = 0;
        // indicator for the start position of the line
        int startPos = 0;
        // width of the text from start position to the last character
        int lineWidth = 0;
        // loop for checking text against the specified maxWidth
        for (int i = 0; i < chars.length; i++)
        {
            ch = chars[i];
            lineWidth += mFont.charWidth(ch);
            // when there is new line char in the text, process it differently
            if (ch == '\n')
            {
                String tempString = new String(chars, startPos, i - startPos);
                // add the wrapped text into line container
                v.add(tempString);
                // initialization for the new line
                lastSpace = -1;
                startPos = i + 1;
                lineWidth = 0;
                maxWidth = width;
                // startPos is also assigned to i here, and the loop's i++ then skips the character
                // right after the newline; lineWidth does not count it either.
                i = startPos;
            }
            else
            // lineWidth > maxWidth, trigger wrapping of the word
            if (lineWidth > maxWidth && i > 0)
            {
                String tempString;
                // With no space to break at, the line is cut before the character that overflowed,
                // and that character starts the next line.
                if (lastSpace == -1)
                {
                    // there is no white space can be used as the index for wrapping the text. Wrapped line will be the
                    // character before the last character.
                    // Hence, the last character shall be on the next line
                    System.out.println("value=" + line + ", i=" + i + ", startPos=" + startPos);
                    tempString = new String(chars, startPos, i - startPos);
                    // start position of the next line
                    startPos = i;
                    lineWidth = mFont.charWidth(ch);
                }
                else
                {
                    // Only the width past the last space carries over to the next line. The space
                    // itself is dropped.
                    lineWidth = lineWidth - widthAtLastSpace;
                    tempString = new String(chars, startPos, lastSpace - startPos);
                    // start position of the next line
                    startPos = lastSpace + 1;
                    lastSpace = -1;
                }

                // reset max width for the next line
                maxWidth = width;
                // add the wrapped text into container v
                v.add(tempString);
            }
            // white space is present
            // word separator are white space and tab char.
            else if (ch == ' ' || ch == '\t')
            {
                lastSpace = i;
                widthAtLastSpace = lineWidth;
            }
        }
        // the end of the specified line parameter. all left characters shall be considered as one single line
        String tempString = new String(chars, startPos, chars.length - startPos);
        // add the rest of text into line container
        v.add(tempString);
    }
}

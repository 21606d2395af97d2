package unnamed;

import java.util.Vector;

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
     * Loads the icon resource named by type and value and returns an entry for it.
     */
    public static ListEntry loadIcon(String type, String avatarFile) {
        ListEntry entry = new ListEntry();

        if (avatarFile.equals("0") || avatarFile.equals("1") || avatarFile.equals("2") || avatarFile.equals("7")) {
        }

        entry.name = type;
        entry.url = avatarFile;
        entry.subtitle = "/" + entry.name + "-" + entry.url + ".png";

        try {
            entry.avatar = Image.createImage(entry.subtitle);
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
}

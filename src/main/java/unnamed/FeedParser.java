/*
 * Parses an RSS-style feed from a stream into a HashtableList using kXML's pull parser. parseFeed
 * first lets parseChannel skip to the channel element and read its header fields. Each item
 * element then becomes a Hashtable keyed by child tag name, and a name repeated within one item
 * becomes a Vector of all its texts in document order. Items are read for as long as the next tag
 * is named item.
 */
package unnamed;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;
import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

public final class FeedParser {
    /**
     * Reads the channel header, storing zaldelio:itemCount in feedList.itemCount, and stops with the
     * parser at the first item or at the channel's end.
     */
    private static void parseChannel(InputStream stream, KXmlParser parser, HashtableList feedList) throws Exception {
        // Consumes bytes straight from the stream, up to and including the first '>', before the
        // parser reads anything.
        byte[] buffer = new byte[1];

        // Skip the input up to the first '>'
        while (stream.read(buffer, 0, buffer.length) > 0 && (char) buffer[0] != '>') {
        }

        // Any error while reading the header, including a non-numeric itemCount, is swallowed, and
        // parseFeed goes on from wherever the parser stopped.
        try {
            int eventType;
            boolean channelFound = false;
            eventType = parser.getEventType();

            // Scans events for the first channel start tag; if the document ends first, the method
            // returns with itemCount unchanged.
            while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                if (eventType != XmlPullParser.START_DOCUMENT && eventType != XmlPullParser.END_DOCUMENT && eventType == XmlPullParser.START_TAG) {
                    String name;
                    if ((name = parser.getName()) != null && name.equals("channel")) {
                        channelFound = true;
                        break;
                    }
                }

                parser.next();
                eventType = parser.getEventType();
            }

            if (!channelFound) {
                return;
            }

            // Each header child is read as text, and the loop returns as soon as nextTag lands on
            // an item start tag or on the channel end tag.
            do {
                parser.nextTag();
                String tagName;
                if ((tagName = parser.getName()).equals("item")) {
                    return;
                }
                if (tagName.equals("channel")) {
                    return;
                }
                String text = parser.nextText();
                // title, link, description, generator, author and zaldelio:nickname are consumed
                // without being stored.
                if (!tagName.equals("title") && !tagName.equals("link") && !tagName.equals("description")) {
                    if (tagName.equals("lastBuildDate")) {
                        DateUtils.parseDate(text);
                    } else if (!tagName.equals("generator") && !tagName.equals("author") && !tagName.equals("zaldelio:nickname")) {
                        if (tagName.equals("zaldelio:itemCount")) {
                            feedList.itemCount = Integer.parseInt(text);
                        }
                    }
                }
            } while (!"item".equals(parser.getName()));
        } catch (Exception ignored) {
        }

    }

    public static HashtableList parseFeed(InputStream stream) throws Exception, NestedException {
        HashtableList feedList = new HashtableList();
        KXmlParser parser = new KXmlParser();
        parser.setInput(stream, "UTF-8");
        parseChannel(stream, parser, feedList);
        // An empty list is returned when the header read ended on an end tag or at the end of the
        // document, for example a channel with no items.
        if (parser.getEventType() != XmlPullParser.END_TAG && parser.getEventType() != XmlPullParser.END_DOCUMENT) {
            do {
                Hashtable itemMap = new Hashtable();

                // Reads child elements until the item's end tag; a child that is not a start tag
                // holding only text makes require or nextText throw out of parseFeed.
                while (parser.nextTag() != XmlPullParser.END_TAG) {
                    parser.require(XmlPullParser.START_TAG, null, null);
                    String localName = parser.getName();
                    String text = parser.nextText();
                    Vector valueList;
                    // Example: two category children give category -> Vector[first, second]; a
                    // third category is appended to that same Vector.
                    if (itemMap.containsKey(localName)) {
                        Object existingObj = itemMap.get(localName);
                        if (existingObj instanceof Vector) {
                            valueList = (Vector) existingObj;
                        } else {
                            valueList = new Vector();
                            valueList.addElement(existingObj);
                        }

                        valueList.addElement(text);
                        itemMap.put(localName, valueList);
                    } else {
                        itemMap.put(localName, text);
                    }

                    parser.require(XmlPullParser.END_TAG, null, localName);
                }

                feedList.addItem(itemMap);
                // Moves past </item>; the loop repeats only if this is another item start, so a
                // following </channel> ends parsing.
                parser.nextTag();
            } while ("item".equals(parser.getName()));
        }

        return feedList;
    }
}

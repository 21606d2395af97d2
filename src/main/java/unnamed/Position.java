package unnamed;

import org.kxml2.io.KXmlParser;

/**
 * The XML pull parser of the feed and response readers.
 */
public final class Position extends KXmlParser {
    public String describe() {
        return getPositionDescription();
    }
}

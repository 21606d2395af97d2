/*
 * Checks, without starting the phone, the parsers and helpers that the screens rely on. It covers
 * the feed and response XML parsers, date parsing and formatting, template filling, HTML escaping,
 * splitting, URL building, and the byte round trip of the saved user profile. Each test feeds
 * small hand-built inputs and asserts exact outputs, which pins down the concrete contract of each
 * helper.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Date;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

import org.junit.Test;

/**
 * The parsing and text rules the screens rest on; no phone needed.
 */
public class RulesTest {
    /**
     * Prefixes the XML declaration and encodes as UTF-8, giving the byte stream the parsers read.
     */
    private static ByteArrayInputStream xml(String body) throws Exception {
        return new ByteArrayInputStream(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body).getBytes("UTF-8"));
    }

    @Test
    public void feedParserReadsItemCountAndRepeatedTagsAndAChannelWithoutItems() throws Exception {
        // Each item comes back as a Hashtable keyed by tag name. A tag repeated within one item
        // becomes a Vector in document order, and an empty element maps to an empty string.
        // itemCount is the number the channel declares, 13 here, and is kept apart from count,
        // which is the 2 items actually parsed.
        HashtableList feed = FeedParser.parseFeed(xml("<rss><channel><title>t</title><zaldelio:itemCount>13"
                + "</zaldelio:itemCount><item><title>a</title><tag>x</tag><tag>y</tag><empty></empty></item>"
                + "<item><title>b</title></item></channel></rss>"));
        assertEquals(13, feed.itemCount);
        assertEquals(2, feed.count);
        Hashtable first = (Hashtable) feed.items.elementAt(0);
        assertEquals("a", first.get("title"));
        assertEquals("", first.get("empty"));
        Vector tags = (Vector) first.get("tag");
        assertEquals("x", tags.elementAt(0));
        assertEquals("y", tags.elementAt(1));
        assertEquals("b", ((Hashtable) feed.items.elementAt(1)).get("title"));

        // A channel with no item elements still parses, and both counts come out as zero.
        HashtableList empty = FeedParser.parseFeed(xml("<rss><channel><title>t</title><zaldelio:itemCount>0"
                + "</zaldelio:itemCount></channel></rss>"));
        assertEquals(0, empty.count);
        assertEquals(0, empty.itemCount);
    }

    @Test
    public void responseParserReadsRowsOnlyOfASuccessfulResponse() throws Exception {
        // The nested response inside note has type X. The asserted type APP shows that the result
        // is read from the later, top-level response. Each message element becomes one entry, and
        // its two share-id tags collect into a Vector of 2.
        ItemGroup reply = ResponseParser.parse(xml("<note><response><type>X</type></response></note><response><type>APP"
                + "</type><result-code>0</result-code><error-code></error-code><message-count>2</message-count><message>"
                + "<result-code>1</result-code><error-code>Taken</error-code></message><message><share-id>a</share-id>"
                + "<share-id>b</share-id></message></response>"));
        assertEquals("APP", reply.type);
        assertEquals(0, reply.resultCode);
        assertEquals(2, reply.entries.size());
        assertEquals("Taken", ((Hashtable) reply.entries.elementAt(0)).get("error-code"));
        assertEquals(2, ((Vector) ((Hashtable) reply.entries.elementAt(1)).get("share-id")).size());

        // A result code of -1 with a message count of zero yields an empty entry list rather than
        // null.
        ItemGroup expired = ResponseParser.parse(xml("<response><type>APP</type><result-code>-1</result-code>"
                + "<error-code></error-code><message-count>0</message-count></response>"));
        assertEquals(-1, expired.resultCode);
        assertEquals(0, expired.entries.size());
    }

    @Test
    public void datesParseFromRssAndFormatAsMonthDayYearTime() {
        // Setting the default zone to GMT makes formatting give the same hour and minute as the
        // parsed text.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
        Date date = DateUtils.parseDate("Sat, 12 Dec 2026 13:36:18 GMT");
        // The output is month/day/year followed by a 24-hour time. The second case shows day 5
        // padded to 05 and the month shown as 01.
        assertEquals("12/12/2026 13:36", DateUtils.formatDate(date));
        assertEquals("01/05/2027 09:07", DateUtils.formatDate(DateUtils.parseDate("Tue, 5 Jan 2027 09:07:00 GMT")));
        long now = System.currentTimeMillis();
        // Text that cannot be parsed, including the empty string, does not throw. It yields about
        // the current time, checked to within 5 seconds.
        assertTrue(Math.abs(DateUtils.parseDate("not a date").getTime() - now) < 5000);
        assertTrue(Math.abs(DateUtils.parseDate("").getTime() - now) < 5000);
        // Only the first 10 characters, the date part, are compared, so the time zone of the time
        // part does not matter.
        assertEquals("01/01/1970", DateUtils.formatDate(DateUtils.getEpoch()).substring(0, 10));
    }

    @Test
    public void textUtilFillsTemplatesEscapesSplitsAndBuildsUrls() {
        // With a null marker the template uses %S, and each marker is replaced by the next
        // argument in order.
        assertEquals("ann sent you a update on Zaldelio, check from L",
                TextUtil.fillTemplate(Strings.updateNotifyFormat, new String[] { "ann", "L" }, null));
        // With fewer arguments than markers, the extra marker is left as written.
        assertEquals("x %S", TextUtil.fillTemplate("%S %S", new String[] { "x" }, null));
        // The third argument sets a custom marker, here {}.
        assertEquals("a-b", TextUtil.fillTemplate("{}-{}", new String[] { "a", "b" }, "{}"));
        // A bare & becomes &amp; while an existing &amp; entity is left alone; the next line shows
        // that an existing &lt; also survives.
        assertEquals("a&lt;b &amp; c &amp; d &gt;", TextUtil.escapeHtml("a<b & c &amp; d >"));
        assertEquals("&lt; &amp;", TextUtil.escapeHtml("&lt; &"));
        // Splitting keeps the empty field between two adjacent separators, giving 3 parts, and a
        // null string gives an empty Vector.
        Vector parts = TextUtil.split("+1,,+2", ",");
        assertEquals(3, parts.size());
        assertEquals("", parts.elementAt(1));
        assertEquals(0, TextUtil.split(null, ",").size());
        // buildUrl adds RIC with the page size and PG with the page number, starting the query
        // with ? or continuing an existing one with &. It adds sid only when a session is given,
        // even if the URL already has one.
        assertEquals("http://h/f?RIC=10&PG=2", TextUtil.buildUrl("http://h/f", 2, 10, null));
        assertEquals("http://h/f?sid=1&RIC=10&PG=1&sid=s", TextUtil.buildUrl("http://h/f?sid=1", 1, 10, "s"));
    }

    @Test
    public void profileRecordKeepsAccountChatSettingsAndUnsetValues() throws Exception {
        UserProfile p = new UserProfile();
        p.clientId = "c1";
        p.username = "ann@example.org";
        p.password = "pw";
        p.msnUsername = "ann@msn.example";
        p.msnEnabled = true;
        p.showOffline = false;
        p.volume = 3;
        // The session id is set but not saved, so it reads back as null.
        p.sessionId = "not kept";
        UserProfile back = UserProfile.fromBytes(UserProfile.toBytes(p));
        assertEquals("c1", back.clientId);
        assertEquals("ann@example.org", back.username);
        assertEquals("pw", back.password);
        assertEquals("ann@msn.example", back.msnUsername);
        assertNull(back.yahooUsername);
        assertNull(back.nickname);
        // Strings that were never set come back null. The flags keep their values, and
        // soundEnabled is true without being set, which shows its default on a new profile.
        assertTrue(back.msnEnabled && !back.yahooEnabled && !back.showOffline && back.soundEnabled);
        assertEquals(3, back.volume);
        assertNull(back.sessionId);
    }
}

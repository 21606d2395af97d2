/*
 * Ordered feed tests on one emulated phone. The signed-up user uploads numbered text updates
 * through the client. The tests then page the feed ten entries at a time, step through entries,
 * read and add comments, and share an entry by download request, SMS, email and IM. The static
 * feed holds the page screen across tests. Several tests start from Phone.current(), so each
 * depends on where the previous test stopped.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The feed: a user with 12 text updates pages the feed, opens entries, comments and shares.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FeedTest {
    /**
     * Assigned by the first two tests and reused by all later ones.
     */
    private static FeedPageScreen feed;

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start("feed");
        Phone.signUpOnPhone("ann@example.org", "pw1");
    }

    /**
     * Uploads updates numbered from to to, both ends included, as public TXT content, so later
     * waits can look for text such as "update 12".
     */
    private static void upload(int from, int to) throws Exception {
        for (int i = from; i <= to; i++) {
            ZaldeLioClient.getInstance().uploadContent("TXT", "update " + i, "PUBLIC", null);
        }
    }

    /**
     * Wraps the checked exception so the call can sit inside the Phone.until lambdas.
     */
    private static String get(String url) {
        try {
            return Phone.get(url);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Counts only PhotoItem rows, which these tests treat as the number of feed entries on the
     * page.
     */
    private static int photoItems(ScreenState screen) {
        int n = 0;
        BaseField[] items = screen.popupMenu.getItems();
        for (int i = 0; i < items.length; i++) {
            n += items[i] instanceof PhotoItem ? 1 : 0;
        }
        return n;
    }

    /**
     * The confirm command is sent to the feed screen even while the shared text box is on display.
     */
    private static void goTo(String page) throws Exception {
        Phone.command(feed, Commands.cmdGoTo);
        TextBox box = (TextBox) Phone.waitFor(SharedTextBox.class);
        box.setString(page);
        Phone.command(feed, Commands.cmdConfirmGoTo);
    }

    @Test
    public void a0_anEmptyFeedAndTenEntriesShowOnePage() throws Exception {
        MenuScreen.getInstance().openIZaldelio();
        feed = (FeedPageScreen) Phone.waitFor(FeedPageScreen.class, Strings.noUpdateText);
        // Even an empty feed reports one page.
        assertEquals(1, feed.total);
        upload(1, 10);
        Phone.command(feed, Commands.cmdRefresh);
        Phone.waitFor(FeedPageScreen.class, "update 10");
        // Ten updates still fit on one page.
        assertEquals(1, feed.total);
    }

    @Test
    public void a_feedPagesNextGoToAndRefresh() throws Exception {
        upload(11, 12);
        MenuScreen.getInstance().openIZaldelio();
        feed = (FeedPageScreen) Phone.waitFor(FeedPageScreen.class, "update 12");
        assertEquals(1, feed.current);
        // Twelve updates make two pages, with ten entries on page 1 and two on page 2.
        assertEquals(2, feed.total);
        assertEquals(10, photoItems(feed));
        assertTrue(Phone.texts(feed).indexOf("By ann (Online now!) updated added on ") >= 0);
        // Author icons arrive after the page is shown, so the test polls until the focused item
        // has one.
        Phone.until("author icons", () -> ((PhotoItem) feed.getFocusedItem()).icon != null);

        Phone.key(Canvas.RIGHT);
        Phone.waitFor(FeedPageScreen.class, "update 2");
        assertEquals(2, feed.currentPage);
        assertEquals(2, photoItems(feed));
        goTo("1");
        Phone.waitFor(FeedPageScreen.class, "update 12");
        assertEquals(1, feed.currentPage);
        // Page 9 is out of range, so the text box stays up for 300 ms and is then cancelled.
        goTo("9");
        Thread.sleep(300);
        assertTrue(Phone.current() instanceof SharedTextBox);
        Phone.command(feed, Commands.cmdCancel);
        ZaldeLioClient.getInstance().uploadContent("TXT", "update 13", "PUBLIC", null);
        Phone.command(Phone.waitFor(FeedPageScreen.class), Commands.cmdRefresh);
        Phone.waitFor(FeedPageScreen.class, "update 13");
        // After the refresh, the first page again holds ten entries, with the thirteenth update on
        // top.
        assertEquals(10, photoItems(feed));
    }

    @Test
    public void b_entryStepsThroughEntriesAndBackToTheListAtTheEnds() throws Exception {
        feed.popupMenu.setFocus(0);
        Phone.key(Canvas.FIRE);
        EntryScreen entry = (EntryScreen) Phone.waitFor(EntryScreen.class, "update 13");
        assertEquals(1, entry.current);
        Phone.key(Canvas.RIGHT);
        Phone.waitFor(EntryScreen.class, "update 12");
        // The previous-page command on an entry steps back to the newer entry.
        Phone.command(entry, Commands.cmdPreviousPage);
        Phone.waitFor(EntryScreen.class, "update 13");
        // LEFT from the first entry returns to the same feed screen object.
        Phone.key(Canvas.LEFT);
        assertSame(feed, Phone.waitFor(FeedPageScreen.class));
        // Setting the index to 9 and stepping forward must leave the entries and return to the
        // feed.
        entry.index = 9;
        Phone.command(entry, Commands.cmdNextPage);
        assertSame(feed, Phone.waitFor(FeedPageScreen.class));
    }

    @Test
    public void ba_entryHeaderNamesTheEntryShown() throws Exception {
        EntryScreen entry = openFirstEntry();
        Phone.key(Canvas.RIGHT);
        Phone.waitFor(EntryScreen.class, "update 12");
        assertEquals("update 12", entry.footerItem.text);
    }

    private static EntryScreen openFirstEntry() throws Exception {
        feed.popupMenu.setFocus(0);
        Phone.command(feed, Commands.cmdOpen);
        return (EntryScreen) Phone.waitFor(EntryScreen.class, "update 13");
    }

    @Test
    public void c_downloadAsksThePhoneToOpenTheEnclosure() throws Exception {
        EntryScreen entry = openFirstEntry();
        Phone.command(entry, Commands.cmdDownload);
        // Download must pass the entry's enclosure URL to platformRequest, which the Phone helper
        // records in requests.
        Phone.until("platformRequest", () -> Phone.requests.contains(entry.item.get("zaldelio:enclosureUrl")));
    }

    @Test
    public void d_commentsNoneThenAddedOneAndEmptyOneDoesNothing() throws Exception {
        EntryScreen entry = (EntryScreen) Phone.current();
        Phone.command(entry, Commands.cmdViewComments);
        CommentsScreen comments = (CommentsScreen) Phone.waitFor(CommentsScreen.class, "No comment");
        // With no comments the comments screen still counts one page.
        assertEquals(1, comments.total);
        Phone.command(comments, Commands.cmdBack);
        Phone.waitFor(EntryScreen.class);

        Phone.command(entry, Commands.cmdAddComment);
        Phone.waitFor(SharedTextBox.class);
        // OK on an empty text box keeps the same entry screen and posts nothing.
        Phone.command(entry, Commands.cmdOk);
        assertSame(entry, Phone.waitFor(EntryScreen.class));

        Phone.command(entry, Commands.cmdAddComment);
        ((TextBox) Phone.waitFor(SharedTextBox.class)).setString("nice");
        Phone.command(entry, Commands.cmdOk);
        // Polls the entry's comments XML until the new comment is stored before reopening the
        // comments screen.
        Phone.until("comment stored", () -> get((String) entry.item.get("zaldelio:commentsXml")).indexOf("nice") >= 0);
        Phone.waitFor(EntryScreen.class);
        Phone.command(entry, Commands.cmdViewComments);
        String shown = Phone.texts(Phone.waitFor(CommentsScreen.class, "nice"));
        // In the shown text the comment comes before its author line.
        assertTrue(shown.indexOf("By ann") > shown.indexOf("nice"));
        Phone.command(Phone.current(), Commands.cmdBack);
        Phone.waitFor(EntryScreen.class);
    }

    @Test
    public void da_tenCommentsShowOnOnePage() throws Exception {
        EntryScreen entry = (EntryScreen) Phone.current();
        for (int i = 2; i <= 10; i++) {
            // Nine more replies sent directly make ten comments, which must still fit on one page.
            ZaldeLioClient.getInstance().sendReply((String) entry.item.get("guid"), "comment " + i);
        }
        Phone.command(entry, Commands.cmdViewComments);
        assertEquals(1, ((CommentsScreen) Phone.waitFor(CommentsScreen.class, "comment 10")).total);
        Phone.command(Phone.current(), Commands.cmdBack);
        Phone.waitFor(EntryScreen.class);
    }

    @Test
    public void e_shareBySmsSendsEachNumberTheNotifyTextWithItsLink() throws Exception {
        EntryScreen entry = (EntryScreen) Phone.current();
        // The count of SMS sent so far lets the two new messages be found by index.
        int before = org.microemu.cldc.sms.Connection.sent.size();
        Phone.command(entry, Commands.cmdShareSms);
        ((TextBox) Phone.waitFor(SharedTextBox.class)).setString("+15551234,+15555678");
        Phone.command(entry, Commands.cmdConfirmSms);
        Phone.until("two SMS", () -> org.microemu.cldc.sms.Connection.sent.size() == before + 2);
        String[] first = (String[]) org.microemu.cldc.sms.Connection.sent.elementAt(before);
        String[] second = (String[]) org.microemu.cldc.sms.Connection.sent.elementAt(before + 1);
        assertEquals("+15551234", first[0]);
        assertEquals("+15555678", second[0]);
        assertTrue(first[2], first[2].startsWith("ann sent you a update on Zaldelio, check from http://dispatch.example/share?id="));
        // The two bodies differ, so each number gets its own share link.
        assertTrue(!first[2].equals(second[2]));
        assertSame(entry, Phone.waitFor(EntryScreen.class));
    }

    @Test
    public void f_shareByEmailPutsTheEntryInTheOtherAccountsInbox() throws Exception {
        // The sign-up reply supplies the user-id and session-id used to build the second account's
        // inbox URL.
        String bea = Phone.signUp("bea@example.org", "pw2");
        EntryScreen entry = (EntryScreen) Phone.current();
        Phone.command(entry, Commands.cmdShareEmail);
        ((TextBox) Phone.waitFor(SharedTextBox.class)).setString("bea@example.org");
        Phone.command(entry, Commands.cmdConfirmEmail);
        String url = "http://app.example/rss/inbox/" + Phone.value(bea, "user-id") + "?sid=" + Phone.value(bea, "session-id");
        String[] inbox = new String[1];
        Phone.until("shared to the inbox", () -> (inbox[0] = get(url)).indexOf("<item>") >= 0);
        assertEquals("update 13", Phone.value(inbox[0], "description"));
        assertEquals("ann", Phone.value(inbox[0], "zaldelio:authorNickname"));
    }

    @Test
    public void g_shareWithImFriendsSendsEachTickedFriendItsLink() throws Exception {
        Phone.im("MSN", "ENT", "<im-username>bob@msn.example</im-username><im-password>x</im-password>");
        Phone.im("MSN", "ENT", "<im-username>cy@msn.example</im-username><im-password>x</im-password>");
        UserProfile profile = ZaldeLioClient.getInstance().profile;
        profile.msnUsername = "ann@msn.example";
        profile.msnPassword = "x";
        // Sets the user's "MSN" account on the profile and enters it directly, so the picker below
        // lists the two friends just entered.
        ChatManager.getInstance().enterAccount("MSN");
        EntryScreen entry = (EntryScreen) Phone.current();

        // An "IM" sender opens a selection form of friends, and the test waits until it lists the
        // second one.
        MessageSender sender = new MessageSender(entry, entry.item, null, "IM");
        SelectionForm picker = (SelectionForm) Phone.waitFor(SelectionForm.class, "cy");
        assertEquals(2, picker.items.size());
        for (int i = 0; i < 2; i++) {
            picker.popupMenu.setFocus(i);
            // FIRE on each focused row ticks it, and both rows must end up selected.
            Phone.key(Canvas.FIRE);
        }
        assertEquals(2, picker.getSelected().size());
        Phone.command(picker, Commands.cmdConfirmIm);
        Phone.waitFor(EntryScreen.class);
        // Reads the private initialized flag of ScreenState by reflection to prove the wait screen
        // was actually shown.
        java.lang.reflect.Field shown = ScreenState.class.getDeclaredField("initialized");
        shown.setAccessible(true);
        assertTrue("wait screen shown", shown.getBoolean(sender.waitScreen));
        // Waits for the wait screen's animation thread to finish and then 500 ms more before
        // asking the gateway what each friend received.
        Phone.until("wait screen animation ends", () -> !sender.waitScreen.animThread.isAlive());
        Thread.sleep(500);
        String bob = Phone.im("MSN", "RCV", "<im-username>bob@msn.example</im-username>");
        String cy = Phone.im("MSN", "RCV", "<im-username>cy@msn.example</im-username>");
        assertTrue(bob, Phone.values(bob, "content").toString().indexOf("http://dispatch.example/share?id=") >= 0);
        assertTrue(cy, Phone.values(cy, "content").toString().indexOf("http://dispatch.example/share?id=") >= 0);
    }
}

/*
 * Ordered chat tests on one emulated phone. Setup signs the user up and enters three friends on
 * the "MSN" gateway, leaving them online, away and offline, plus one friend on "YAHOO". Phone.im
 * sends named gateway commands (ENT, CST, BYE, MSG, RCV) with tag-wrapped bodies. The tests check
 * both ChatManager state and what the gateway later reports. Each test continues from the screen
 * the previous one left, and the static list carries the friend list screen forward from the first
 * test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Chat: ann chats on MSN with bob (online), cy (away) and dan (offline), and on Yahoo
 * with yul.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChatTest {
    /**
     * Set by the first test and used by later ones; it is still null if a later test runs alone.
     */
    private static FriendListScreen list;

    @BeforeClass
    public static void startPhone() throws Exception {
        // Short poll delays are set before the phone starts so polling reacts quickly. Test b
        // later waits for the delay to reach maxPollDelay.
        Config.minPollDelay = 200;
        Config.maxPollDelay = 800;
        Phone.start("chat");
        Phone.signUpOnPhone("ann@example.org", "pw1");
        String[] users = { "bob", "cy", "dan" };
        for (int i = 0; i < users.length; i++) {
            Phone.im("MSN", "ENT", user(users[i]) + "<im-password>x</im-password>");
        }
        // Status "2" puts the second friend in the away group, and BYE below puts the third in the
        // offline group.
        Phone.im("MSN", "CST", user("cy") + "<im-new-status>2</im-new-status>");
        Phone.im("MSN", "BYE", user("dan"));
        // The "YAHOO" friend is built inline because user() always appends the "MSN" address
        // suffix.
        Phone.im("YAHOO", "ENT", "<im-username>yul@yahoo.example</im-username><im-password>x</im-password>");
    }

    private static String user(String name) {
        return "<im-username>" + name + "@msn.example</im-username>";
    }

    /**
     * Searches every buddy by contact username and returns null when none matches; later tests use
     * that null to check removals.
     */
    private static FriendItem friend(String username) {
        Enumeration items = ChatManager.getInstance().buddiesById.elements();
        while (items.hasMoreElements()) {
            FriendItem item = (FriendItem) items.nextElement();
            if (item.contact.username.equals(username)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Sends ann a chat message from another IM user, by ann's id on that user's friend list.
     */
    private static void messageAnn(String network, String from, String text) throws Exception {
        // Enters the gateway as the sender, whose reply lists its friends in <message> blocks. It
        // picks the block mentioning the user's address on that network, reads its friend-id, and
        // sends MSG to that id. For "MSN" the address searched is built with "msn". If no block
        // matches, annId stays null and "null" is sent inside the tag.
        String me = "<im-username>" + from + "</im-username>";
        String ent = Phone.im(network, "ENT", me + "<im-password>x</im-password>");
        String annId = null;
        // Splitting on "<message>" gives one row per friend entry, and a later matching row
        // overwrites an earlier one.
        String[] rows = ent.split("<message>");
        for (int i = 0; i < rows.length; i++) {
            if (rows[i].indexOf("ann@" + network.toLowerCase() + ".example") >= 0) {
                annId = Phone.value(rows[i], "friend-id");
            }
        }
        Phone.im(network, "MSG", me + "<to-friend-id>" + annId + "</to-friend-id><content>" + text + "</content>");
    }

    @Test
    public void a_chatSettingsLogInAndFriendsLandInTheGroupOfTheirStatus() throws Exception {
        // Focuses the fourth popup item on the menu and fires it, and the chat settings form must
        // open.
        MenuScreen.getInstance().popupMenu.setFocus(3);
        Phone.key(Canvas.FIRE);
        ChatSettingsForm settings = (ChatSettingsForm) Phone.waitFor(ChatSettingsForm.class);
        settings.msnUserField.setString("ann@msn.example");
        settings.msnPasswordField.setString("x");
        // Ticking switch 0 enables the "MSN" login before OK.
        settings.switches.setSelectedIndex(0, true);
        Phone.command(settings, Commands.cmdOk);
        list = (FriendListScreen) Phone.waitFor(FriendListScreen.class, "dan");
        ChatManager chat = ChatManager.getInstance();
        assertEquals("1", friend("bob@msn.example").contact.status);
        assertSame(chat.onlineGroup, friend("bob@msn.example").group);
        assertSame(chat.awayGroup, friend("cy@msn.example").group);
        assertSame(chat.offlineGroup, friend("dan@msn.example").group);
        assertTrue(ZaldeLioClient.getInstance().profile.msnConnected);
        String shown = Phone.texts(list);
        // The shown text must list the online, away and offline friends in that order, following
        // their groups.
        assertTrue(shown, shown.indexOf("bob") < shown.indexOf("cy") && shown.indexOf("cy") < shown.indexOf("dan"));
    }

    @Test
    public void b_chatSendsQueuedMessagesInOrderAndShowsIncomingOnes() throws Exception {
        // Starts from the last list item and moves up until the online friend is focused, then
        // fires to open a chat.
        list.popupMenu.setFocus(list.popupMenu.getItems().length - 1);
        while (list.getFocusedItem() != friend("bob@msn.example")) {
            Phone.key(Canvas.UP);
        }
        Phone.key(Canvas.FIRE);
        ChatScreen bobChat = (ChatScreen) Phone.waitFor(ChatScreen.class);
        assertTrue(Phone.texts(list).indexOf("bob") >= 0);
        for (int i = 1; i <= 2; i++) {
            Phone.command(bobChat, Commands.cmdChat);
            ((TextBox) Phone.waitFor(SharedTextBox.class)).setString("hi " + i);
            Phone.command(bobChat, Commands.cmdOk);
        }
        Phone.waitFor(ChatScreen.class, "hi 2");
        // Waits until every queued send has left pendingCommands before asking the gateway what
        // the friend received.
        Phone.until("poller back at the shortest delay after sending", () -> ChatManager.getInstance().pendingCommands.isEmpty());
        String received = Phone.im("MSN", "RCV", user("bob"));
        // The gateway must hold "hi 1" before "hi 2", so queued messages keep their order.
        assertTrue(received, received.indexOf("hi 1") >= 0 && received.indexOf("hi 1") < received.indexOf("hi 2"));

        messageAnn("MSN", "bob@msn.example", "hello ann");
        Phone.waitFor(ChatScreen.class, "hello ann");
        // An incoming line carries a time containing ':' followed by " FROM " and the text.
        assertTrue(Phone.texts(bobChat).indexOf(":") > 0);
        assertTrue(Phone.texts(bobChat).indexOf(" FROM hello ann") > 0);
        // With no further traffic the poll delay must back off to Config.maxPollDelay, 800 ms
        // here.
        Phone.until("poll delay backs off to the longest", () -> ChatManager.getInstance().pollTimer.pollDelay == Config.maxPollDelay);
    }

    @Test
    public void c_messageFromASecondFriendWaitsAndLeftRightSwitchChats() throws Exception {
        ChatScreen bobChat = (ChatScreen) Phone.current();
        messageAnn("MSN", "cy@msn.example", "are you there");
        // A message from a second friend is queued in pendingScreens instead of replacing the chat
        // being shown.
        Phone.until("cy's chat queued", () -> list.pendingScreens.size() == 1);
        assertSame(bobChat, Phone.current());
        // Back from the current chat opens the queued chat, which moves that friend into
        // chattingGroup.
        Phone.command(bobChat, Commands.cmdBack);
        ChatScreen cyChat = (ChatScreen) Phone.waitFor(ChatScreen.class, "are you there");
        assertTrue(Phone.texts(list).indexOf("cy") >= 0 && Phone.texts(list).indexOf("bob") >= 0);
        assertSame(ChatManager.getInstance().chattingGroup, friend("cy@msn.example").group);
        // LEFT and RIGHT step between the two open chats, and each returns the same screen object.
        Phone.key(Canvas.LEFT);
        assertSame(bobChat, Phone.waitFor(ChatScreen.class, "hello ann"));
        Phone.key(Canvas.RIGHT);
        assertSame(cyChat, Phone.waitFor(ChatScreen.class, "are you there"));
    }

    @Test
    public void ca_aMessageTheGatewayRefusesIsMarkedNotSent() throws Exception {
        ChatScreen cyChat = (ChatScreen) Phone.current();
        // Taking the user's own "MSN" account off the gateway makes it refuse the next send, which
        // is then shown prefixed "NOT SENT".
        Phone.im("MSN", "BYE", user("ann"));
        Phone.command(cyChat, Commands.cmdChat);
        ((TextBox) Phone.waitFor(SharedTextBox.class)).setString("still there");
        Phone.command(cyChat, Commands.cmdOk);
        Phone.waitFor(ChatScreen.class, "NOT SENT still there");
    }

    @Test
    public void d_logoutMsnRemovesOnlyMsnFriendsChatsAndQueue() throws Exception {
        UserProfile profile = ZaldeLioClient.getInstance().profile;
        // Builds the "YAHOO" side by hand: a username, enterAccount, a chat screen stored under
        // "YAHOO-" plus the contact id, and a queued RCV command. The "MSN" logout can then be
        // checked to leave all of them alone.
        profile.yahooUsername = "ann@yahoo.example";
        ChatManager chat = ChatManager.getInstance();
        chat.enterAccount("YAHOO");
        FriendItem yul = friend("yul@yahoo.example");
        chat.chatScreens.put("YAHOO-" + yul.contact.id, new ChatScreen("yul", list, chat, yul));
        Hashtable queued = new Hashtable();
        queued.put("type", "YAHOO");
        queued.put("command", "RCV");
        chat.pendingCommands.addElement(queued);

        // Leaves the current chat with Back to reach the friend list, where the "MSN" logout is
        // sent.
        Phone.waitFor(ChatScreen.class);
        Phone.command(Phone.current(), Commands.cmdBack);
        Phone.command(Phone.waitFor(FriendListScreen.class), Commands.cmdLogoutMsn);
        Phone.until("MSN friends gone", () -> friend("bob@msn.example") == null);
        assertNull(friend("dan@msn.example"));
        assertTrue(chat.chattingGroup.buddies.isEmpty());
        assertSame(yul, friend("yul@yahoo.example"));
        assertTrue(Phone.texts(list).indexOf("bob") < 0 && Phone.texts(list).indexOf("yul") >= 0);
        Enumeration keys = chat.chatScreens.keys();
        while (keys.hasMoreElements()) {
            assertTrue(((String) keys.nextElement()).startsWith("YAHOO"));
        }
        // Only commands of type "YAHOO" may remain queued after the logout.
        for (int i = 0; i < chat.pendingCommands.size(); i++) {
            assertEquals("YAHOO", ((Hashtable) chat.pendingCommands.elementAt(i)).get("type"));
        }
        assertTrue(!profile.msnConnected);
    }

    @Test
    public void da_yahooMessagesArriveWhileMsnIsSwitchedOnEvenAfterItsLogout() throws Exception {
        ChatManager chat = ChatManager.getInstance();
        // Enables "YAHOO" on the profile, waits until its queued commands are gone, then waits 500
        // ms more before messaging.
        ZaldeLioClient.getInstance().profile.yahooEnabled = true;
        Phone.until("Yahoo polls of the log-in done", () -> chat.pendingCommands.toString().indexOf("YAHOO") < 0);
        Thread.sleep(500);
        messageAnn("YAHOO", "yul@yahoo.example", "hi ann");
        Phone.waitFor(ChatScreen.class, "hi ann");
        assertNull(friend("bob@msn.example"));
        assertTrue(ZaldeLioClient.getInstance().profile.msnEnabled);
    }

    @Test
    public void e_nextStartLogsInToMsnByItself() throws Exception {
        // After restart the saved "MSN" credentials log in again without any screen input.
        Phone.restart();
        Phone.waitFor(MenuScreen.class);
        Phone.until("MSN friends back", () -> friend("bob@msn.example") != null);
        assertTrue(ZaldeLioClient.getInstance().profile.msnConnected);
    }

    @Test
    public void f_aLongChatKeepsItsNewestLinesInOrder() throws Exception {
        for (int i = 1; i <= 45; i++) {
            messageAnn("MSN", "bob@msn.example", "line " + i);
        }
        BaseField[] lines = ((ChatScreen) Phone.waitFor(ChatScreen.class, "line 45")).popupMenu.getItems();
        assertEquals(19, lines.length);
        for (int i = 0; i < 19; i++) {
            assertEquals("line " + (27 + i), ((ScrollingTextItem) lines[i]).text);
        }
    }

    @Test
    public void g_chatLinesShowTheTimeTheyArriveWithTwoDigitMinutes() throws Exception {
        // In this zone it is now five past the hour; the program has run for an hour.
        long now = System.currentTimeMillis();
        // now / 60000 % 60 is the current UTC minute m, and the offset (65 - m) % 60 minutes moves
        // local time to minute 5. For example, m = 20 gives 45 minutes and 20 + 45 = 65, which
        // lands on :05, while m = 5 gives 0.
        TimeZone.setDefault(new SimpleTimeZone((int) ((65 - now / 60000 % 60) % 60 * 60000), "T"));
        DateUtils.now = new Date(now - 3600000);
        String before = clock();
        messageAnn("MSN", "bob@msn.example", "what time");
        String shown = Phone.texts(Phone.waitFor(ChatScreen.class, "what time"));
        // The clock is read before and after the message, so the check still passes if the minute
        // ticks from 5 to 6 meanwhile.
        assertTrue(shown, shown.indexOf(before + " FROM what time") >= 0 || shown.indexOf(clock() + " FROM what time") >= 0);
    }

    @Test
    public void h_chatLogInTakesAPasswordWithMarkupCharacters() throws Exception {
        UserProfile profile = ZaldeLioClient.getInstance().profile;
        // Logs out of "MSN" first, so the settings form below performs a fresh login with the new
        // password.
        Phone.command(list, Commands.cmdLogoutMsn);
        Phone.until("MSN logged out", () -> !profile.msnConnected);
        Phone.command(list, Commands.cmdSettings);
        ChatSettingsForm settings = (ChatSettingsForm) Phone.waitFor(ChatSettingsForm.class);
        // The login must still succeed with '<' and '&' in the password.
        settings.msnPasswordField.setString("x<y&z");
        Phone.command(settings, Commands.cmdOk);
        Phone.until("MSN logged in", () -> profile.msnConnected);
    }

    private static String clock() {
        Calendar c = Calendar.getInstance();
        // Builds hour:0minute, which gives two digits only for minutes 0 to 9; that holds here
        // because the zone set above puts the minute at 5 or 6.
        return c.get(Calendar.HOUR_OF_DAY) + ":0" + c.get(Calendar.MINUTE);
    }
}

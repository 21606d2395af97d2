/*
 * Drives the running MIDlet from its main menu after a single sign-up made once for the whole
 * class. It checks that each menu row and each menu command opens its own screen, and that back or
 * cancel returns to the menu. Every test starts and ends on the menu, so the tests do not depend
 * on each other's order. The invitation and feedback checks read the last mail the test service
 * recorded. The about and help checks compare where known strings appear in the collected screen
 * texts.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The main menu and what only it reaches.
 */
public class MenuTest {
    /**
     * Set once in startPhone. Commands are dispatched to this menu object directly rather than to
     * whatever screen is current.
     */
    private static MenuScreen menu;

    @BeforeClass
    public static void startPhone() throws Exception {
        // Boots the headless phone on an RMS folder named for this class, then signs up through
        // the login form so every test begins on the main menu.
        Phone.start("menu");
        menu = Phone.signUpOnPhone("ann@example.org", "pw1");
    }

    /**
     * A row is opened by focusing it and pressing fire. Waiting for the menu first keeps the key
     * from reaching a screen that is still closing.
     */
    private static void openRow(int row) throws Exception {
        Phone.waitFor(MenuScreen.class);
        menu.popupMenu.setFocus(row);
        Phone.key(Canvas.FIRE);
    }

    @Test
    public void rowsAndCommandsOpenTheirScreensAndBackReturns() throws Exception {
        openRow(0);
        // Row 0 opens the feed page, and waiting for its text makes sure the content has loaded
        // before back is sent.
        Phone.command(Phone.waitFor(FeedPageScreen.class, "iZaldelio"), Commands.cmdBack);
        openRow(1);
        // Row 1 opens the update screen, which greets the new account by its nickname.
        Phone.command(Phone.waitFor(UpdateScreen.class, "Welcome ann"), Commands.cmdBack);
        openRow(2);
        Phone.command(Phone.waitFor(ReceivedMessagesScreen.class), Commands.cmdBack);
        openRow(3);
        Phone.command(Phone.waitFor(ChatSettingsForm.class), Commands.cmdCancel);
        Phone.waitFor(MenuScreen.class);
        // Settings is a menu command rather than a row, and the test expects it to show a
        // CommentEditForm.
        Phone.command(menu, Commands.cmdSettings);
        Phone.command(Phone.waitFor(CommentEditForm.class), Commands.cmdCancel);
        Phone.waitFor(MenuScreen.class);
        // Exit asks for confirmation with the MIDlet itself as listener, and answering no must
        // leave the menu showing.
        Phone.command(menu, Commands.cmdExit);
        Phone.command(com.zaldelio.midlet.MainMIDlet.getInstance(), Commands.cmdNo);
        Phone.waitFor(MenuScreen.class);
    }

    @Test
    public void invitationGoesToEachAddressAndEmptyOneSendsNothing() throws Exception {
        // Counting the mails first lets the empty case be checked as no change, whatever the
        // earlier tests sent.
        int before = Phone.service.emails.size();
        Phone.command(menu, Commands.cmdInviteFriends);
        TextBox box = (TextBox) Phone.waitFor(TextBox.class);
        // The text box is left empty here, so sending must add no mail.
        Phone.command(menu, Commands.cmdSendInvitation);
        Phone.waitFor(MenuScreen.class);
        assertEquals(before, Phone.service.emails.size());

        Phone.command(menu, Commands.cmdInviteFriends);
        box = (TextBox) Phone.waitFor(TextBox.class);
        // Two addresses go in one comma-separated string, and the last recorded mail must carry
        // them unchanged in its to-addrs field.
        box.setString("cy@example.org,dan@example.org");
        Phone.command(menu, Commands.cmdSendInvitation);
        Phone.waitFor(MenuScreen.class);
        Hashtable sent = (Hashtable) Phone.service.emails.lastElement();
        assertEquals("cy@example.org,dan@example.org", sent.get("to-addrs"));
        assertEquals("INVITE", sent.get("event-type"));
    }

    @Test
    public void feedbackIsSent() throws Exception {
        Phone.command(menu, Commands.cmdFeedback);
        ((TextBox) Phone.waitFor(TextBox.class)).setString("nice app");
        Phone.command(menu, Commands.cmdSendFeedback);
        Phone.waitFor(MenuScreen.class);
        // The last recorded mail holds the event type and the typed text as its content.
        Hashtable sent = (Hashtable) Phone.service.emails.lastElement();
        assertEquals("FEEDBACK", sent.get("event-type"));
        assertEquals("nice app", sent.get("content"));
    }

    @Test
    public void aboutAndHelpShowTheirTextsInOrder() throws Exception {
        Phone.command(menu, Commands.cmdAbout);
        // Waiting for the about text ensures the paged screen is filled, and the index comparison
        // checks that the general text comes before the friends text.
        String about = Phone.texts(Phone.waitFor(PagedScreen.class, Strings.aboutText));
        assertTrue(about.indexOf(Strings.aboutText) < about.indexOf(Strings.aboutFriendsText));
        // Back is sent to the current screen, which is the paged screen, not to the menu.
        Phone.command(Phone.current(), Commands.cmdBack);
        Phone.waitFor(MenuScreen.class);
        Phone.command(menu, Commands.cmdHelp);
        String help = Phone.texts(Phone.waitFor(PagedScreen.class, Strings.faqCost));
        assertTrue(help.indexOf(Strings.faqWhatIsZaldelio) < help.indexOf(Strings.faqContact));
        Phone.command(Phone.current(), Commands.cmdBack);
        Phone.waitFor(MenuScreen.class);
    }
}

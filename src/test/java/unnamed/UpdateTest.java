/*
 * Drives the update screen on a simulated phone, with one sign-up and the path from the main menu
 * to the update screen done once for the whole class. All tests share the static update screen, so
 * the first two tests make it current again before they return. Texts go through the shared text
 * box, and the tests then wait for the progress screen that shows the expected outcome.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Text updates and the update page, from the update screen.
 */
public class UpdateTest {
    private static UpdateScreen update;

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start("update");
        MenuScreen menu = Phone.signUpOnPhone("ann@example.org", "pw1");
        // Focus index 1 of the menu's popup is the entry that opens the update screen; FIRE
        // selects it.
        menu.popupMenu.setFocus(1);
        Phone.key(Canvas.FIRE);
        update = (UpdateScreen) Phone.waitFor(UpdateScreen.class, Strings.wapUpdateText);
    }

    /**
     * Fills and confirms the text box, then returns the progress screen that shows result, which
     * callers dismiss with OK.
     */
    private static ProgressScreen postText(String text, String result) throws Exception {
        Phone.command(update, Commands.cmdUpdateText);
        ((TextBox) Phone.waitFor(SharedTextBox.class)).setString(text);
        Phone.command(update, Commands.cmdOk);
        return (ProgressScreen) Phone.waitFor(ProgressScreen.class, result);
    }

    @Test
    public void postedTextIsTheNewestEntryOfTheFeed() throws Exception {
        // Confirming the text box without setting a string must lead straight back to the update
        // screen. The item count of 1 checked below shows that this step posted nothing.
        Phone.command(update, Commands.cmdUpdateText);
        Phone.waitFor(SharedTextBox.class);
        Phone.command(update, Commands.cmdOk);
        Phone.waitFor(UpdateScreen.class);

        Phone.command(postText("hello from the phone", Strings.updateSuccessText), Commands.cmdOk);
        Phone.waitFor(UpdateScreen.class);
        Phone.command(update, Commands.cmdIZaldelio);
        FeedPageScreen feed = (FeedPageScreen) Phone.waitFor(FeedPageScreen.class, "hello from the phone");
        assertEquals("hello from the phone", ((PhotoItem) feed.popupMenu.getItems()[0]).text);
        assertEquals(1, feed.feed.itemCount);
        Phone.command(feed, Commands.cmdBack);
        Phone.waitFor(MenuScreen.class);
        // Back from the feed ends on the menu, so the shared update screen is made current again
        // for the other tests.
        MainMIDlet().display.setCurrent(update);
        Phone.waitFor(UpdateScreen.class);
    }

    private static com.zaldelio.midlet.MainMIDlet MainMIDlet() {
        return com.zaldelio.midlet.MainMIDlet.getInstance();
    }

    @Test
    public void expiredSessionLeadsToTheLoginForm() throws Exception {
        UserProfile profile = ZaldeLioClient.getInstance().profile;
        String session = profile.sessionId;
        profile.sessionId = "expired";
        try {
            Phone.command(postText("lost", "Session expired"), Commands.cmdOk);
            assertEquals("LOGIN", ((LoginForm) Phone.waitFor(LoginForm.class)).mode);
        } finally {
            profile.sessionId = session;
            MainMIDlet().display.setCurrent(update);
            Phone.waitFor(UpdateScreen.class);
        }
    }

    @Test
    public void updateFilesOpensTheUpdatePageWithUserAndSession() throws Exception {
        UserProfile profile = ZaldeLioClient.getInstance().profile;
        String url = "http://app.example/update?uid=" + profile.userId + "&sid=" + profile.sessionId;
        update.popupMenu.setFocus(1);
        assertTrue(update.getFocusedItem() instanceof CountItem);
        Phone.key(Canvas.FIRE);
        Phone.until("update page requested", () -> Phone.requests.contains(url));
        // Clearing the log makes the next wait prove that the menu command sends its own request,
        // apart from the one sent on FIRE.
        Phone.requests.removeAllElements();
        Phone.command(update, Commands.cmdUpdateFiles);
        Phone.until("update page requested again", () -> Phone.requests.contains(url));
    }
}

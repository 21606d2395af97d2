/*
 * Checks the received-messages inbox end to end. Before any test, one account signs up on the
 * phone, and a second account, created directly on the test service, posts two public text items
 * and shares each one with the first account by e-mail. The tests run in name order because each
 * builds on the one before: the first opens the inbox and fills the RMS cache, the second reloads
 * with nothing new, the third removes a message and restarts the program, and the fourth clears
 * the cache to check its size limit directly. The static screen field carries the opened inbox
 * from the first test into the next two.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Items another account shares by e-mail reach the inbox, its cache and its screen.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MessagesTest {
    private static ReceivedMessagesScreen messages;

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start("messages");
        Phone.signUpOnPhone("ann@example.org", "pw1");
        String bea = Phone.signUp("bea@example.org", "pw2");
        // The second account's session id is taken from its sign-up reply and wrapped in the
        // element that each later request needs.
        String session = "<session-id>" + Phone.value(bea, "session-id") + "</session-id>";
        for (int i = 1; i <= 2; i++) {
            // WBG posts a text item, and the entry-id from its reply lets SRG share that item with
            // the first account by nickname and e-mail. The loop makes two items, note 1 and note
            // 2.
            String entry = Phone.post("http://app.example/app/Server", "<command>WBG</command><type>APP</type>" + session
                    + "<upload-type>TXT</upload-type><title></title><description>note " + i
                    + "</description><permission>PUBLIC</permission>");
            Phone.post("http://app.example/app/Server", "<command>SRG</command><type>APP</type>" + session
                    + "<item-id>" + Phone.value(entry, "entry-id") + "</item-id><receiver><receiver-nickname>ann"
                    + "</receiver-nickname><receiver-type>EMAIL</receiver-type><receiver-info>ann@example.org"
                    + "</receiver-info></receiver>");
        }
    }

    /**
     * Opens the inbox store with create set to true, so the count is 0 rather than an error when
     * no cache exists yet. Closing the store keeps its open count balanced.
     */
    private static int records() throws Exception {
        RecordStore store = RecordStore.openRecordStore("RECEIVE_MESSAGE_BOX", true);
        int n = store.getNumRecords();
        store.closeRecordStore();
        return n;
    }

    @Test
    public void a_messagesShowTheSharedItemsWithAuthorAndDate() throws Exception {
        // Row 2 of the main menu opens the inbox. Waiting for note 2 means both shared items have
        // arrived.
        MenuScreen.getInstance().popupMenu.setFocus(2);
        Phone.key(Canvas.FIRE);
        messages = (ReceivedMessagesScreen) Phone.waitFor(ReceivedMessagesScreen.class, "note 2");
        String shown = Phone.texts(messages);
        // The shown text is passed as the failure message so that a failure prints what the screen
        // held. One record is expected for each received message.
        assertTrue(shown, shown.indexOf("note 1") >= 0 && shown.indexOf("By bea (Online now!) added on ") > 0);
        assertEquals(2, records());
    }

    @Test
    public void b_nothingNewSaysSoAndStillShowsTheCachedOnes() throws Exception {
        // Starting the loader on the open screen and joining it makes the load synchronous, so its
        // wait screen can be read once the thread has ended.
        ListLoader loader = new ListLoader(messages);
        loader.start();
        loader.join();
        assertTrue(Phone.texts(loader.waitScreen).indexOf(Strings.noNewMessageText) >= 0);
        Phone.waitFor(ReceivedMessagesScreen.class, "note 2");
        assertTrue(Phone.texts(messages).indexOf("note 1") >= 0);
    }

    @Test
    public void c_removedMessageStaysGoneAfterRefreshAndRestart() throws Exception {
        // Focuses row 0 and keeps its text, so the same message can be looked for after it is
        // removed.
        messages.popupMenu.setFocus(0);
        String removed = ((PhotoItem) messages.getFocusedItem()).text;
        Phone.command(messages, Commands.cmdRemove);
        assertTrue(Phone.texts(messages).indexOf(removed) < 0);
        assertEquals(1, records());
        Phone.command(messages, Commands.cmdRefresh);
        // Refresh runs in the background, so the test waits until the inbox is current and shows
        // some note again before checking that the removed one stayed out.
        Phone.until("refreshed", () -> Phone.current() == messages && Phone.texts(messages).indexOf("note") >= 0);
        assertTrue(Phone.texts(messages).indexOf(removed) < 0);

        // Restart clears the client and chat singletons so they are rebuilt from RMS. A loader
        // with no screen is then expected to bring up the inbox on its own.
        Phone.restart();
        Phone.waitFor(MenuScreen.class);
        new ListLoader(null).start();
        String shown = Phone.texts(Phone.waitFor(ReceivedMessagesScreen.class, "note"));
        assertTrue(shown.indexOf(removed) < 0);
    }

    /**
     * Builds count rows numbered from 'from'. Each value is its key name plus the row number, so
     * description7 marks row 7.
     */
    private static HashtableList received(int from, int count) {
        HashtableList list = new HashtableList();
        for (int i = from; i < from + count; i++) {
            Hashtable row = new Hashtable();
            String[] keys = { "guid", "pubDate", "description", "zaldelio:location", "author",
                    "zaldelio:authorNickname", "zaldelio:authorIcon", "zaldelio:authorOnline" };
            for (int k = 0; k < keys.length; k++) {
                row.put(keys[k], keys[k] + i);
            }
            list.addItem(row);
        }
        return list;
    }

    @Test
    public void d_cacheKeepsTheNewestTwenty() throws Exception {
        // Deleting the store first makes the counts below start from zero, regardless of the
        // earlier tests.
        RecordStore.deleteRecordStore("RECEIVE_MESSAGE_BOX");
        // 15 rows fit under the limit of 20. Adding 10 more gives 25, so the 5 oldest rows, 0 to
        // 4, must go: description4 is dropped, description5 is the oldest kept, and description24
        // is the newest.
        assertEquals(15, ZaldeLioClient.cacheMessages(received(0, 15)).size());
        Vector shown = ZaldeLioClient.cacheMessages(received(15, 10));
        assertEquals(20, shown.size());
        assertEquals(20, records());
        String descriptions = "";
        for (int i = 0; i < shown.size(); i++) {
            // Each description is followed by a comma so that a number is matched whole; without
            // it, description2 would also match inside description24.
            descriptions += ((Hashtable) shown.elementAt(i)).get("description") + ",";
        }
        assertTrue(descriptions, descriptions.indexOf("description4,") < 0 && descriptions.indexOf("description5,") >= 0);
        assertTrue(descriptions.indexOf("description24,") >= 0);
    }
}

/*
 * Lists received messages on a paged screen. showMessages rebuilds the items from a vector of
 * hashtables, appending a photo item and a byline for each entry. It then starts a
 * ListUpdateThread that loads the author icons into those photo items in the background. Remove
 * deletes the focused photo item from the screen and its record from the store, Refresh starts a
 * ListLoader for this screen, and Back returns to the menu.
 */
package unnamed;

import com.zaldelio.midlet.MainMIDlet;

import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

/**
 * the screen of received messages
 */
public final class ReceivedMessagesScreen extends PagedScreen implements CommandListener {
  public ReceivedMessagesScreen() {
    super(null);
    super.setHeader(Strings.messagesTitle);
    
    this.setCommandListener(this);
    this.addCommand(Commands.cmdBack);
    this.addCommand(Commands.cmdRemove);
    this.addCommand(Commands.cmdRefresh);
  }

  public final void commandAction(Command c, Displayable s) {
    if (c == Commands.cmdBack) {
      MainMIDlet.getInstance().display.setCurrent(MenuScreen.getInstance());
    } else if (c == Commands.cmdRemove) {
      if (getFocusedItem() instanceof PhotoItem) {
        deleteMessage(((PhotoItem)getFocusedItem()));
      }
    } else if (c == Commands.cmdRefresh) {
      ListLoader loader = new ListLoader(this);
      loader.start();
    }
  }

  public final void showMessages(Vector messages) {

    this.clearItems();           
    // An empty list gives a single text item and starts no image thread.
    if (messages.size() == 0) {
      this.appendItem(new ScrollingTextItem(null, Strings.noMessageText, Styles.textStyle));
    } else {
      Vector images = new Vector();
      Vector photoItems = new Vector();
      for (int i = 0; i < messages.size(); i++) {

        Hashtable entry = (Hashtable) messages.elementAt(i);
        try {
          // set up the image first
          PhotoItem item = new PhotoItem((String) entry.get("description"), null, Styles.photoStyle);
          item.row = 2;
          item.attributes = entry;

          // The index returned by appendItem marks the item as shown; deleteMessage looks up where
          // it is now.
          item.rowIndex = this.appendItem(item);

          // keep the image for use by the updater, when done
          images.addElement(entry.get("zaldelio:authorIcon"));

          // keeps track of the photo item that needs to be updated.
          photoItems.addElement(item);

          // A missing nickname only prints null, but a missing online or location value throws and
          // skips the rest of this entry; its photo item is already shown and its icon queued.
          String byline = "By " + entry.get("zaldelio:authorNickname");
          if (entry.get("zaldelio:authorOnline").equals("Online")) {
            byline += " (Online now!)";
          }
          Date d = DateUtils.parseDate((String)entry.get("pubDate"));
          String dateStr = DateUtils.formatDate(d);
          byline += " added on " + dateStr;
          // For example nickname Ann, online, location Paris gives "By Ann (Online now!) added on
          // <date> in Paris"; an empty location adds nothing.
          if (!entry.get("zaldelio:location").equals("")) {
            byline += " in " + entry.get("zaldelio:location");
          }
          this.appendItem(new ScrollingTextItem(null, byline, Styles.textStyle));
        } catch (Exception e) {
          // entries that cannot be shown are skipped
        }
        // The empty text follows every entry, including one that failed, to separate entries.
        this.addText("");
      }
      new ListUpdateThread(ZaldeLioClient.getInstance(), images, photoItems).start();
    }
  }

  private void deleteMessage(PhotoItem item) {
    RecordStore store = null;
    try {
      if (item.rowIndex >= 0) {
        removeItem(indexOf(item));
      }
      store = RecordStoreUtil.openStore("RECEIVE_MESSAGE_BOX", true);
      // A missing or non-numeric recordId throws here after the item has already left the screen,
      // and the exception is dropped.
      int recordId = Integer.parseInt((String)item.attributes.get("recordId"));
      store.deleteRecord(recordId);
    } catch (Exception ex) {
      return;
    } finally {
      RecordStoreUtil.closeStore(store);
    }
  }
}

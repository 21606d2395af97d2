/*
 * Shows one feed entry, held as a Hashtable of string fields, as a paged screen of rows. The user
 * can step through the parent feed, open the enclosure, read or add comments, and share the entry
 * by SMS or email. The constructor registers the commands and renders the entry; after that,
 * commandAction and keyPressed either move index through parentScreen.feed.items and re-render
 * with showItem, or hand work to background threads. The SMS and email text boxes are kept in
 * fields because their confirm commands come back to this same listener, which reads them there.
 * Back, and stepping past either end of the feed, return to the parent list.
 */
package unnamed;

import com.zaldelio.midlet.MainMIDlet;

import java.util.Date;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class EntryScreen extends PagedScreen implements javax.microedition.lcdui.CommandListener {
    public FeedPageScreen parentScreen;
    public Hashtable item;
    public SharedTextBox smsField;
    public SharedTextBox emailField;
    /**
     * Zero-based position of the shown entry in the parent feed's items; showItem turns it into
     * the one-based page counter.
     */
    public int index = -1;

    public EntryScreen(FeedPageScreen parent, Hashtable item, int index) {
        // No header text is passed up here; showItem sets the header from the entry title.
        super(null);
        this.parentScreen = parent;
        this.item = item;
        this.index = index;
        setCommandListener(this);
        addCommand(Commands.cmdBack);
        addCommand(Commands.cmdShareSms);
        addCommand(Commands.cmdShareEmail);
        addCommand(Commands.cmdDownload);
        addCommand(Commands.cmdViewComments);
        addCommand(Commands.cmdAddComment);
        addCommand(Commands.cmdNextPage);
        addCommand(Commands.cmdPreviousPage);
        showItem(item);
    }

    public final void commandAction(final Command c, final Displayable d) {
        if (c == Commands.cmdBack) {
            MainMIDlet.getInstance().display.setCurrent(parentScreen);
        } else if (c == Commands.cmdDownload) {
            openEnclosure();
        } else if (c == Commands.cmdPreviousPage) {
            showPreviousItem();
        } else if (c == Commands.cmdNextPage) {
            showNextItem();
        } else if (c == Commands.cmdAddComment) {
            MainMIDlet.getInstance().display.setCurrent(SharedTextBox.getOrCreate("Add comment", true, this));
        } else if (c == Commands.cmdViewComments) {
            // Loads the entry's comments in the background, starting at page 1.
            new CommentPageLoader(ZaldeLioClient.getInstance(), this, null, this.item, 1).start();
        } else if (c == Commands.cmdCancel) {
            MainMIDlet.getInstance().display.setCurrent(this);
        } else if (c == Commands.cmdOk) {
            // An empty or missing comment returns to this screen without contacting the server;
            // otherwise the comment is sent together with the entry's guid.
            SharedTextBox input = SharedTextBox.getOrCreate(null, false, null);
            String comment;
            if ((comment = input.getString()) == null || comment.equals("")) {
                MainMIDlet.getInstance().display.setCurrent(this);
            } else {
                new LoginThread(ZaldeLioClient.getInstance(), this, (String) item.get("guid"), comment).start();
            }
        } else if (c == Commands.cmdShareSms) {
            // A new text box is built on each request and this screen becomes its listener, so its
            // confirm command is handled further down through this field.
            smsField = new SharedTextBox(Strings.phoneNumberPrompt, true, false);
            smsField.addCommand(Commands.cmdConfirmSms);
            smsField.setCommandListener(this);
            MainMIDlet.getInstance().display.setCurrent(smsField);
        } else if (c == Commands.cmdShareEmail) {
            emailField = new SharedTextBox(Strings.emailPrompt, true, false);
            emailField.addCommand(Commands.cmdConfirmEmail);
            emailField.setCommandListener(this);
            MainMIDlet.getInstance().display.setCurrent(emailField);
        } else if (c == Commands.cmdConfirmSms) {
            String recipient;
            if ((recipient = smsField.getString()) == null || recipient.equals("")) {
                MainMIDlet.getInstance().display.setCurrent(this);
            } else {
                new MessageSender(this, item, recipient, "SMS").start();
            }
        } else if (c == Commands.cmdConfirmEmail) {
            String recipient;
            if ((recipient = emailField.getString()) == null || recipient.equals("")) {
                MainMIDlet.getInstance().display.setCurrent(this);
            } else {
                new MessageSender(this, item, recipient, "EMAIL").start();
            }
        }
    }

    private void showItem(final Hashtable item) {
        // Rows from the previous entry are removed first, because next and previous reuse this
        // screen.
        clearItems();
        super.setHeader((String) item.get("title"));
        this.item = item;
        // index is zero-based, so the first entry shows as page 1 of the feed count.
        this.current = index + 1;
        this.total = parentScreen.feed.count;
        String enclosureFileType = null;
        try {
            appendItem(new ImageItem((String) this.item.get("title"), null, Styles.titleRow));
            enclosureFileType = (String) this.item.get("zaldelio:enclosureFileType");
            // For the "HP" and "HV" types with an http short URL, an empty image cell is added at
            // once and ListUpdateThread fetches the image into it in the background; any other
            // type gets an icon chosen by its type string.
            if ("HP".equals(enclosureFileType) || "HV".equals(enclosureFileType)) {
                if (TextUtil.isHttpUrl((String) this.item.get("zaldelio:enclosureShortUrl"))) {
                    final String shortUrl = (String) this.item.get("zaldelio:enclosureShortUrl");
                    final ImageCell imageCell = new ImageCell(null, null, 1, "", Styles.imageCell);
                    appendItem(imageCell);
                    new ListUpdateThread(ZaldeLioClient.getInstance(), shortUrl, imageCell).start();
                }
            } else {
                appendItem(new ImageCell(null, TextUtil.loadImage(enclosureFileType), 1, "", Styles.imageCell));
            }
            // A missing key makes get return null and the equals call throw; the empty catch below
            // then stops rendering, leaving only the rows already appended.
            if (!this.item.get("zaldelio:ua").equals("")) {
                appendItem(new ScrollingTextItem("from ", (String) this.item.get("zaldelio:ua"), Styles.textLine));
            }
            if (!enclosureFileType.equals("TXT")) {
                int size = -1;
                size = Integer.parseInt((String) this.item.get("zaldelio:enclosureLength"));
                // Sizes are shown in whole kilobytes by integer division, and anything under 1024
                // bytes is shown as 1K; for example 5000 bytes gives 4K, and a play length of 0:30
                // would make the row 4K/0:30.
                int tsize = (size < 1024 ? 1 : size / 1024);
                String s = "" + tsize + "K";
                if (!this.item.get("zaldelio:enclosurePlayLength").equals("")) {
                    s = s + "/" + this.item.get("zaldelio:enclosurePlayLength");
                }
                appendItem(new ScrollingTextItem(null, s, Styles.textLine));
            }
            String updatelineString = "By " + this.item.get("zaldelio:authorNickname");
            if (this.item.get("zaldelio:authorOnline").equals("Online")) {
                updatelineString = updatelineString + " (Online now!)";
            }
            updatelineString = updatelineString + " updated";
            // An empty or unparsable pubDate falls back to the current time inside parseDate, so
            // this line always shows some date.
            Date d = DateUtils.parseDate((String) this.item.get("pubDate"));
            updatelineString = updatelineString + " added on " + DateUtils.formatDate(d);
            if (!this.item.get("zaldelio:location").equals("")) {
                updatelineString = updatelineString + " in " + this.item.get("zaldelio:location");
            }
            appendItem(new ScrollingTextItem(null, updatelineString, Styles.textLine));
            String cmt = "(" + (String) this.item.get("zaldelio:commentCount") + ") comments";
            if ("PRIVATE".equals(this.item.get("zaldelio:status"))) {
                cmt = cmt + ", " + "PRIVATE";
            }
            appendItem(new ScrollingTextItem(null, cmt, Styles.textLine));
            appendItem(new ScrollingTextItem(null, (String) this.item.get("description"), Styles.textLine));
        } catch (Exception x) {
        }
    }

    private void openEnclosure() {
        try {
            // Only an http URL is handed to the platform, and any failure is ignored.
            if (TextUtil.isHttpUrl((String) item.get("zaldelio:enclosureUrl"))) {
                MainMIDlet.getInstance().platformRequest((String) item.get("zaldelio:enclosureUrl"));
            }
        } catch (Exception x) {
        }
    }

    private void showNextItem() {
        // At the last entry, Next leaves for the parent list instead of wrapping around.
        if (this.index >= parentScreen.feed.count - 1) {
            MainMIDlet.getInstance().display.setCurrent(parentScreen);
        } else {
            this.index++;
            showItem(((Hashtable) parentScreen.feed.items.elementAt(index)));
        }
    }

    private void showPreviousItem() {
        if (this.index <= 0) {
            MainMIDlet.getInstance().display.setCurrent(parentScreen);
        } else {
            this.index--;
            showItem(((Hashtable) parentScreen.feed.items.elementAt(index)));
        }
    }

    public final void keyPressed(int keyCode) {
        int gameAction = getGameAction(keyCode);
        // Left and right step through entries only while the menu is closed; with the menu open,
        // or for any other key, the base class handles the press.
        if (!this.menuOpen && (gameAction == Canvas.LEFT || gameAction == Canvas.RIGHT)) {
            if (gameAction == Canvas.LEFT) {
                showPreviousItem();
            } else if (gameAction == Canvas.RIGHT) {
                showNextItem();
            }
        } else {
            super.keyPressed(keyCode);
        }
    }
}

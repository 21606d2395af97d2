/*
 * Shows one page of a feed as a list of photo entries, each followed by size, author and
 * comment-count text lines, and lets the user page through it, open an entry or share it. Every
 * page change (next, previous, go to, refresh) goes through openPage, which starts a DataLoader
 * thread. showFeed is what replaces the list and sets currentPage and pageCount, which the
 * navigation methods then check. Go-to and sharing open a SharedTextBox whose confirm command
 * comes back to commandAction with this screen as listener; for sharing, the focused entry's
 * attributes are saved in currentItemData when the box opens and read on confirm.
 */
package unnamed;

import com.zaldelio.midlet.MainMIDlet;

import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class FeedPageScreen 
    extends PagedScreen
    implements CommandListener {
    
    /**
     * Stays 1 until showFeed computes it from the loaded feed; it caps nextPage and goToPage.
     */
    public int pageCount = 1;
    public int currentPage = 1;
    /**
     * Null until the first showFeed; openItem looks up entries in its items, and PhotoItems only
     * exist once showFeed has built them.
     */
    public HashtableList feed;
    public SharedTextBox gotoForm;

    public SharedTextBox shareSmsForm;
    public SharedTextBox shareEmailForm;

    /**
     * Taken when a share box opens, so the entry sent is the one focused at that moment, not at
     * confirm.
     */
    public Hashtable currentItemData;
    
    public FeedPageScreen() {
        super(null);
        setHeader(Strings.imobicueTitle);
        setCommandListener(this);
        addCommand(Commands.cmdBack);
        addCommand(Commands.cmdOpen);
        addCommand(Commands.cmdShareSms);
        addCommand(Commands.cmdShareEmail);
        addCommand(Commands.cmdNext);
        addCommand(Commands.cmdPrevious);
        addCommand(Commands.cmdGoTo);
        addCommand(Commands.cmdRefresh);
    }
    
    /**
     * Commands are matched by identity against the shared instances in Commands, and the text
     * boxes built here use this screen as listener, so their confirm commands land here too.
     */
    public final void commandAction(Command c, Displayable s) {
        if(c == Commands.cmdBack) {
            MainMIDlet.getInstance().display.setCurrent(MenuScreen.getInstance());
        } else if(c == Commands.cmdRefresh) {
            openPage(currentPage);
        } else if(c == Commands.cmdOpen) {
            openItem(getFocusedItem());
            
        } else if(c == Commands.cmdNext) {
            nextPage();
        } else if(c == Commands.cmdPrevious) {
            prevPage();
        } else if(c == Commands.cmdGoTo) {
            gotoForm = new SharedTextBox("Go to", true, false);
            gotoForm.addCommand(Commands.cmdConfirmGoTo);
            gotoForm.setCommandListener(this);
            MainMIDlet.getInstance().display.setCurrent(gotoForm);
        } else if(c == Commands.cmdCancel) {
            MainMIDlet.getInstance().display.setCurrent(this);
        } else if(c == Commands.cmdConfirmGoTo) {
            // Empty or non-numeric input throws in parseInt and returns to the list; a number
            // outside 1 to pageCount reaches goToPage, which ignores it.
            try {
                goToPage(Integer.parseInt(gotoForm.getString()));
            } catch(Exception ex) {
                MainMIDlet.getInstance().display.setCurrent(this);
            }
        } else if(c == Commands.cmdShareSms) {
            // Only PhotoItem fields can be shared; the plain text lines under an entry are
            // skipped.
            if (getFocusedItem() instanceof PhotoItem) {
                currentItemData = ((PhotoItem)getFocusedItem()).attributes;
                shareSmsForm = new SharedTextBox(Strings.phoneNumberPrompt, true, false);
                shareSmsForm.addCommand(Commands.cmdConfirmSms);
                shareSmsForm.setCommandListener(this);
                MainMIDlet.getInstance().display.setCurrent(shareSmsForm);
            }
        } else if(c == Commands.cmdShareEmail) {
            if (getFocusedItem() instanceof PhotoItem) {
                currentItemData = ((PhotoItem)getFocusedItem()).attributes;
                shareEmailForm = new SharedTextBox(Strings.emailPrompt, true, false);
                shareEmailForm.addCommand(Commands.cmdConfirmEmail);
                shareEmailForm.setCommandListener(this);
                MainMIDlet.getInstance().display.setCurrent(shareEmailForm);
            }
        } else if(c == Commands.cmdConfirmSms) {
            String text = shareSmsForm.getString();
            // An empty or null answer returns to the list without sending; otherwise MessageSender
            // gets the saved attributes, the typed text and a channel tag.
            if(text != null && (!text.equals(""))) {
                new MessageSender(this, currentItemData, text, "SMS").start();
            } else
                MainMIDlet.getInstance().display.setCurrent(this);
        } else if(c == Commands.cmdConfirmEmail) {
            String text = shareEmailForm.getString();
            if(text != null && (!text.equals(""))) {
                new MessageSender(this, currentItemData, text, "EMAIL").start();
            } else
                MainMIDlet.getInstance().display.setCurrent(this);
        }
    }

    public final void keyPressed(int keyCode) {
        int gameAction = getGameAction(keyCode);
        // Fire, left and right are taken here only while no load is menuOpen; otherwise every key
        // falls through to the base screen.
        if(!menuOpen && (gameAction == Canvas.FIRE ||
                gameAction == Canvas.LEFT || gameAction == Canvas.RIGHT)) {
            if(gameAction == Canvas.FIRE)
                openItem(getFocusedItem());
            else if(gameAction == Canvas.LEFT)
                prevPage();
            else if(gameAction == Canvas.RIGHT)
                nextPage();
        } else
            super.keyPressed(keyCode);
    }

    /**
     * On page 1 the previous command and the left key do nothing.
     */
    private void prevPage() {
        if(currentPage > 1)
            openPage(currentPage - 1);
    }
    
    private void nextPage() {
        if(currentPage < pageCount)
            openPage(currentPage + 1);
    }
    
    /**
     * Choosing the page already shown returns to the list without reloading; with 3 pages, 0 or 4
     * is ignored.
     */
    private void goToPage(int pageNum) {
        if(pageNum == currentPage)
            MainMIDlet.getInstance().display.setCurrent(this);
        else if(pageNum > 0 && pageNum <= pageCount)
            openPage(pageNum);
    }
    
    /**
     * Loading runs on its own thread, and currentPage is not changed here, since only showFeed
     * sets it.
     */
    private void openPage(int page) {
        new DataLoader(this, page).start();
    }
    
    public final void showFeed(int page, HashtableList feed) {
        this.feed = feed;

        this.currentPage = page;
        // With a page size of 10, an index of 25 gives 24 / 10 + 1 = 3 pages, 10 gives 1, and an
        // empty feed still 1 page (-1 / 10 is 0).
        this.pageCount = (feed.itemCount - 1) / Config.pageSize + 1;

        // Copies the page position into the base screen's current and total fields.
        current = currentPage;
        total = pageCount;

        clearItems();

        if (feed.count == 0) {
            appendItem(new ScrollingTextItem(null, Strings.noUpdateText, Styles.textStyle));
        } else {
            // Parallel vectors: the k-th author icon URL belongs to the k-th PhotoItem, and both
            // are added before any parsing that can throw, so they stay paired for
            // ListUpdateThread.
            Vector imgUrls = new Vector();
            Vector fields = new Vector();
            for(int i = 0; i < feed.items.size(); i++) {
                Hashtable photo = (Hashtable) feed.items.elementAt(i);
                // A missing key or bad number throws and drops the remaining lines of this entry
                // only; the PhotoItem already appended stays, and the blank spacer below is still
                // added.
                try {
                    String s;
                    PhotoItem item = new PhotoItem((String)photo.get("title"), null, Styles.photoStyle);
                    item.row = 0;
                    item.attributes = photo;
                    appendItem(item);
                    
                    imgUrls.addElement(photo.get("zaldelio:authorIcon"));
                    fields.addElement(item);

                    String fileType = (String)photo.get("zaldelio:enclosureFileType");
                    if (!fileType.equals("TXT")) {
                        int length = Integer.parseInt((String)photo.get("zaldelio:enclosureLength"));
                        // Sizes under 1024 bytes show as 1K, others as whole kilobytes rounded
                        // down, so 2560 gives 2K; a non-empty play length follows after a slash.
                        s = ""+(length < 1024 ? 1 : length/1024)+"K";
                        if (!photo.get("zaldelio:enclosurePlayLength").equals("")) {
                            s = s+"/"+photo.get("zaldelio:enclosurePlayLength");
                        }
                        appendItem(new ScrollingTextItem(null, s, Styles.textStyle));
                    }
                    // One line holds author, online marker, publish date and optional location, as
                    // in By nick (Online now!) updated added on the date in the place.
                    s = "By "+photo.get("zaldelio:authorNickname");
                    if (photo.get("zaldelio:authorOnline").equals("Online")) {
                        s = s+" (Online now!)";
                    }
                    s = s+" updated";
                    Date date = DateUtils.parseDate((String)photo.get("pubDate"));
                    s = s+" added on "+DateUtils.formatDate(date);
                    if (!photo.get("zaldelio:location").equals("")) {
                        s = s+" in "+photo.get("zaldelio:location");
                    }
                    appendItem(new ScrollingTextItem(null, s, Styles.textStyle));
                    // Gives for example (3) comments, PRIVATE; comparing the constant first means
                    // a missing status does not throw.
                    s = "("+photo.get("zaldelio:commentCount")+") comments";
                    if ("PRIVATE".equals(photo.get("zaldelio:status"))) {
                        s = s+", "+"PRIVATE";
                    }
                    appendItem(new ScrollingTextItem(null, s, Styles.textStyle));
                } catch(Exception ex) {
                }
                addText("");
            }
            // Icons are fetched once per page, after all entries are in the list.
            new ListUpdateThread(ZaldeLioClient.getInstance(), imgUrls, fields).start();
        }
    }
    
    /**
     * Non-photo fields are ignored; the entry's index in the current page's items goes to
     * EntryScreen, with this screen as the one to return to.
     */
    private void openItem(BaseField photoField) {
        if(!(photoField instanceof PhotoItem))
            return;
        
        PhotoItem item = (PhotoItem) photoField;
        Hashtable photo = item.attributes;

        int i = feed.items.indexOf(photo);
        MainMIDlet.getInstance().display.setCurrent(
                new EntryScreen(this, photo, i));
	}
}

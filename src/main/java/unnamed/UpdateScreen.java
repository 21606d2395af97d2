/*
 * Screen for posting an update: it shows an intro text, a single action item and a note, and
 * offers commands to type a text update, open the update web page or go back. Typed text comes
 * from the shared text box, which reports its OK and Cancel back to this screen's commandAction,
 * so cmdOk and cmdCancel are handled here too. A non-empty text is sent on a RequestThread. The
 * update page opens in the platform browser, with a URL built from the client's user id and
 * session id.
 */
package unnamed;

import com.zaldelio.midlet.MainMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Screen used to publish updates back to the server.
 *
 */
public final class UpdateScreen extends PagedScreen implements CommandListener {
    /**
     * Builds the update screen.
     */
    public UpdateScreen() {
        super(null);
        super.setHeader(Strings.updateTitle);
        this.setCommandListener(this);
        this.addCommand(Commands.cmdBack);
        this.addCommand(Commands.cmdUpdateText);
        this.addCommand(Commands.cmdUpdateFiles);
        this.addCommand(Commands.cmdIZaldelio);
        this.buildItems();
    }

    private void buildItems() {
        ScrollingTextItem intro = new ScrollingTextItem(null, Strings.wapUpdateText, Styles.infoText);
        this.appendItem(intro);

        // The action value set below, not the label, decides what FIRE does on this item in
        // keyPressed.
        CountItem operationList = new CountItem(null, "Update", 1, Styles.actionItem);
        // 6 opens the update page in keyPressed.
        operationList.action = 6;
        this.appendItem(operationList);

        ScrollingTextItem note = new ScrollingTextItem(null, Strings.wapUpdateNoteText, Styles.infoText);
        this.appendItem(note);
    }

    /**
     * Handles screen-level commands.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (command == Commands.cmdBack) {
            MainMIDlet.getInstance().display.setCurrent(MenuScreen.getInstance());
        } else if (command == Commands.cmdIZaldelio) {
            MenuScreen.getInstance().openIZaldelio();
        } else if (command == Commands.cmdUpdateText) {
            MainMIDlet.getInstance().display.setCurrent(
                    SharedTextBox.getOrCreate("Update a text", true, this));
        } else if (command == Commands.cmdCancel) {
            MainMIDlet.getInstance().display.setCurrent(this);
        } else if (command == Commands.cmdOk) {
            // The shared box is fetched again with null arguments just to read what was typed.
            String text = SharedTextBox.getOrCreate(null, false, null).getString();
            // Null or empty text returns to this screen without sending anything.
            if (text == null || text.equals("")) {
                MainMIDlet.getInstance().display.setCurrent(this);
            } else {
                // This screen is not made current here; the RequestThread gets this screen and
                // decides what is shown next.
                this.sendMessage(text);
            }
        } else if (command == Commands.cmdUpdateFiles) {
            openUpdatePage();
        }
    }

    /**
     * Handles key input for the update screen.
     */
    public final void keyPressed(int keyCode) {
        int gameAction = this.getGameAction(keyCode);
        // FIRE is handled here for action 4 (text entry) and action 6 (update page); every other
        // key, and FIRE while the menu is open, goes to the superclass.
        if (!this.menuOpen && gameAction == Canvas.FIRE) {
            // FIRE is consumed even when the focused item is not a CountItem or has another action
            // value; in that case nothing happens and the superclass never sees the key.
            BaseField item = this.getFocusedItem();
            if (item instanceof CountItem) {
            	CountItem countItem = (CountItem)item;
                if (countItem.action == 4) {
                    MainMIDlet.getInstance().display.setCurrent(
                            SharedTextBox.getOrCreate("Update a text", true, this));
                } else if (countItem.action == 6) {
                	openUpdatePage();
                }
            }
        } else {
            super.keyPressed(keyCode);
        }
    }

    private void sendMessage(String message) {
    	// Each send starts a new thread, so two quick OKs give two concurrent requests.
    	new RequestThread(ZaldeLioClient.getInstance(), this, message).start();
    }

    private static void openUpdatePage() {
        try {
            String[] params = new String[2];
            params[0] = ZaldeLioClient.getInstance().profile.userId;
            params[1] = ZaldeLioClient.getInstance().profile.sessionId;
            // fillTemplate fills successive "%S" placeholders in order: with "u=%S&s=%S", user id
            // "42" and session "abc", the URL becomes "u=42&s=abc". Any exception, including from
            // platformRequest, is ignored and leaves the screen as it is.
            MainMIDlet.getInstance().platformRequest(
            		TextUtil.fillTemplate(Config.updateUrl, params, null));
        } catch (Exception exception) {
        }
    }
}

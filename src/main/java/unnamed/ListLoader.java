/*
 * Background thread that fetches new messages through ZaldeLioClient, caches them and shows them
 * on a ReceivedMessagesScreen. A progress screen is shown from construction until the list is
 * ready. Errors stay on the progress screen with an OK command that switches to the list screen.
 */
package unnamed;

import com.zaldelio.midlet.MainMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class ListLoader extends Thread implements CommandListener {
    public ReceivedMessagesScreen listScreen;
    public ProgressScreen waitScreen;

    /**
     * A null list screen is replaced by a new ReceivedMessagesScreen, so listScreen is never null
     * afterwards.
     */
    public ListLoader(ReceivedMessagesScreen listScreen) {
        if (listScreen != null) {
            this.listScreen = listScreen;
        } else {
            this.listScreen = new ReceivedMessagesScreen();
        }

        this.showWaitScreen();
    }

    private void showWaitScreen() {
        this.waitScreen = new ProgressScreen(null);
        this.waitScreen.showMessage(Strings.gettingMsgText);
        MainMIDlet.getInstance().display.setCurrent(this.waitScreen);
    }

    public final void run() {
        try {
            HashtableList messageList;
            // With zero messages the notice is only set on the wait screen; caching still runs and
            // the list screen is still shown.
            if ((messageList = ZaldeLioClient.getInstance().fetchMessages()).count == 0) {
                this.waitScreen.showError(Strings.noNewMessageText);
            }

            ZaldeLioClient.getInstance();
            Vector messages = ZaldeLioClient.cacheMessages(messageList);
            MainMIDlet.getInstance().display.setCurrent(this.listScreen);
            this.listScreen.showMessages(messages);
        } catch (Exception e) {
            // An exception from fetching, caching or showing leaves the list screen without this
            // batch, and OK still switches to it.
            this.waitScreen.showError(e.getMessage());
            this.waitScreen.addCommand(Commands.cmdOk);
            this.waitScreen.setCommandListener(this);
        }

    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == Commands.cmdOk) {
            MainMIDlet.getInstance().display.setCurrent(this.listScreen);
        }

    }
}

/*
 * Background thread that loads one feed page. Construction shows a progress screen at once, and
 * run fetches the page through ZaldeLioClient and hands it to the target screen. The constructor
 * does not start the thread, so run happens only once start is called. A failure leaves the
 * progress screen up with an OK command.
 */
package unnamed;

import com.zaldelio.midlet.MainMIDlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class DataLoader extends Thread implements CommandListener {
    public ProgressScreen waitScreen;
    public FeedPageScreen nextScreen;
    public int pageId = 1;

    /**
     * A null target is replaced by a new FeedPageScreen, so nextScreen is never null in run or
     * commandAction.
     */
    public DataLoader(FeedPageScreen nextScreen, int pageId) {
        if (nextScreen != null) {
            this.nextScreen = nextScreen;
        } else {
            this.nextScreen = new FeedPageScreen();
        }

        this.pageId = pageId;
        this.showWaitScreen();
    }

    private void showWaitScreen() {
        this.waitScreen = new ProgressScreen(null);
        this.waitScreen.showMessage(Strings.gettingImobicueText);
        MainMIDlet.getInstance().display.setCurrent(this.waitScreen);
    }

    public final void run() {
        try {
            HashtableList feedList = ZaldeLioClient.getInstance().fetchPage(this.pageId);
            // The target screen is made current before showFeed fills it with this page's items.
            MainMIDlet.getInstance().display.setCurrent(this.nextScreen);
            this.nextScreen.showFeed(this.pageId, feedList);
        } catch (Exception e) {
            this.waitScreen.showError(e.getMessage());
            this.waitScreen.addCommand(Commands.cmdOk);
            this.waitScreen.setCommandListener(this);
        }

    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == Commands.cmdOk) {
            MainMIDlet.getInstance().display.setCurrent(this.nextScreen);
        }

    }
}

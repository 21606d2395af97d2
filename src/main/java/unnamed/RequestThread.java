/*
 * Shows a wait screen as soon as it is built. run then uploads the text as a public TXT item and
 * puts the outcome on that same screen. OK, added once the upload ends, leads to returnScreen.
 */
package unnamed;

import com.zaldelio.midlet.MainMIDlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Posts a text update behind a wait screen; the result stays on it until OK.
 */
public final class RequestThread extends Thread implements CommandListener {
    public ZaldeLioClient client;
    public Displayable returnScreen;
    public String text;
    public ProgressScreen waitScreen;

    public RequestThread(ZaldeLioClient client, Displayable returnScreen, String text) {
        this.client = client;
        this.returnScreen = returnScreen;
        this.text = text;
        waitScreen = new ProgressScreen(null);
        waitScreen.showMessage(Strings.updatingWaitText);
        MainMIDlet.getInstance().display.setCurrent(waitScreen);
    }

    public final void run() {
        String result = Strings.updateSuccessText;
        try {
            client.uploadContent("TXT", text, "PUBLIC", null);
        } catch (Exception ex) {
            // The exception message becomes the text shown on the wait screen.
            result = ex.getMessage();
            // "-1" means the session expired, so OK leads to a new login form.
            if ("-1".equals(result)) {
                returnScreen = new LoginForm("LOGIN");
                result = "Session expired";
            }
        }
        waitScreen.showError(result);
        // Added only now, so the wait screen cannot be left before the result is in.
        waitScreen.addCommand(Commands.cmdOk);
        waitScreen.setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == Commands.cmdOk) {
            MainMIDlet.getInstance().display.setCurrent(returnScreen);
        }
    }
}

package unnamed;

import com.zaldelio.midlet.MainMIDlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * <b>Class name :</b> LoginThread
 * <p>
 * <b>Description :</b> Background thread that posts a comment.
 * @see LoginForm
 */
public final class LoginThread extends Thread implements CommandListener {

    public ZaldeLioClient client;
    public Displayable returnScreen;
    public String entryId;
    public String comment;
    public ProgressScreen waitScreen;

    public LoginThread(ZaldeLioClient client, Displayable returnScreen,
            String entryId, String comment) {
        this.client = client;
        this.returnScreen = returnScreen;
        this.entryId = entryId;
        this.comment = comment;

        showWaitScreen();
    }

    private void showWaitScreen() {
        waitScreen = new ProgressScreen(null);
        waitScreen.showMessage(Strings.addingCommentText);
        MainMIDlet.getInstance().display.setCurrent(waitScreen);
    }

    /**
     * Runs the request off the UI thread. On success it returns to returnScreen. On failure it
     * shows the error with an OK command that goes back to returnScreen.
     */
    public final void run() {
        String error = null;
        try {
            client.sendReply(entryId, comment);
            MainMIDlet.getInstance().display.setCurrent(returnScreen);
        } catch (Exception ex) {
            error = ex.getMessage();
            // A "-1" message means the session has expired, so OK returns to a new login form.
            if ("-1".equals(error)) {
                // session invalid -> back to login screen
                returnScreen = new LoginForm("LOGIN");
                error = "Session expired";
            }

            waitScreen.showError(error);
            waitScreen.addCommand(Commands.cmdOk);
            waitScreen.setCommandListener(this);
        }
    }

    /**
     * Returns to the previous screen when OK is chosen.
     * @param c
     * @param d
     */
    public final void commandAction(Command c, Displayable d) {
        if (c == Commands.cmdOk) {
            MainMIDlet.getInstance().display.setCurrent(returnScreen);
        }
    }

}

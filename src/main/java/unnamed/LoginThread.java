package unnamed;

import com.zaldelio.midlet.MainMIDlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * <b>Class name :</b> LoginThread
 * <p>
 * <b>Description :</b> Background thread for authentication processing.
 * @see LoginForm
 */
public final class LoginThread extends Thread implements CommandListener {

    public ZaldeLioClient appConfig;
    public Displayable returnScreen;
    public String user;
    public String password;
    public ProgressScreen waitScreen;

    public LoginThread(ZaldeLioClient appConfig, Displayable returnScreen,
            String user, String password) {
        this.appConfig = appConfig;
        this.returnScreen = returnScreen;
        this.user = user;
        this.password = password;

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
        String loginError = null;
        try {
            appConfig.sendReply(user, password);
            MainMIDlet.getInstance().display.setCurrent(returnScreen);
        } catch (Exception ex) {
            loginError = ex.getMessage();
            // A "-1" message means the session has expired, so OK returns to a new login form.
            if ("-1".equals(loginError)) {
                // session invalid -> back to login screen
                returnScreen = new LoginForm("LOGIN");
                loginError = "Session expired";
            }

            waitScreen.showError(loginError);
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

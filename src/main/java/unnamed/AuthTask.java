package unnamed;

import com.zaldelio.midlet.MainMIDlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Background login/signup task with progress and error handling.
 *
 */
public final class AuthTask extends Thread implements CommandListener {
    /**
     * Client instance executing the request.
     */
    public ZaldeLioClient client;
    /**
     * Screen to restore once the request fails.
     */
    public Displayable returnScreen;
    /**
     * Request mode: LOGIN or another action.
     */
    public String action = "LOGIN";
    /**
     * Progress display shown while the request is running.
     */
    public ProgressScreen progressScreen;

    /**
     * Creates the login/signup worker.
     */
    public AuthTask(ZaldeLioClient client, Displayable returnScreen, String action) {
        this.client = client;
        this.returnScreen = returnScreen;
        this.action = action;
        // The progress screen is shown during construction, before the thread starts.
        this.showProgress();
    }

    private void showProgress() {
        if ("LOGIN".equals(this.action)) {
            this.progressScreen = new ProgressScreen(null);
            this.progressScreen.showMessage(Strings.loginWaitText);
            MainMIDlet.getInstance().display.setCurrent(this.progressScreen);
        } else {
            this.progressScreen = new ProgressScreen(null);
            this.progressScreen.showMessage(Strings.signupWaitText);
            MainMIDlet.getInstance().display.setCurrent(this.progressScreen);
        }
    }

    /**
     * Executes the request and hands control back to the UI thread.
     */
    public final void run() {	
    	
        try {
            if ("LOGIN".equals(this.action)) {
                this.client.login();
            } else {
                this.client.createAccount();
            }

            // On success the client's app context is shown, not returnScreen; returnScreen is used
            // only after an error.
            MainMIDlet.getInstance().display.setCurrent(this.client.menuScreen);
        } catch (Exception exception) {
            // The exception message becomes the error text and this task handles the OK that
            // dismisses it.
            this.progressScreen.showError(exception.getMessage());
            this.progressScreen.addCommand(Commands.cmdOk);
            this.progressScreen.setCommandListener(this);
        }

    }

    /**
     * Returns to the callback screen once the notice is dismissed.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (command == Commands.cmdOk) {
            MainMIDlet.getInstance().display.setCurrent(this.returnScreen);
        }

    }
}

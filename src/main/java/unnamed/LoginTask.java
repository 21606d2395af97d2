package unnamed;

import com.zaldelio.midlet.MainMIDlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Background request task with a small progress UI.
 *
 */
public final class LoginTask extends Thread implements CommandListener {
    /**
     * Screen to restore once the request finishes.
     */
    public Displayable returnScreen;

    public String eventType;
    public String recipients;
    public String subject;
    public String body;
    
    /**
     * Progress display shown while the request is running.
     */
    public ProgressScreen progressScreen;

    /**
     * Creates the task with its completion callback screen.
     */
    public LoginTask(Displayable returnScreen, String eventType, 
    		String recipients, String subject, String body) {
        this.returnScreen = returnScreen;
        
        this.eventType = eventType;
        this.recipients = recipients;
        this.subject = subject;
        this.body = body;
        
        // Runs in the constructor, so the progress screen is already shown before start() is
        // called.
        showProgress();
    }
    

    private void showProgress() {
        this.progressScreen = new ProgressScreen(null);
        this.progressScreen.showMessage(Strings.sendingEmailText);
        MainMIDlet.getInstance().display.setCurrent(this.progressScreen);
    }

    /**
     * Executes the request and hands control back to the UI thread.
     */
    public final void run() {
        // On success the return screen is shown; on failure the progress screen stays with an OK
        // command.
        try {
            ZaldeLioClient.getInstance().sendMessage(eventType, recipients, subject, body);
            MainMIDlet.getInstance().display.setCurrent(this.returnScreen);
        } catch (Exception exception) {
        	// A message of "-1" marks an expired session and replaces the return target with a new
        	// login form.
        	if ("-1".equals(exception.getMessage())) {
        		returnScreen = new LoginForm("LOGIN");
        		progressScreen.showError("Session expired");
        	} else {
        		progressScreen.showError(exception.getMessage());
	        }
	        progressScreen.addCommand(Commands.cmdOk);
	        // This task becomes the listener, so OK returns to returnScreen, which may now be the
	        // login form.
	        progressScreen.setCommandListener(this);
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

package unnamed;

import com.zaldelio.midlet.MainMIDlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Form used by the user to edit the e-mail and password of the profile.
 */
public final class CommentEditForm extends Form implements CommandListener {
	public ZaldeLioClient app;
	
	/** E-mail address of the profile */
	public TextField emailField = new TextField(null, "", 50, TextField.EMAILADDR);
	
	/** Password of the profile */
	public TextField passwordField = new TextField(null, "", 50, TextField.PASSWORD);

	/** Previous screen */
	public Displayable previousScreen;
	
	/**
	 * Initializes a new edit form.
	 * @param previous screen shown when the form is closed, or null for the menu
	 */
	public CommentEditForm(Displayable previous) {
		super(Strings.zaldelioSettingsTitle);
		app = ZaldeLioClient.getInstance();
		previousScreen = previous;
		
		UserProfile profile = app.profile;
		StringItem emailLabel = new StringItem(Strings.emailLabel, null, Item.PLAIN);
		emailLabel.setLayout(Item.LAYOUT_LEFT | Item.LAYOUT_TOP);
		append(emailLabel);
		
		emailField.setString(profile.username);
		emailField.setLayout(Item.LAYOUT_LEFT | Item.LAYOUT_TOP);
		append(emailField);
		StringItem passwordLabel = new StringItem(Strings.passwordLabel, null, Item.PLAIN);
		passwordLabel.setLayout(Item.LAYOUT_LEFT | Item.LAYOUT_TOP);
		append(passwordLabel);
		passwordField.setString(profile.password);
		passwordField.setLayout(Item.LAYOUT_LEFT | Item.LAYOUT_TOP);
		append(passwordField);
		addCommand(Commands.cmdOk);
		addCommand(Commands.cmdCancel);
		setCommandListener(this);
	}
	
	/**
	 * Handles commands.
	 *
	 * @param c command
	 * @param d screen
	 */
	public void commandAction(Command c, Displayable d) {
        if (c == Commands.cmdCancel) {
			//Show previously active screen back
			if (previousScreen != null) {
				MainMIDlet.getInstance().display.setCurrent(previousScreen);
			} else {
				MainMIDlet.getInstance().display.setCurrent(MenuScreen.getInstance());
			}

		} else if (c == Commands.cmdOk) {
			save();
		}
	}

	/**
	 * Saves the entry.
	 */
	private void save() {
		//Read user profile from UI
		UserProfile profile = new UserProfile();
		profile.username = emailField.getString();
		profile.password = passwordField.getString();
		
		UserProfile oldProfile = app.profile;
		// The old profile is kept so it can be compared with the new one after saving.
		app.saveProfile(profile);
		
		// A null e-mail on either side counts as a change.
		if ((oldProfile.username == null) ||
				(profile.username == null) ||
				(!oldProfile.username.equals(profile.username))) {

			//E-mail was changed: refresh in the background and show the splash meanwhile
			// The background task is started before the new profile is made current in the client
			// and the chat manager.
			new BackgroundRefreshTask(app).start();
			app.profile = profile;
			ChatManager.getInstance().accountSettings = profile; 

			// The splash is shown while the background task runs; this form does not return to the
			// previous screen in that case.
			MainMIDlet.getInstance().showSplash();

		} else {
			//E-mail was not changed, show previous screen as it was
			if (previousScreen != null) {
				MainMIDlet.getInstance().display.setCurrent(previousScreen);
			} else {
				MainMIDlet.getInstance().display.setCurrent(MenuScreen.getInstance());
			}
		}
	}
}

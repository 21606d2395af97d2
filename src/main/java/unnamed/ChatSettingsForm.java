/*
 * Lets the user edit the chat accounts kept in the client's profile object. The constructor fills
 * the fields from that profile. On Cancel, commandAction returns to the main menu; on OK it copies
 * every field back, saves the profile, shows the chat list and starts the logins. Empty text
 * fields are stored as null, so a network logs in only when it is switched on and has a user name.
 */
package unnamed;

import com.zaldelio.midlet.MainMIDlet;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.TextField;

/**
 * Chat settings: the MSN and Yahoo accounts and switches. OK saves them in the profile, shows the
 * friend list and logs in to each network that is switched on.
 */
public final class ChatSettingsForm extends Form implements CommandListener {
    /**
     * The client's own profile object: the OK branch writes straight into it before saving.
     */
    public UserProfile profile = ZaldeLioClient.getInstance().profile;
    public TextField msnUserField = new TextField("MSN", "", 50, TextField.EMAILADDR);
    public TextField msnPasswordField = new TextField(Strings.passwordLabel, "", 50, TextField.PASSWORD);
    public TextField yahooUserField = new TextField("YAHOO", "", 50, TextField.EMAILADDR);
    public TextField yahooPasswordField = new TextField(Strings.passwordLabel, "", 50, TextField.PASSWORD);
    public ChoiceGroup switches = new ChoiceGroup(null, Choice.MULTIPLE,
            new String[] { "MSN on", "YAHOO on", "Show offline", "Sound" }, null);
    /**
     * Reads profile.volume, so profile must stay declared above this field, since field
     * initializers run in order.
     */
    public Gauge volumeGauge = new Gauge("Volume", true, 10, profile.volume);

    public ChatSettingsForm() {
        super(Strings.zaldelioChatTitle);
        msnUserField.setString(textOf(profile.msnUsername));
        msnPasswordField.setString(textOf(profile.msnPassword));
        yahooUserField.setString(textOf(profile.yahooUsername));
        yahooPasswordField.setString(textOf(profile.yahooPassword));
        // The flag order matches the choice strings and the on[] indexes read back in
        // commandAction.
        switches.setSelectedFlags(new boolean[] { profile.msnEnabled, profile.yahooEnabled,
                profile.showOffline, profile.soundEnabled });
        append(msnUserField);
        append(msnPasswordField);
        append(yahooUserField);
        append(yahooPasswordField);
        append(switches);
        append(volumeGauge);
        addCommand(Commands.cmdOk);
        addCommand(Commands.cmdCancel);
        setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == Commands.cmdCancel) {
            MainMIDlet.getInstance().display.setCurrent(MenuScreen.getInstance());
        } else if (c == Commands.cmdOk) {
            profile.msnUsername = valueOf(msnUserField);
            profile.msnPassword = valueOf(msnPasswordField);
            profile.yahooUsername = valueOf(yahooUserField);
            profile.yahooPassword = valueOf(yahooPasswordField);
            boolean[] on = new boolean[4];
            switches.getSelectedFlags(on);
            profile.msnEnabled = on[0];
            profile.yahooEnabled = on[1];
            profile.showOffline = on[2];
            profile.soundEnabled = on[3];
            // A gauge left at 0 is saved as volume 1; the gauge's maximum is 10.
            profile.volume = Math.max(1, volumeGauge.getValue());
            ZaldeLioClient.getInstance().saveProfile(profile);

            final ChatManager chat = ChatManager.getInstance();
            MainMIDlet.getInstance().display.setCurrent(chat.chatListScreen);
            // The logins run on their own thread, so commandAction returns right after switching
            // to the chat list; MSN is entered before YAHOO, one after the other.
            new Thread() {
                public void run() {
                    if (profile.msnEnabled && profile.msnUsername != null) {
                        chat.enterAccount("MSN");
                    }
                    if (profile.yahooEnabled && profile.yahooUsername != null) {
                        chat.enterAccount("YAHOO");
                    }
                }
            }.start();
        }
    }

    /**
     * A null profile value shows as an empty field.
     */
    private static String textOf(String value) {
        return value == null ? "" : value;
    }

    /**
     * Empty text becomes null, which makes the login thread in commandAction skip that network.
     */
    private static String valueOf(TextField field) {
        String text = field.getString();
        return text == null || text.equals("") ? null : text;
    }
}

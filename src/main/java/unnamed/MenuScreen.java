/*
 * Builds the main menu once, as a lazily made singleton. It has four rows whose action numbers, 1
 * to 4, pick what FIRE or the Open command starts in openRow. The other commands open new screens
 * or text boxes with this menu as their listener, so their Back and send commands also arrive in
 * commandAction. The invitation and feedback boxes are kept in fields so the send command can read
 * what was typed.
 */
package unnamed;

import com.zaldelio.midlet.MainMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * The main menu: its rows open the feed, updates, messages and chat; its commands the account
 * settings, invitations, feedback, about, help and exit.
 */
public final class MenuScreen extends PagedScreen implements CommandListener {
    private static MenuScreen instance;
    public SharedTextBox inviteForm;
    public SharedTextBox feedbackForm;

    public static MenuScreen getInstance() {
        if (instance == null) {
            // Created on first use; later calls return the same menu.
            instance = new MenuScreen();
        }
        return instance;
    }

    private MenuScreen() {
        super(null);
        setHeader(Strings.zaldelioTitle);
        setCommandListener(this);
        addCommand(Commands.cmdExit);
        addCommand(Commands.cmdOpen);
        addCommand(Commands.cmdSettings);
        addCommand(Commands.cmdInviteFriends);
        addCommand(Commands.cmdFeedback);
        addCommand(Commands.cmdAbout);
        addCommand(Commands.cmdHelp);
        addRow(Strings.imobicueTitle, 1);
        addRow(Strings.updateTitle, 2);
        addRow(Strings.messagesTitle, 3);
        addRow(Strings.zaldelioChatTitle, 4);
    }

    /**
     * Each row carries its action number, which openRow reads back.
     */
    private void addRow(String text, int action) {
        CountItem row = new CountItem(null, text, 1, Styles.actionItem);
        // As on the update screen.
        row.action = action;
        appendItem(row);
    }

    /**
     * The header is built again so it greets the nickname of the account now logged in.
     */
    public final void showNotify() {
        setHeader(Strings.zaldelioTitle);
        super.showNotify();
    }

    public final void openIZaldelio() {
        new DataLoader(null, 1).start();
    }

    public static void showChatSettings() {
        MainMIDlet.getInstance().display.setCurrent(new ChatSettingsForm());
    }

    /**
     * Only CountItem rows carry an action; any other focused item, or none, does nothing.
     */
    private void openRow(BaseField item) {
        if (!(item instanceof CountItem)) {
            return;
        }
        int action = ((CountItem) item).action;
        if (action == 1) {
            openIZaldelio();
        } else if (action == 2) {
            MainMIDlet.getInstance().display.setCurrent(new UpdateScreen());
        } else if (action == 3) {
            new ListLoader(null).start();
        } else if (action == 4) {
            UserProfile profile = ZaldeLioClient.getInstance().profile;
            // With no chat account stored, the settings form opens instead of the chat list.
            if (profile.msnUsername == null && profile.yahooUsername == null) {
                showChatSettings();
            } else {
                MainMIDlet.getInstance().display.setCurrent(ChatManager.getInstance().chatListScreen);
            }
        }
    }

    /**
     * Each text gets its own scrolling item; the screen's Back command comes back to
     * commandAction, which shows this menu again.
     */
    private void showTexts(String title, String[] texts) {
        PagedScreen screen = new PagedScreen(null);
        screen.setHeader(title);
        for (int i = 0; i < texts.length; i++) {
            screen.appendItem(new ScrollingTextItem(null, texts[i], Styles.infoText));
        }
        screen.addCommand(Commands.cmdBack);
        screen.setCommandListener(this);
        MainMIDlet.getInstance().display.setCurrent(screen);
    }

    /**
     * The box is returned so the caller can keep it and read its text when the send command
     * arrives.
     */
    private SharedTextBox showTextBox(String title, Command send) {
        SharedTextBox box = new SharedTextBox(title, true, false);
        box.addCommand(send);
        box.setCommandListener(this);
        MainMIDlet.getInstance().display.setCurrent(box);
        return box;
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == Commands.cmdExit) {
            MainMIDlet.getInstance().showExitAlert();
        } else if (c == Commands.cmdOpen) {
            openRow(getFocusedItem());
        } else if (c == Commands.cmdSettings) {
            MainMIDlet.getInstance().display.setCurrent(new CommentEditForm(null));
        } else if (c == Commands.cmdInviteFriends) {
            inviteForm = showTextBox(Strings.emailPrompt, Commands.cmdSendInvitation);
        } else if (c == Commands.cmdFeedback) {
            feedbackForm = showTextBox(Strings.feedbackPrompt, Commands.cmdSendFeedback);
        } else if (c == Commands.cmdSendInvitation) {
            // The typed addresses serve both as the recipients and as the text checked for
            // emptiness; the body is the profile's nickname.
            send("INVITE", inviteForm.getString(), Strings.zaldelioTitle,
                    ZaldeLioClient.getInstance().profile.nickname, inviteForm.getString());
        } else if (c == Commands.cmdSendFeedback) {
            // Feedback has no recipients; the typed text is the body, and the Feedback command's
            // label is the subject.
            send("FEEDBACK", "", Commands.cmdFeedback.getLabel(), feedbackForm.getString(),
                    feedbackForm.getString());
        } else if (c == Commands.cmdAbout) {
            showTexts(Commands.cmdAbout.getLabel(), new String[] { Strings.aboutText,
                    Strings.aboutWirelessText, Strings.aboutRegisterText, Strings.aboutChatText,
                    Strings.aboutFriendsText });
        } else if (c == Commands.cmdHelp) {
            showTexts(Commands.cmdHelp.getLabel(), new String[] { Strings.faqWhatIsZaldelio,
                    Strings.faqCost, Strings.faqMobileUpdates, Strings.faqFriends, Strings.faqSharing,
                    Strings.faqContact });
        } else if (c == Commands.cmdBack || c == Commands.cmdCancel) {
            // Back and Cancel both return to this menu.
            MainMIDlet.getInstance().display.setCurrent(this);
        }
    }

    /**
     * Sends an e-mail event; nothing typed returns to the menu without sending.
     */
    private void send(String eventType, String recipients, String subject, String body, String typed) {
        // Returning here instead of sending keeps an empty invitation or feedback from reaching
        // LoginTask.
        if (typed == null || typed.equals("")) {
            MainMIDlet.getInstance().display.setCurrent(this);
        } else {
            new LoginTask(this, eventType, recipients, subject, body).start();
        }
    }

    public final void keyPressed(int keyCode) {
        // FIRE opens the focused row only while menuOpen is false; every other key, and FIRE while
        // menuOpen is true, goes to PagedScreen.
        if (!menuOpen && getGameAction(keyCode) == Canvas.FIRE) {
            openRow(getFocusedItem());
        } else {
            super.keyPressed(keyCode);
        }
    }
}

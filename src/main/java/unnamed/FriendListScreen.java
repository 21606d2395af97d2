/*
 * Shows the friend list that ChatManager's groups fill, and turns its commands and keys into chat,
 * menu and logout actions. Opening a friend's chat reuses or creates that friend's screen in
 * chatManager.chatScreens, shows it, and then moves the friend into the chatting group. Chat
 * screens that ChatManager queued while another chat was showing wait in pendingScreens, and one
 * comes up on each showNotify. chatManager must be set, as ChatManager.init does, before a chat is
 * opened or a logout is chosen.
 */
package unnamed;

import com.zaldelio.midlet.MainMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * <b>Class name :</b> FriendListScreen
 * <p>
 * <b>Description :</b> A screen for display friend list
 */
public final class FriendListScreen extends PagedScreen implements CommandListener {

    private static FriendListScreen instance = null;
    public ChatManager chatManager;
    /**
     * Filled by ChatManager when a message arrives while another chat is showing; showNotify takes
     * screens from the front.
     */
    public Vector pendingScreens = new Vector();

    public static FriendListScreen getInstance() {
        if (instance == null) {
            instance = new FriendListScreen(Strings.zaldelioChatTitle);
        }
        return instance;
    }

    private FriendListScreen(String title) {
        super(null);

        setHeader(title);
        setCommandListener(this);
        addCommand(Commands.cmdBack);
        addCommand(Commands.cmdShareIZaldelio);
        addCommand(Commands.cmdChat);
        addCommand(Commands.cmdLogoutMsn);
        addCommand(Commands.cmdLogoutYahoo);
        addCommand(Commands.cmdSettings);
    }

    public static void showLoginError(String network, String error_code) {
        // login to the network failed
        ProgressScreen errorScreen = new ProgressScreen(null);
        errorScreen.showError("Login " + network + " error: " + error_code);
        errorScreen.addCommand(Commands.cmdOk);
        errorScreen.setCommandListener(errorScreen);
        // The error screen stores the current screen so that it can return there when OK is
        // chosen.
        errorScreen.backScreen = MainMIDlet.getInstance().display.getCurrent();
        MainMIDlet.getInstance().display.setCurrent(errorScreen);
    }

    /**
     * Handles the screen's commands.
     * @param c
     * @param d
     */
    public final void commandAction(Command c, Displayable d) {
        if (c == Commands.cmdBack || c == Commands.cmdCancel) {
            MainMIDlet.getInstance().display.setCurrent(MenuScreen.getInstance());

        } else if (c == Commands.cmdLogoutMsn) {

            // Starts a ServiceSendThread for the network, so the logout work leaves the command
            // handler at once.
            new ServiceSendThread(chatManager, "MSN", true).start();

        } else if (c == Commands.cmdLogoutYahoo) {

            new ServiceSendThread(chatManager, "YAHOO", true).start();

        } else if (c == Commands.cmdShareIZaldelio) {

            // no action

        } else if (c == Commands.cmdSettings) {

            // Creates the menu singleton first, so that it exists before its static settings
            // method runs.
            MenuScreen.getInstance();
            MenuScreen.showChatSettings();

        } else if (c == Commands.cmdChat) {

            openChat(getFocusedItem());
        }
    }

    public final void keyPressed(int keyCode) {
        int gameAction = getGameAction(keyCode);
        // Only FIRE, LEFT and RIGHT are handled here, and only while not menuOpen. Every other key
        // goes to the paged screen.
        if (menuOpen || (gameAction != Canvas.FIRE && gameAction != Canvas.LEFT && gameAction != Canvas.RIGHT)) {
            super.keyPressed(keyCode);
            return;
        }

        if (gameAction == Canvas.FIRE) {
            openChat(getFocusedItem());
        } else if (gameAction == Canvas.LEFT) {
            MainMIDlet.getInstance().display.setCurrent(MenuScreen.getInstance());
        } else if (gameAction == Canvas.RIGHT) {
            // open the first friend in the "Chatting" group
            Vector buddies = chatManager.chattingGroup.buddies;
            // With no one in the chatting group, RIGHT does nothing.
            if (buddies.isEmpty()) {
                return;
            } else {
                // addBuddy keeps the group sorted by nickname, so RIGHT opens the chat that comes
                // first alphabetically.
                FriendItem item = (FriendItem) buddies.elementAt(0);
                openChat(item);
            }
        }
    }

    private void openChat(BaseField selectedItem) {
        // Rows that are not friends are ignored.
        if (selectedItem == null || !(selectedItem instanceof FriendItem)) {
            return;
        }

        FriendItem item = (FriendItem) selectedItem;
        // Uses the same network-dash-id key as ChatManager, so a chat opened here and one opened
        // by an incoming message share one screen.
        ChatScreen screen = (ChatScreen) chatManager.chatScreens.get(item.contact.network + "-" + item.contact.id);
        if (screen == null) {
            screen = new ChatScreen(item.contact.nickname, this, chatManager, item);
            chatManager.chatScreens.put(item.contact.network + "-" + item.contact.id, screen);
        }


        // The chat is shown before the groups change, so the row updates happen while the list is
        // hidden.
        MainMIDlet.getInstance().display.setCurrent(screen);


        // get old group
        FriendGroup oldGroup = item.group;

        // only transfer to new group if current group is different
        if (!chatManager.chattingGroup.buddies.contains(item)) {
            // Always in "Chatting" group
            item.group = chatManager.chattingGroup;
            // The move into chatting comes before the old group's removal, in the same order as
            // ChatManager, so removeBuddy keeps the new row.
            chatManager.chattingGroup.addBuddy(item);
            chatManager.chattingGroup.setEnabledAll(true);
        }

        if (oldGroup != null && chatManager.chattingGroup != oldGroup) {
            oldGroup.removeBuddy(item);
        }
    }

    public final void showNotify() {
        super.showNotify();

        // At most one queued chat is shown per showNotify; the next one waits until the list is
        // shown again.
        if (!pendingScreens.isEmpty()) {

            // show pending screen
            MainMIDlet.getInstance().display.setCurrent((Displayable) pendingScreens.elementAt(0));
            pendingScreens.removeElementAt(0);
        }
    }
}

/*
 * Runs the chat side of the client. It logs in and out of instant-messaging networks, sends
 * messages and status changes, polls for incoming events, and sorts friends into four display
 * groups. Every request is an XML document built in a StringBuffer, encoded as UTF-8 and posted
 * with HttpUtil.post. Each reply then goes to handleResponse, which updates the profile, the
 * friend groups, the chat screens and the display. Friends and chat screens live in two tables
 * keyed by network name, a dash and the friend id. The single instance comes from getInstance,
 * whose init links it to the friend list screen and creates the poller.
 */
package unnamed;

import com.zaldelio.midlet.MainMIDlet;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Implements PlayerListener so that playerUpdate can close each alert-sound player that playSound
 * creates.
 */
public final class ChatManager implements PlayerListener {

    /**
     * Created on the first getInstance call and never reset by this class.
     */
    private static ChatManager instance = null;

    /**
     * Screen that all four groups draw their rows into; init also gives it a reference back to
     * this manager.
     */
    public FriendListScreen chatListScreen;
    /**
     * Friends with a conversation in progress; FRD updates for a friend already here keep it here
     * instead of moving it by status.
     */
    public FriendGroup chattingGroup;
    /**
     * The online, away and offline groups receive friends whose friend-status is "1", "2" or any
     * other value, respectively.
     */
    public FriendGroup onlineGroup;
    public FriendGroup awayGroup;
    public FriendGroup offlineGroup;

    /**
     * Both client and accountSettings are copied in init; accountSettings is the same object as
     * client.profile at that moment.
     */
    public ZaldeLioClient client;
    public UserProfile accountSettings;
    /**
     * Set at the end of init so that a second init call returns at once.
     */
    public boolean initialized = false;

    /**
     * A key is the network name, a dash and the friend id, e.g. "YAHOO-7"; closeAccount removes
     * keys by their network prefix.
     */
    public Hashtable chatScreens = new Hashtable(); // [key= networkName-friendId, value=ChatScreen]
    public Hashtable buddiesById = new Hashtable(); // [key= networkName-friendId, value=FriendItem]

    /**
     * Each element is a Hashtable with "type" set to the network name and "command" set to "RCV",
     * "MSG" or "CST".
     * closeAccount removes the elements by their "type" value.
     */
    public Vector pendingCommands = new Vector(); // [Hashtable]

    /**
     * Created in init but started only by enterAccount.
     */
    public MessagePoller pollTimer;

    /**
     * Lazily builds the one instance; the constructor runs init, so all groups exist once this
     * returns.
     */
    public static ChatManager getInstance() {
        if (instance == null) {
            instance = new ChatManager();
        }
        return instance;
    }

    private ChatManager() {
        init();
    }

    private void init() {
        if (initialized) {
            return;
        }

        client = ZaldeLioClient.getInstance();
        accountSettings = client.profile;

        chatListScreen = FriendListScreen.getInstance();
        // Lets the friend list reach the groups and chat screens when it opens a chat or starts a
        // logout.
        chatListScreen.chatManager = this;

        // FriendGroup stores only the owner screen, so the name given here is not kept.
        chattingGroup = new FriendGroup("CHATTING", chatListScreen);
        onlineGroup = new FriendGroup("ONLINE", chatListScreen);
        awayGroup = new FriendGroup("AWAY", chatListScreen);
        offlineGroup = new FriendGroup("OFFLINE", chatListScreen);

        // The poller gets this manager; it is not started until enterAccount runs.
        pollTimer = new MessagePoller(this);

        initialized = true;
    }

    // logs out of a network and clears its buddies, chat screens and pending receives
    public final void closeAccount(String network, boolean sendLogout) {
        // Any exception is caught and ignored, so a logout never reports failure to its caller and
        // later cleanup steps are skipped once one step throws.
        try {

            String username = null;
            String requestUrl = null;

            // For a network other than these two, username and requestUrl stay null.
            if ("MSN".equals(network)) {
                username = accountSettings.msnUsername;
                requestUrl = Config.msnUrl;

            } else if ("YAHOO".equals(network)) {
                username = accountSettings.yahooUsername;
                requestUrl = Config.yahooUrl;
            }

            // reset network status
            accountSettings.updateAccount(network, false, "0", null);

            // clear existing buddies
            chattingGroup.removeBuddiesOf(network);
            // A friend is removed from every group, including chatting, so its row also leaves the
            // screen.
            onlineGroup.removeBuddiesOf(network);
            awayGroup.removeBuddiesOf(network);
            offlineGroup.removeBuddiesOf(network);

            // remove friend chat screens
            Enumeration chatScreenIds = chatScreens.keys();
            String chatScreenId = null;
            // Removes every key that starts with the network name, e.g. "MSN-42" for network
            // "MSN".
            while (chatScreenIds.hasMoreElements()) {
                chatScreenId = (String) chatScreenIds.nextElement();
                if (chatScreenId.startsWith(network)) {
                    chatScreens.remove(chatScreenId);
                }
            }

            // remove buddies
            Enumeration buddyIds = buddiesById.keys();
            String buddyId = null;
            while (buddyIds.hasMoreElements()) {
                buddyId = (String) buddyIds.nextElement();
                if (buddyId.startsWith(network)) {
                    buddiesById.remove(buddyId);
                }
            }

            // remove pending receives
            Hashtable cmd = null;
            // After a removal i steps back, so the element that moved into slot i is checked too;
            // e.g. with types [MSN, MSN, YAHOO] and network MSN, both MSN entries go and YAHOO
            // stays at index 0.
            for (int i = 0; i < pendingCommands.size(); i++) {
                cmd = (Hashtable) pendingCommands.elementAt(i);
                if (cmd.get("type").equals(network)) {
                    pendingCommands.removeElementAt(i);
                    i--;
                }
            }

            // handleResponse passes false when the server itself sent BYE, so no logout request
            // goes back in reply to it.
            if (sendLogout) {
                StringBuffer buffer = new StringBuffer();
                buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
                buffer.append("<request>");
                buffer.append("<sequence-id>" + TextUtil.nextId() + "</sequence-id>");
                buffer.append("<command>BYE</command>");
                buffer.append("<version>0.9.0_EN</version>");
                buffer.append("<type>" + network + "</type>");
                buffer.append("<client-id>" + accountSettings.clientId + "</client-id>");
                buffer.append("<im-username>" + TextUtil.escapeHtml(username) + "</im-username>");
                buffer.append("</request>");
                byte[] postData = buffer.toString().getBytes("UTF-8");
                // The reply to the logout is not examined.
                HttpUtil.post(null, requestUrl, postData, 0, postData.length, client.buildHeaders(false, false));
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Returns at once unless the reply has resultCode 0 and at least one message. Each entry's
     * command then picks one branch, and unrecognised commands are skipped.
     */
    private void handleResponse(final ItemGroup response) {
        if (response.resultCode != 0 || response.messageCount == 0) {
            return;
        }

        // Every entry in one reply is applied to the network named in the reply's type.
        String network = response.type;

        for (int i = 0; i < response.entries.size(); i++) {
            Hashtable entry = (Hashtable) response.entries.elementAt(i);

            String command = (String) entry.get("command");
            String result_code = (String) entry.get("result-code");
            String error_code = (String) entry.get("error-code");

            if ("BYE".equals(command)) {
                closeAccount(network, false);
            } else if ("ENT".equals(command)) {
                // Login success marks the account active with status "1". Otherwise a login error
                // screen shows the server's error-code.
                if (result_code.equals("0")) {

                    accountSettings.updateAccount(network, true, "1", null);
                } else {
                    FriendListScreen.showLoginError(network, error_code);
                }
            } else if ("CNM".equals(command)) {
                if (result_code.equals("0")) {

                    // update nickname
                    accountSettings.updateAccount(network, true, null, (String) entry.get("im-new-nickname"));
                }
            } else if ("CST".equals(command)) {
                if (result_code.equals("0")) {

                    // update status
                    accountSettings.updateAccount(network, true, (String) entry.get("im-new-status"), null);
                }
            } else if ("FRD".equals(command)) {
                if (result_code.equals("0")) {

                    String fid = (String) entry.get("friend-id");
                    String fstatus = (String) entry.get("friend-status");
                    String fnickname = (String) entry.get("friend-nickname");

                    FriendItem item = null;
                    FriendGroup oldGroup = null;

                    // An FRD for a known friend updates that item in place and remembers its
                    // group, so that it can be moved out of that group below.
                    item = (FriendItem) buddiesById.get(network + "-" + fid);
                    if (item != null) {
                        item.contact.nickname = fnickname;
                        item.contact.status = fstatus; // update status
                        oldGroup = item.group;
                    } else {

                        // create BuddyInfo object
                        BuddyInfo buddyInfo = new BuddyInfo(network, fid, (String) entry.get("friend-username"), fnickname, fstatus);

                        // New friends are stored under the same key that MSG entries and openChat
                        // use, so later events find this item.
                        item = new FriendItem(buddyInfo.nickname, null);
                        item.contact = buddyInfo;

                        buddiesById.put(network + "-" + fid, item);
                    }

                    // The row text is refreshed for both new and existing items before the item is
                    // placed in a group.
                    item.setName(fnickname);
                    item.setStatus(fstatus);

                    // only transfer to new group if current group is different
                    if (chattingGroup == oldGroup) {
                        // Always in "Chatting" group
                        chattingGroup.addBuddy(item);
                        // setEnabledAll drops each listed friend's row and appends it again.
                        // Calling it for chatting, then online, away and offline lays the screen
                        // out in that order, top to bottom.
                        chattingGroup.setEnabledAll(true);
                        onlineGroup.setEnabledAll(true);
                        awayGroup.setEnabledAll(true);
                        // Offline rows are appended only when the profile's showOffline flag is
                        // set.
                        if (accountSettings.showOffline) {
                            offlineGroup.setEnabledAll(true);
                        }
                    } else {
                        // Status "1" goes to online, "2" to away, and anything else to offline.
                        if ("1".equals(fstatus)) {
                            // in "Online" group
                            if (oldGroup != null && onlineGroup != oldGroup) {
                                // The old group is left only when it differs from the target;
                                // otherwise addBuddy below re-sorts the same group.
                                oldGroup.removeBuddy(item);
                            }

                            // The group is set before addBuddy, so a later removeBuddy by the old
                            // group sees the item belongs elsewhere and keeps its new row.
                            item.group = onlineGroup;
                            onlineGroup.addBuddy(item);
                            // Only this group and the ones below it are re-laid, so chatting rows
                            // stay above online ones.
                            onlineGroup.setEnabledAll(true);
                            awayGroup.setEnabledAll(true);
                            if (accountSettings.showOffline) {
                                offlineGroup.setEnabledAll(true);
                            }
                        } else if ("2".equals(fstatus)) {
                            // in "Away" group
                            if (oldGroup != null && awayGroup != oldGroup) {
                                oldGroup.removeBuddy(item);
                            }

                            item.group = awayGroup;
                            awayGroup.addBuddy(item);
                            awayGroup.setEnabledAll(true);
                            if (accountSettings.showOffline) {
                                offlineGroup.setEnabledAll(true);
                            }
                        } else {
                            // in "Offline" group
                            if (oldGroup != null && offlineGroup != oldGroup) {
                                oldGroup.removeBuddy(item);
                            }

                            item.group = offlineGroup;
                            offlineGroup.addBuddy(item);
                            // Without showOffline the friend is still listed in the offline group
                            // but gets no row on the screen.
                            if (accountSettings.showOffline) {
                                offlineGroup.setEnabledAll(true);
                            }
                        }
                    }
                }
            } else if ("MSG".equals(command)) {
                if (result_code.equals("0")) {
                    String fid = (String) entry.get("from-friend-id");
                    // A message from a friend not yet known through FRD is dropped without a
                    // screen or sound.
                    FriendItem item = (FriendItem) buddiesById.get(network + "-" + fid);
                    if (item != null) {

                        // get old group
                        FriendGroup oldGroup = item.group;

                        // Membership is checked on the list itself, not through item.group, so a
                        // friend who is already listed is not added twice.
                        boolean isInChattingGroup = chattingGroup.buddies.contains(item);
                        if (!isInChattingGroup) {
                            // Moving into chatting appends the friend's row there through
                            // setEnabledAll.
                            item.group = chattingGroup;
                            chattingGroup.addBuddy(item);
                            chattingGroup.setEnabledAll(true);
                        }

                        // only transfer to new group if current group is different
                        if (oldGroup != null && chattingGroup != oldGroup) {
                            // Runs after the move, so FriendGroup.removeBuddy sees that item.group
                            // is chatting and takes the friend out of the old list without
                            // deleting the row chatting just gave it.
                            oldGroup.removeBuddy(item);
                        }

                        // A chat screen is reused per friend key, so earlier messages stay on it.
                        ChatScreen screen = (ChatScreen) chatScreens.get(network + "-" + fid);
                        if (screen == null) {
                            screen = new ChatScreen(item.contact.nickname, chatListScreen, this, item);
                            chatScreens.put(network + "-" + fid, screen);
                        }


                        // The text is added before the screen is shown or queued, so it is there
                        // either way.
                        screen.addMessage("FROM", (String) entry.get("content"));

                        // show message, or queue it if another chat screen is showing
                        if (MainMIDlet.getInstance().display.getCurrent() == screen
                                || !(MainMIDlet.getInstance().display.getCurrent() instanceof ChatScreen)) {
                            // The display switches when it already shows this chat or shows no
                            // chat at all. A different open chat is not interrupted; this screen
                            // waits in pendingScreens, which FriendListScreen.showNotify empties
                            // one at a time.
                            MainMIDlet.getInstance().display.setCurrent(screen);
                        } else {
                            // A screen is queued at most once, however many messages arrive for
                            // it.
                            if (!chatListScreen.pendingScreens.contains(screen)) {
                                chatListScreen.pendingScreens.addElement(screen);
                            }
                        }

                        // play message alert sound
                        playSound();
                    }
                }
            }
        }
    }

    // logs in to a network
    public final void enterAccount(String network) {
        // The ENT reply goes through handleResponse, which marks the account active or shows the
        // login error.
        try {
            String username = null;
            String password = null;
            String requestUrl = null;
            if ("MSN".equals(network)) {
                username = accountSettings.msnUsername;
                password = accountSettings.msnPassword;
                requestUrl = Config.msnUrl;

            } else if ("YAHOO".equals(network)) {
                username = accountSettings.yahooUsername;
                password = accountSettings.yahooPassword;
                requestUrl = Config.yahooUrl;
            }

            StringBuffer buffer = new StringBuffer();
            buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            buffer.append("<request>");
            buffer.append("<sequence-id>" + TextUtil.nextId() + "</sequence-id>");
            buffer.append("<command>ENT</command>");
            buffer.append("<version>0.9.0_EN</version>");
            buffer.append("<type>" + network + "</type>");
            buffer.append("<client-id>" + accountSettings.clientId + "</client-id>");
            buffer.append("<username>" + TextUtil.escapeHtml(accountSettings.username) + "</username>");
            buffer.append("<im-username>" + TextUtil.escapeHtml(username) + "</im-username>");
            buffer.append("<im-password>" + TextUtil.escapeHtml(password) + "</im-password>");
            buffer.append("<user-agent>" + Config.userAgent + "</user-agent>");
            buffer.append("</request>");

            byte[] postData = buffer.toString().getBytes("UTF-8");
            ItemGroup response = HttpUtil.post(null, requestUrl, postData, 0, postData.length, client.buildHeaders(false, false));

            handleResponse(response);

            Hashtable rcvMessageCmd = null;
            // Queues five RCV entries for this network; closeAccount removes them by their "type"
            // value.
            for (int i = 0; i < 5; i++) {
                rcvMessageCmd = new Hashtable();

                rcvMessageCmd.put("type", network);
                rcvMessageCmd.put("command", "RCV");
                pendingCommands.addElement(rcvMessageCmd);
            }
        } catch (Exception ex) {
        }

        // Outside the try, so polling starts even when building or posting the login fails.
        pollTimer.start(); // start polling
    }

    // send messages 
    public final void sendMessage(String network, String friendId, String message) {
        // On any exception nothing is added to the chat screen.
        try {
            String username = null;
            String requestUrl = null;
            if ("MSN".equals(network)) {
                username = accountSettings.msnUsername;
                requestUrl = Config.msnUrl;

            } else if ("YAHOO".equals(network)) {
                username = accountSettings.yahooUsername;
                requestUrl = Config.yahooUrl;
            }

            StringBuffer buffer = new StringBuffer();
            buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            buffer.append("<request>");
            buffer.append("<sequence-id>" + TextUtil.nextId() + "</sequence-id>");
            buffer.append("<command>MSG</command>");
            buffer.append("<version>0.9.0_EN</version>");
            buffer.append("<type>" + network + "</type>");
            buffer.append("<client-id>" + accountSettings.clientId + "</client-id>");
            buffer.append("<im-username>" + TextUtil.escapeHtml(username) + "</im-username>");
            buffer.append("<message-type>" + "1" + "</message-type>");
            buffer.append("<to-friend-id>" + friendId + "</to-friend-id>");
            // The message text and the user name are escaped; the ids go into the XML as they are.
            buffer.append("<content>" + TextUtil.escapeHtml(message) + "</content>");
            buffer.append("</request>");

            byte[] postData = buffer.toString().getBytes("UTF-8");
            ItemGroup response = HttpUtil.post(null, requestUrl, postData, 0, postData.length, client.buildHeaders(false, false));

            // No reply, or one without result code 0, means the message did not go out.
            ChatScreen screen = (ChatScreen) chatScreens.get(network + "-" + friendId);
            // The failure line is added only when a chat screen exists under the key; e.g.
            // resultCode 3 for key "YAHOO-7" with that screen open shows the text under "NOT
            // SENT".
            if (response.resultCode != 0 && screen != null) {
                screen.addMessage("NOT SENT", message);
            }
            // For a failed reply this returns at once, because handleResponse needs resultCode 0.
            handleResponse(response);

        } catch (Exception ex) {
        }
    }

    /**
     * The profile's status changes only through handleResponse, when the reply's CST entry has
     * result-code 0.
     */
    public final void sendStatus(String network, String statusId) {
        try {
            String username = null;
            String requestUrl = null;
            if ("MSN".equals(network)) {
                username = accountSettings.msnUsername;
                requestUrl = Config.msnUrl;

            } else if ("YAHOO".equals(network)) {
                username = accountSettings.yahooUsername;
                requestUrl = Config.yahooUrl;
            }

            StringBuffer buffer = new StringBuffer();
            buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            buffer.append("<request>");
            buffer.append("<sequence-id>" + TextUtil.nextId() + "</sequence-id>");
            buffer.append("<command>CST</command>");
            buffer.append("<version>0.9.0_EN</version>");
            buffer.append("<type>" + network + "</type>");
            buffer.append("<client-id>" + accountSettings.clientId + "</client-id>");
            buffer.append("<im-username>" + TextUtil.escapeHtml(username) + "</im-username>");
            buffer.append("<im-new-status>" + statusId + "</im-new-status>");
            buffer.append("</request>");

            byte[] postData = buffer.toString().getBytes("UTF-8");
            ItemGroup response = HttpUtil.post(null, requestUrl, postData, 0, postData.length, client.buildHeaders(false, false));

            handleResponse(response);

        } catch (Exception ex) {
        }
    }

    /**
     * Sends RCV; any BYE, FRD, MSG or other entries in the reply are applied by handleResponse.
     */
    public final void pollMessages(String network) {
        try {
            String username = null;
            String requestUrl = null;
            if ("MSN".equals(network)) {
                username = accountSettings.msnUsername;
                requestUrl = Config.msnUrl;

            } else if ("YAHOO".equals(network)) {
                username = accountSettings.yahooUsername;
                requestUrl = Config.yahooUrl;
            }

            StringBuffer buffer = new StringBuffer();
            buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            buffer.append("<request>");
            buffer.append("<sequence-id>" + TextUtil.nextId() + "</sequence-id>");
            buffer.append("<command>RCV</command>");
            buffer.append("<version>0.9.0_EN</version>");
            buffer.append("<type>" + network + "</type>");
            buffer.append("<client-id>" + accountSettings.clientId + "</client-id>");
            buffer.append("<im-username>" + TextUtil.escapeHtml(username) + "</im-username>");
            buffer.append("</request>");

            byte[] postData = buffer.toString().getBytes("UTF-8");
            ItemGroup response = HttpUtil.post(null, requestUrl, postData, 0, postData.length, client.buildHeaders(false, false));

            handleResponse(response);

        } catch (Exception ex) {
        }
    }

    /**
     * Synchronized so that concurrent incoming messages create their players one at a time. Each
     * player is closed later in playerUpdate, or here when it fails to play.
     */
    private synchronized void playSound() {
        // With sound turned off in the profile, no player is created.
        if (!accountSettings.soundEnabled) {
            return;
        }

        Player player = null;
        try {
            // Plays the bundled MIDI resource; addPlayerListener comes first, so playerUpdate
            // receives every event of this player.
            player = Manager.createPlayer(getClass().getResourceAsStream("/msg.mid"), "audio/midi");
            player.addPlayerListener(this);
            // realize must come before getControl, because an unrealized player cannot hand out
            // controls.
            player.realize();

            // set player volume
            VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
            if (vc != null) {
                // A volume of 1 maps to level 1, any other value to ten times the setting, e.g. 5
                // gives 50; VolumeControl keeps levels within 0 to 100.
                if (accountSettings.volume == 1) {
                    vc.setLevel(1);
                } else {
                    vc.setLevel(10 * accountSettings.volume);
                }

            }

            player.prefetch();
            player.start();
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
            // A player that failed before starting gets no end events, so it is closed here.
            if (player != null) {
                player.close();
            }
        }
    }

    // release resources after sound events ended
    public final void playerUpdate(Player p, String event, Object eventData) {
        // Closing on end of media, error or stop releases each player playSound started; other
        // events leave it open.
        if ((event == PlayerListener.END_OF_MEDIA) || (event == PlayerListener.ERROR) || (event == PlayerListener.STOPPED)) {
            try {
                // A failure to close is ignored, since the player is not used again.
                p.close();
            } catch (Exception ex) {
            }
        }
    }
}

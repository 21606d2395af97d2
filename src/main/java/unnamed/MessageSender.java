/*
 * Shares an item with a set of receivers and notifies each one, with the network work running on
 * this thread. For IM receivers, the constructor shows a SelectionForm, and the thread starts only
 * when a non-empty selection is confirmed. For other types, the receivers come from a
 * comma-separated list, and the constructor does not start the thread. run builds one receiver
 * record per target and asks ZaldeLioClient to share the item with the guid in params. It then
 * sends each returned link by SMS or IM and returns to the original screen.
 */
package unnamed;

import com.zaldelio.midlet.MainMIDlet;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class MessageSender extends Thread implements CommandListener {
    public Displayable screen;
    public Hashtable params;
    public String receiverType;
    public Vector receivers;
    /**
     * Receiver records in the order given to shareItem; sendSmsAll and sendImAll pair the link at
     * index i with the record at index i.
     */
    public Vector records = new Vector();
    public ProgressScreen waitScreen;
    public SelectionForm selectionScreen;

    public MessageSender(Displayable screen, Hashtable params, String receiverList, String receiverType) {
        this.screen = screen;
        this.params = params;
        this.receiverType = receiverType;
        // For IM, the wait screen is created here but shown only after the selection is confirmed.
        if (this.receiverType.equals("IM")) {
            this.waitScreen = new ProgressScreen(null);
            this.waitScreen.showMessage(Strings.sharingImobicueText);
            this.selectionScreen = new SelectionForm(this.waitScreen);
            MainMIDlet.getInstance().display.setCurrent(this.selectionScreen);
            this.selectionScreen.addCommand(Commands.cmdCancel);
            this.selectionScreen.addCommand(Commands.cmdConfirmIm);
            this.selectionScreen.setCommandListener(this);
        } else {
            // Other types split the list on commas and show the wait screen at once.
            this.receivers = TextUtil.split(receiverList, ",");
            this.showWaitScreen();
        }
    }

    private void showWaitScreen() {
        this.waitScreen = new ProgressScreen(null);
        this.waitScreen.showMessage(Strings.sharingImobicueText);
        MainMIDlet.getInstance().display.setCurrent(this.waitScreen);
    }

    public final void run() {
        try {
            int i;
            // IM records are already filled in by commandAction, so this loop builds records only
            // for other types.
            if (!this.receiverType.equals("IM")) {
                for (i = 0; i < this.receivers.size(); ++i) {
                    String receiver = (String) this.receivers.elementAt(i);
                    Hashtable record = new Hashtable();
                    record.put("receiver-type", this.receiverType);
                    record.put("receiver-info", receiver);
                    if (this.receiverType.equals("SMS")) {
                        record.put("receiver-nickname", receiver);
                    } else if (this.receiverType.equals("EMAIL")) {
                        int atIndex = receiver.indexOf("@");
                        if (atIndex > 0) {
                            record.put("receiver-nickname", receiver.substring(0, atIndex));
                        } else {
                            record.put("receiver-nickname", receiver);
                        }
                    }

                    this.records.addElement(record);
                }
            }

            // Sends the guid, an empty second argument and all records in one call.
            Vector links = ZaldeLioClient.getInstance().shareItem((String) this.params.get("guid"), "", this.records);
            // For EMAIL and any other type, nothing is sent beyond the share call.
            if (this.receiverType.equals("SMS")) {
                this.sendSmsAll(links);
            } else if (this.receiverType.equals("IM")) {
                this.sendImAll(links);
            }

            this.waitScreen.stopped = true;
            MainMIDlet.getInstance().display.setCurrent(this.screen);
        } catch (Exception e) {
            // A message of "-1" means the session expired; returning goes to a login error screen.
            if ("-1".equals(e.getMessage())) {
                this.screen = new LoginForm("LOGIN");
                this.waitScreen.showError("Session expired");
            } else {
                this.waitScreen.showError(e.getMessage());
            }

            // OK or Cancel then returns to screen, which after an expired session is the login
            // form.
            this.waitScreen.addCommand(Commands.cmdOk);
            this.waitScreen.setCommandListener(this);
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == Commands.cmdOk || command == Commands.cmdCancel) {
            this.waitScreen.stopped = true;
            MainMIDlet.getInstance().display.setCurrent(this.screen);
        } else if (command == Commands.cmdConfirmIm) {
            Vector selected = this.selectionScreen.getSelected();
            BuddyInfo friendInfo;
            Hashtable receiverRecord;
            int i;
            // Confirming with nothing selected returns to the original screen without sharing.
            if (selected.isEmpty()) {
                this.waitScreen.stopped = true;
                MainMIDlet.getInstance().display.setCurrent(this.screen);
            } else {
                for (i = 0; i < selected.size(); ++i) {
                    friendInfo = (BuddyInfo) selected.elementAt(i);
                    receiverRecord = new Hashtable();
                    receiverRecord.put("receiver-type", friendInfo.network);
                    receiverRecord.put("receiver-info", friendInfo.username);
                    receiverRecord.put("receiver-nickname", friendInfo.nickname);
                    receiverRecord.put("friendId", friendInfo.id);
                    this.records.addElement(receiverRecord);
                }

                // The wait screen replaces the selection form, so the form cannot confirm twice.
                MainMIDlet.getInstance().display.setCurrent(this.waitScreen);
                this.start();
            }
        }

    }

    /**
     * Each link has its own try block, so one failed SMS does not stop the rest, and a link with
     * no record at its index is skipped quietly.
     */
    private void sendSmsAll(Vector links) throws Exception {
        for (int i = 0; i < links.size(); ++i) {
            try {
                String link = (String) links.elementAt(i);
                link = TextUtil.buildLink(link);
                Hashtable record = (Hashtable) this.records.elementAt(i);
                // Example: nickname "Ann" and a built link fill the two placeholders of
                // updateNotifyFormat.
                String[] strings = new String[]{ZaldeLioClient.getInstance().profile.nickname, link};
                SmsSender.send((String) record.get("receiver-info"), TextUtil.fillTemplate(Strings.updateNotifyFormat, strings, null));
            } catch (Exception ignored) {
            }
        }

    }

    private void sendImAll(Vector links) throws Exception {
        for (int i = 0; i < links.size(); ++i) {
            try {
                String link = (String) links.elementAt(i);
                link = TextUtil.buildLink(link);
                Hashtable record = (Hashtable) this.records.elementAt(i);
                // The IM message goes to the friend id on the record's network and carries only
                // the built link.
                ChatManager.getInstance().sendMessage((String) record.get("receiver-type"), (String) record.get("friendId"), link);
            } catch (Exception ignored) {
            }
        }

    }
}

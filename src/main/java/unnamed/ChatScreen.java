package unnamed;

import com.zaldelio.midlet.MainMIDlet;

import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Chat view for one buddy; holds at most 19 entries and offers LEFT/RIGHT navigation to
 * neighbouring buddies' chats.
 */
public final class ChatScreen extends ItemScreen implements CommandListener {
	/**
	 * The entries shown, oldest first, used to drop old entries from the screen.
	 */
	public Vector history = new Vector();

	public ChatManager chatManager;
	public FriendListScreen chatList;
	public FriendItem item;

	public ChatScreen(String title, FriendListScreen chatList, ChatManager chatManager, FriendItem item) {
		super(title);
		this.chatList = chatList;
		this.chatManager = chatManager;
		this.item = item;
		this.setCommandListener(this);
		this.addCommand(Commands.cmdBack);
		this.addCommand(Commands.cmdChat);
		this.addCommand(Commands.cmdShareIZaldelio);
	}

	/**
	 * The label is "hour:minute role" at the time the entry is added, with two-digit minutes.
	 */
	public final void addMessage(String role, String content) {
		Date now = new Date();
		int minute = DateUtils.getMinute(now);
		this.appendEntry(new ScrollingTextItem(new StringBuffer().append(DateUtils.getHour(now))
				.append(minute < 10 ? ":0" : ":").append(minute).append(" ").append(role).toString(), content));
	}

	private void appendEntry(BaseField item) {
		this.appendItem(item);
		this.history.addElement(item);
		// keep only the most recent entries on screen; the oldest is removed where it is now
		while (this.history.size() >= 20) {
			this.removeItem(this.indexOf((BaseField)this.history.elementAt(0)));
			this.history.removeElementAt(0);
		}

	}

	public final void commandAction(Command c, Displayable d) {
		if (c == Commands.cmdChat) { // chat
			MainMIDlet.getInstance().display.setCurrent(
					SharedTextBox.getOrCreate("", true, this));
		} else if (c == Commands.cmdCancel) {
			MainMIDlet.getInstance().display.setCurrent(this);
		} else if (c == Commands.cmdOk) {
			// Called with null arguments to fetch the already shown text box rather than configure
			// it.
			String text = SharedTextBox.getOrCreate(null, false, null).getString();
			if (text != null && !text.equals("")) {
				this.addMessage("TO", text);

				Hashtable pending = new Hashtable();

				pending.put("type", this.item.contact.network);
				pending.put("command", "MSG");
				pending.put("to-friend-id", this.item.contact.id);
				pending.put("content", text);

				// The message is queued on the chat manager and the poll timer is triggered so it goes
				// out without waiting for the next tick.
				chatManager.pendingCommands.addElement(pending);
				chatManager.pollTimer.start();
				
			}
			MainMIDlet.getInstance().display.setCurrent(this);
		} else if (c == Commands.cmdBack) {
			MainMIDlet.getInstance().display.setCurrent(this.chatList);
		}
	}

	public final void keyPressed(int keyCode) {
		// Read before super.keyPressed, so the menu state at the moment of the press decides
		// whether navigation runs.
		boolean menuWasOpen = this.menuOpen;
		super.keyPressed(keyCode);

		if (menuWasOpen) {
			return;
		}

		int gameAction = this.getGameAction(keyCode);
		if (gameAction == Canvas.FIRE) {
			MainMIDlet.getInstance().display.setCurrent(
					SharedTextBox.getOrCreate("", true, this));
		} else if (gameAction != Canvas.LEFT && gameAction != Canvas.RIGHT) {
			return;
		}
		
		// LEFT/RIGHT switch to the chat of the neighbouring buddy
		Vector list = this.chatManager.chattingGroup.buddies;
		int index = list.indexOf(this.item);
		FriendItem target = null;
		if (gameAction == Canvas.LEFT) {
			// An index of -1 (this buddy not in the group) or 0 has no left neighbour.
			if (index <= 0) {
				return;
			}
			if (index < list.size()) {
				target = (FriendItem)list.elementAt(index - 1);
			}
		} else if (gameAction == Canvas.RIGHT) {
			if (index < 0 || index >= list.size() - 1) {
				return;
			}
			target = (FriendItem)list.elementAt(index + 1);
		}

		if (target == null) {
			return;
		}

		// Chat screens are keyed as "type-friendId"; if no screen exists for the neighbour,
		// nothing happens.
		ChatScreen targetScreen = (ChatScreen)
			this.chatManager.chatScreens.get(new StringBuffer().append(target
					.contact.network).append("-").append(target.contact.id).toString());

		if (targetScreen != null) {
			MainMIDlet.getInstance().display.setCurrent(targetScreen);
			// The shown screen is dropped from the list's pending queue.
			this.chatList.pendingScreens.removeElement(targetScreen);
		}
	}

}

/*
 * Builds a form of IconItems from ChatManager's chatting, online and away buddy groups, in that
 * order, and keeps them in items. getSelected then returns the contact of each item whose
 * preferPrimary flag is set.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Displayable;

public final class SelectionForm extends ItemScreen {
    public Vector items = new Vector();

    public SelectionForm(Displayable displayable) {
        super(Strings.imobicueTitle);
        this.addItems(ChatManager.getInstance().chattingGroup.buddies);
        this.addItems(ChatManager.getInstance().onlineGroup.buddies);
        this.addItems(ChatManager.getInstance().awayGroup.buddies);
    }

    private void addItems(Vector members) {
        // Each group member must be a FriendItem, otherwise the cast throws.
        for (int i = 0; i < members.size(); ++i) {
            FriendItem friend = (FriendItem) members.elementAt(i);
            IconItem chatListItem = new IconItem(friend.label, friend.icon);
            // contact carries the friend's info so getSelected can return it directly.
            chatListItem.contact = friend.contact;
            this.appendItem(chatListItem);
            this.items.addElement(chatListItem);
        }

    }

    /**
     * The result keeps list order and is empty when nothing is marked, which MessageSender treats
     * as a cancel.
     */
    public final Vector getSelected() {
        Vector selectedItems = new Vector();

        for (int i = 0; i < this.items.size(); ++i) {
            IconItem chatListItem;
            if ((chatListItem = (IconItem) this.items.elementAt(i)).preferPrimary) {
                selectedItems.addElement(chatListItem.contact);
            }
        }

        return selectedItems;
    }
}

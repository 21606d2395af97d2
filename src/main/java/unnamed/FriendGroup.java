package unnamed;

import java.util.Vector;

/**
 * <b>Class name :</b> FriendGroup
 * <p>
 * <b>Description :</b> A sorted group of friends shown on an item screen.
 */
public final class FriendGroup {

    /**
     * The screen whose rows show this group's friends. A null owner turns off all row updates.
     */
    public ItemScreen owner;
    public Vector buddies = new Vector();


    /**
     * The name is not kept.
     */
    public FriendGroup(String name, ItemScreen owner) {
        this.owner = owner;
    }

    public final void addBuddy(FriendItem item) {
        if (!buddies.contains(item)) {
            buddies.addElement(item);
        }

        sortBuddies();
    }

    public final boolean removeBuddy(FriendItem item) {
        boolean removed = buddies.removeElement(item);
        // rowIndex is -1 when the friend has no row on the screen; the row itself is looked up, as
        // rows move up when a row above them goes. A friend already moved to another group keeps
        // the row that group gave it.
        if (removed && owner != null && item.rowIndex >= 0 && item.group == this) {
            owner.removeItem(owner.indexOf(item));
            item.rowIndex = -1;
        }

        return removed;
    }

    /**
     * Steps the index back after each removal so no friend is skipped when the rest of the list
     * shifts down.
     */
    public final void removeBuddiesOf(String network) {
        FriendItem item = null;
        for (int i = 0; i < buddies.size(); i++) {
            item = (FriendItem) buddies.elementAt(i);
            if (item.contact.network.equals(network)) {
                removeBuddy(item);
                i--;
            }
        }
    }

    // sorts buddies by nickname
    private synchronized void sortBuddies() {
        try {
            FriendItem a, b;
            Object temp;

            for (int i = 0; i < buddies.size(); i++) {
                for (int j = i + 1; j < buddies.size(); j++) {
                    a = (FriendItem) buddies.elementAt(i);
                    b = (FriendItem) buddies.elementAt(j);
                    if (a.contact.nickname.compareTo(b.contact.nickname) > 0) {
                        temp = buddies.elementAt(i);
                        buddies.setElementAt(buddies.elementAt(j), i);
                        buddies.setElementAt(temp, j);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Each friend's row is removed and, if enabled, appended again at the end with its new index.
     * Calling this group by group in order therefore rebuilds the screen in that order.
     */
    public final synchronized void setEnabledAll(boolean enabled) {
        if (owner == null) {
            return;
        }

        FriendItem item = null;
        for (int i = 0; i < buddies.size(); i++) {
            item = (FriendItem) buddies.elementAt(i);
            try {
                if (item.rowIndex >= 0) {
                    owner.removeItem(owner.indexOf(item));
                }

                if (enabled) {
                    item.rowIndex = owner.appendItem(item);
                } else {
                    item.rowIndex = -1;
                }
            } catch (Exception ex) {
            }
        }
    }
}

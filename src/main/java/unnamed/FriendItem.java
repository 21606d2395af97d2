package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Friend row in the buddy list.
 *
 */
public final class FriendItem extends ImageItem {
    /**
     * Remote buddy identity.
     */
    public BuddyInfo contact;
    /**
     * The group the friend is in.
     */
    public FriendGroup group;
    /**
     * Item state, -1 when unset.
     */
    public int rowIndex = -1;

    /**
     * Creates a buddy row from a display name and avatar.
     */
    public FriendItem(String title, Image avatar) {
        super(title, avatar, Styles.friendRow);
    }

    /**
     * Updates the stored buddy name and row label.
     */
    public final void setName(String name) {
        this.contact.nickname = name;
        super.label = this.contact.nickname;
    }

    /**
     * Updates the stored status and refreshes the row's status icon.
     */
    public final void setStatus(String status) {
        this.contact.status = status;

        try {
            // loadIcon already tries the image; here the path in imagePath is loaded again and a
            // failure leaves the old icon.
            this.setIcon(Image.createImage(TextUtil.loadIcon(this.contact.network, this.contact.status).imagePath));
        } catch (Exception exception) {
        }
    }
}

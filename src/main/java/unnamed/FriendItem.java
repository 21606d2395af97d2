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
     * Friend profile payload.
     */
    public FriendGroup profile;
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
     * Updates the stored avatar filename and refreshes the row image.
     */
    public final void setAvatarFile(String avatarFile) {
        this.contact.status = avatarFile;

        try {
            // loadIcon already tries the image; here the path in subtitle is loaded again and a
            // failure leaves the old icon.
            this.setIcon(Image.createImage(TextUtil.loadIcon(this.contact.network, this.contact.status).subtitle));
        } catch (Exception exception) {
        }
    }
}

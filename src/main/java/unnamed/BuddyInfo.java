package unnamed;

/**
 * A friend on an instant messaging network.
 */
public final class BuddyInfo {
    public String network;
    public String id;
    public String username;
    public String nickname;
    /**
     * "1" online, "2" away, anything else offline.
     */
    public String status;

    /**
     * The five strings are stored as given, without checks; status is compared as text.
     */
    public BuddyInfo(String network, String id, String username, String nickname, String status) {
        this.network = network;
        this.id = id;
        this.username = username;
        this.nickname = nickname;
        this.status = status;
    }
}

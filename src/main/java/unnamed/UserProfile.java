/*
 * Holds one user's login, session and chat-account data as public mutable fields, with a fixed
 * binary layout for saving it. toBytes writes eight optional strings, then four booleans and the
 * volume int. fromBytes reads the same fields in the same order into a fresh object, so the two
 * methods must change together. userId, sessionId, listUrl, postUrl, the connected flags and the
 * status strings are never written. A restored profile therefore has them null, false and "0".
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The user's account and chat settings. toBytes and fromBytes keep what must survive a restart;
 * the session values are set again at each login.
 */
public final class UserProfile {
    public String clientId;
    public String username;
    public String password;
    public String nickname;
    public String userId;
    public String sessionId;
    public String listUrl;
    public String postUrl;

    public String msnUsername;
    public String msnPassword;
    public String yahooUsername;
    public String yahooPassword;
    public boolean msnEnabled;
    public boolean yahooEnabled;
    public boolean msnConnected;
    public boolean yahooConnected;
    /**
     * Statuses of the chat accounts ("0" offline, "1" online, "2" away).
     */
    public String msnStatus = "0";
    public String yahooStatus = "0";
    public boolean showOffline = true;
    public boolean soundEnabled = true;
    /**
     * 1 to 10.
     */
    public int volume = 5;

    /**
     * The network is matched by exact, case-sensitive string, and any other value, including null,
     * changes nothing. For a matching network the connected flag is always set, while a null
     * status keeps the previous status.
     */
    public final void updateAccount(String network, boolean connected, String status, String nickname) {
        if ("MSN".equals(network)) {
            msnConnected = connected;
            if (status != null) {
                msnStatus = status;
            }
        } else if ("YAHOO".equals(network)) {
            yahooConnected = connected;
            if (status != null) {
                yahooStatus = status;
            }
        }
    }

    public static byte[] toBytes(UserProfile p) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        String[] texts = { p.clientId, p.username, p.password, p.nickname, p.msnUsername,
                p.msnPassword, p.yahooUsername, p.yahooPassword };
        for (int i = 0; i < texts.length; i++) {
            // Each string is written as a presence flag followed by writeUTF. A null becomes false
            // plus an empty string, so fromBytes can restore null rather than "". writeUTF throws
            // UTFDataFormatException for text over 65535 encoded bytes.
            out.writeBoolean(texts[i] != null);
            out.writeUTF(texts[i] != null ? texts[i] : "");
        }
        out.writeBoolean(p.msnEnabled);
        out.writeBoolean(p.yahooEnabled);
        out.writeBoolean(p.showOffline);
        out.writeBoolean(p.soundEnabled);
        // The volume is stored as a 4-byte int with no range check on either side.
        out.writeInt(p.volume);
        return bytes.toByteArray();
    }

    public static UserProfile fromBytes(byte[] data) throws IOException {
        // The read order must mirror toBytes exactly. Data cut short ends in EOFException partway
        // through.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        String[] texts = new String[8];
        for (int i = 0; i < texts.length; i++) {
            boolean present = in.readBoolean();
            String text = in.readUTF();
            // A present empty string stays "". Only a false flag gives null.
            texts[i] = present ? text : null;
        }
        UserProfile p = new UserProfile();
        p.clientId = texts[0];
        p.username = texts[1];
        p.password = texts[2];
        p.nickname = texts[3];
        p.msnUsername = texts[4];
        p.msnPassword = texts[5];
        p.yahooUsername = texts[6];
        p.yahooPassword = texts[7];
        p.msnEnabled = in.readBoolean();
        p.yahooEnabled = in.readBoolean();
        p.showOffline = in.readBoolean();
        p.soundEnabled = in.readBoolean();
        p.volume = in.readInt();
        return p;
    }
}

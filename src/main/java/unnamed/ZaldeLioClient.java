/*
 * Talks to a remote service by POSTing hand-built XML requests over HTTP and reads replies as
 * ItemGroup rows of Hashtables, and also fetches list pages and images with GET. A single shared
 * instance runs its handshake on first use: it loads the stored profile, asks a fixed dispatcher
 * for the service URLs, gets a client id if none is stored, syncs further feed URLs into Config,
 * then saves the profile. login or createAccount then fills the profile's user and session fields,
 * which the later commands send along with the client id. Inbox messages can be cached in a record
 * store capped at 20 entries.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Every network method reads identity values from profile and URLs from Config, so they depend on
 * the handshake in init having run first.
 */
public final class ZaldeLioClient {
    /**
     * Created lazily by getInstance and also assigned inside init.
     */
    private static ZaldeLioClient instance = null;
    
    /**
     * Id of the stored profile record in USER_PROFILE, or -1 while none is known; saveProfile uses
     * it to choose between adding a record and overwriting one.
     */
    private int recordId = -1;

    /**
     * Becomes true only after every handshake request has succeeded and the profile has been
     * saved; a second init call then returns at once.
     */
    public boolean initialized = false;

    public MenuScreen menuScreen;

    public UserProfile profile;

    private ZaldeLioClient() {
        try {
            // An exception from init is caught and dropped here, so the caller still gets an
            // instance, with initialized false and only the steps that finished before the failure
            // applied.
            init();
        } catch (Exception e) {
        }
    }

    /**
     * The first call runs the whole network handshake inside the constructor and blocks until
     * those requests finish or fail.
     */
    public static ZaldeLioClient getInstance() {
        if (instance == null) {
            instance = new ZaldeLioClient();
        }
        return instance;
    }

    private void init() throws Exception {
        if (initialized) {
            return;
        }
        // Must come first, because initServerSession reads profile.clientId to decide whether to
        // request a new id.
        profile = loadProfile();
        initServerSession();
        // Saves any client id issued during the handshake, so the next launch finds it in storage
        // and skips the CID request.
        saveProfile(profile);
        initialized = true;
        // Set before MenuScreen is built, so a getInstance call made during that work returns this
        // object instead of starting a second constructor.
        instance = this;
        menuScreen = MenuScreen.getInstance();
    }

    /**
     * Reads every record in USER_PROFILE; if several exist, the last one enumerated wins and
     * recordId is left pointing at it. Any storage or parse error yields a fresh UserProfile with
     * recordId possibly still -1.
     */
    private UserProfile loadProfile() {
        RecordStore rs = null;
        UserProfile profile = null;
        try {
            rs = RecordStoreUtil.openStore("USER_PROFILE", true);
            RecordEnumeration reb = rs.enumerateRecords(null, null, false);
            while (reb.hasNextElement()) {
                recordId = reb.nextRecordId();
                profile = UserProfile.fromBytes(rs.getRecord(recordId));
            }
        } catch (Exception e) {
        } finally {
            // Runs on both the normal and the error path; rs is null if opening the store failed.
            RecordStoreUtil.closeStore(rs);
        }
        if (profile == null) {
            profile = new UserProfile();
        }
        return profile;
    }

    /**
     * The first save adds a record and remembers its id, and later saves overwrite that same
     * record. Storage errors are dropped, so the caller is not told when a save fails.
     */
    public void saveProfile(UserProfile profile) {
        RecordStore rs = null;
        try {
            rs = RecordStoreUtil.openStore("USER_PROFILE", true);
            byte[] data = UserProfile.toBytes(profile);
            if (recordId < 0) {
                recordId = rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(recordId, data, 0, data.length);
            }
        } catch (Exception e) {
        } finally {
            RecordStoreUtil.closeStore(rs);
        }
    }

    /**
     * Runs three POSTs in a fixed order (SVR, then CID only when needed, then SYN), each of which
     * must return resultCode 0 and at least one message or the handshake throws
     * Strings.initErrorText.
     */
    private void initServerSession() throws Exception {
        String url = null;
        ItemGroup resp = null;
        Vector rows = null;
        Hashtable row = null;

        StringBuffer xmlBuf = new StringBuffer();
        xmlBuf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        xmlBuf.append("<request>");
        xmlBuf.append("<sequence-id>" + TextUtil.nextId() + "</sequence-id>");
        xmlBuf.append("<command>SVR</command>");
        xmlBuf.append("<version>0.9.0_EN</version>");
        xmlBuf.append("<type>APP</type>");
        xmlBuf.append("<client-id>" + profile.clientId + "</client-id>");
        xmlBuf.append("</request>");

        // Only this first request uses a fixed address; every later command goes to Config.appUrl,
        // which this response supplies.
        url = "http://dispatch.example/dispatch/Dispatcher";
        byte[] bodyClient = xmlBuf.toString().getBytes("UTF-8");
        resp = HttpUtil.post(null, url, bodyClient,
                0, bodyClient.length, buildHeaders(false, false));
        if (resp.resultCode != 0 || resp.messageCount == 0) {
            throw new Exception(Strings.initErrorText);
        }
        rows = resp.entries;
        // Only the first row is read; it carries the three service URLs stored below.
        row = (Hashtable) rows.elementAt(0);
        Config.appUrl = (String) row.get("app-url");
        Config.msnUrl = (String) row.get("msn-url");
        Config.yahooUrl = (String) row.get("yahoo-url");

        // Requests an id only for a profile with none; init saves the returned id right after this
        // method returns.
        if (profile.clientId == null) {
            xmlBuf = new StringBuffer();
            xmlBuf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            xmlBuf.append("<request>");
            xmlBuf.append("<sequence-id>" + TextUtil.nextId() + "</sequence-id>");
            xmlBuf.append("<command>CID</command>");
            xmlBuf.append("<version>0.9.0_EN</version>");
            xmlBuf.append("<type>APP</type>");
            xmlBuf.append("</request>");

            // Depends on Config.appUrl having just been set from the SVR reply.
            url = Config.appUrl;
            bodyClient = xmlBuf.toString().getBytes("UTF-8");
            resp = HttpUtil.post(null, url, bodyClient,
                    0, bodyClient.length, buildHeaders(false, false));
            if (resp.resultCode != 0 || resp.messageCount == 0) {
                throw new Exception(Strings.initErrorText);
            }
            rows = resp.entries;
            row = (Hashtable) rows.elementAt(0);
            profile.clientId = (String) row.get("client-id");
        }

        xmlBuf = new StringBuffer();
        xmlBuf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        xmlBuf.append("<request>");
        xmlBuf.append("<sequence-id>" + TextUtil.nextId() + "</sequence-id>");
        xmlBuf.append("<command>SYN</command>");
        xmlBuf.append("<version>0.9.0_EN</version>");
        xmlBuf.append("<type>APP</type>");
        xmlBuf.append("<client-id>" + profile.clientId + "</client-id>");
        xmlBuf.append("<platform-version>J2ME.midp20.polish20</platform-version>");
        // Sends the millisecond value of the Date from DateUtils.getEpoch as the last-update time.
        xmlBuf.append("<last-update-longtime>" + DateUtils.getEpoch().getTime()
                + "</last-update-longtime>");
        xmlBuf.append("</request>");

        url = Config.appUrl;
        bodyClient = xmlBuf.toString().getBytes("UTF-8");
        resp = HttpUtil.post(null, url, bodyClient,
                0, bodyClient.length, buildHeaders(false, false));
        if (resp.resultCode != 0 || resp.messageCount == 0) {
            throw new Exception(Strings.initErrorText);
        }
        rows = resp.entries;
        // Each SYN row is a key/value pair; keys not matched below are ignored, a repeated key
        // leaves its last value, and a key that is missing leaves the existing Config field as it
        // was.
        for (int i = 0; i < rows.size(); i++) {
            row = (Hashtable) rows.elementAt(i);
            if ("imobicue-url".equals(row.get("key"))) {
                Config.homeUrl = (String) row.get("value");
            } else if ("imobicue-rss-url".equals(row.get("key"))) {
                Config.homeRssUrl = (String) row.get("value");
            } else if ("inbox-rss-url".equals(row.get("key"))) {
                Config.inboxRssUrl = (String) row.get("value");
            } else if ("update-url".equals(row.get("key"))) {
                Config.updateUrl = (String) row.get("value");
            }
        }
    }
    
    /**
     * Expects the caller to have put username and password on the profile. It checks for failure
     * on two levels: a transport failure throws resp.errorCode, and a first row whose result-code
     * is not the string "0" throws its error-code. On success it stores the session fields and
     * passes the profile to TextUtil.buildUrls.
     */
    public void login() throws Exception {
        ItemGroup resp = null;
        Vector rows = null;
        Hashtable row = null;

        StringBuffer xmlBuf = new StringBuffer();
        xmlBuf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        xmlBuf.append("<request>");
        xmlBuf.append("<sequence-id>" + TextUtil.nextId() + "</sequence-id>");
        xmlBuf.append("<command>ENT</command>");
        xmlBuf.append("<version>0.9.0_EN</version>");
        xmlBuf.append("<type>APP</type>");
        xmlBuf.append("<client-id>" + profile.clientId + "</client-id>");
        xmlBuf.append("<username>" + profile.username + "</username>");
        xmlBuf.append("<password>" + profile.password + "</password>");
        xmlBuf.append("<user-agent>" + Config.userAgent + "</user-agent>");
        xmlBuf.append("</request>");

        String url = Config.appUrl;
        byte[] bodyClient = xmlBuf.toString().getBytes("UTF-8");
        resp = HttpUtil.post(null, url, bodyClient,
                0, bodyClient.length, buildHeaders(false, false));
        if (resp.resultCode != 0 || resp.messageCount == 0) {
            throw new Exception(resp.errorCode);
        }
        rows = resp.entries;
        row = (Hashtable) rows.elementAt(0);
        // A row with no result-code makes this line throw NullPointerException instead of the
        // error-code exception.
        if (!row.get("result-code").equals("0")) {
            throw new Exception((String) row.get("error-code"));
        }
        profile.nickname = (String) row.get("nickname");
        profile.userId = (String) row.get("user-id");
        profile.sessionId = (String) row.get("session-id");
        row.get("upload-contact-email");

        // Runs after the session fields are set, so buildUrls sees the new user and session ids.
        TextUtil.buildUrls(profile);
    }

    /**
     * Follows the same request and check sequence as login, but sends CRG plus a nickname taken
     * from the username.
     */
    public void createAccount() throws Exception {
        ItemGroup resp = null;
        Vector rows = null;
        Hashtable row = null;

        StringBuffer xmlBuf = new StringBuffer();
        xmlBuf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        xmlBuf.append("<request>");
        xmlBuf.append("<sequence-id>" + TextUtil.nextId() + "</sequence-id>");
        xmlBuf.append("<command>CRG</command>");
        xmlBuf.append("<version>0.9.0_EN</version>");
        xmlBuf.append("<type>APP</type>");
        xmlBuf.append("<client-id>" + profile.clientId + "</client-id>");
        xmlBuf.append("<username>" + profile.username + "</username>");
        xmlBuf.append("<password>" + profile.password + "</password>");
        int i = profile.username.indexOf("@");
        if (i > 0) {
            profile.nickname = profile.username.substring(0, i);
        }
        xmlBuf.append("<nickname>" + profile.nickname + "</nickname>");
        xmlBuf.append("<user-agent>" + Config.userAgent + "</user-agent>");
        xmlBuf.append("</request>");

        String url = Config.appUrl;
        byte[] bodyClient = xmlBuf.toString().getBytes("UTF-8");
        resp = HttpUtil.post(null, url, bodyClient,
                0, bodyClient.length, buildHeaders(false, false));
        if (resp.resultCode != 0 || resp.messageCount == 0) {
            throw new Exception(resp.errorCode);
        }
        rows = resp.entries;
        row = (Hashtable) rows.elementAt(0);
        if (!row.get("result-code").equals("0")) {
            throw new Exception((String) row.get("error-code"));
        }
        // The nickname the server returns replaces the one derived above.
        profile.nickname = (String) row.get("nickname");
        profile.userId = (String) row.get("user-id");
        profile.sessionId = (String) row.get("session-id");
        row.get("upload-contact-email");

        TextUtil.buildUrls(profile);
    }

    /**
     * Sends BYE and ignores both the reply and any error. The session fields on the profile are
     * left untouched.
     */
    public void logout() throws Exception {
        try {
            StringBuffer xmlBuf = new StringBuffer();
            xmlBuf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            xmlBuf.append("<request>");
            xmlBuf.append("<sequence-id>" + TextUtil.nextId() + "</sequence-id>");
            xmlBuf.append("<command>BYE</command>");
            xmlBuf.append("<version>0.9.0_EN</version>");
            xmlBuf.append("<type>APP</type>");
            xmlBuf.append("<client-id>" + profile.clientId + "</client-id>");
            xmlBuf.append("<username>" + profile.username + "</username>");
            xmlBuf.append("<session-id>" + profile.sessionId + "</session-id>");
            xmlBuf.append("</request>");

            String url = Config.appUrl;
            byte[] bodyClient = xmlBuf.toString().getBytes("UTF-8");
            HttpUtil.post(null, url, bodyClient,
                    0, bodyClient.length, buildHeaders(false, false));
        } catch (Exception e) {
        }
    }
    
    /**
     * Posts a reply to the given entry; the content is escaped, while entryId is inserted as
     * given.
     */
    public void sendReply(String entryId, String content) throws Exception {
        ItemGroup resp = null;
        Vector rows = null;
        Hashtable row = null;

        StringBuffer xmlBuf = new StringBuffer();
        xmlBuf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        xmlBuf.append("<request>");
        xmlBuf.append("<sequence-id>" + TextUtil.nextId() + "</sequence-id>");
        xmlBuf.append("<command>RBG</command>");
        xmlBuf.append("<version>0.9.0_EN</version>");
        xmlBuf.append("<type>APP</type>");
        xmlBuf.append("<client-id>" + profile.clientId + "</client-id>");
        xmlBuf.append("<username>" + profile.username + "</username>");
        xmlBuf.append("<session-id>" + profile.sessionId + "</session-id>");
        xmlBuf.append("<entry-id>" + entryId + "</entry-id>");
        xmlBuf.append("<content>" + TextUtil.escapeHtml(content) + "</content>");
        xmlBuf.append("</request>");

        String url = Config.appUrl;
        byte[] bodyClient = xmlBuf.toString().getBytes("UTF-8");
        resp = HttpUtil.post(null, url, bodyClient,
                0, bodyClient.length, buildHeaders(false, false));
        // Checked before the general test so that callers get the fixed message "-1" for this
        // result code and the server's errorCode for every other failure.
        if (resp.resultCode == -1) {
            throw new Exception("-1");
        }
        if (resp.resultCode != 0 || resp.messageCount == 0) {
            throw new Exception(resp.errorCode);
        }
        rows = resp.entries;
        row = (Hashtable) rows.elementAt(0);
        if (!row.get("result-code").equals("0")) {
            throw new Exception((String) row.get("error-code"));
        }
    }

    /**
     * Each recipient is a Hashtable with receiver-nickname, receiver-type and receiver-info, and
     * each produces one receiver element; an empty Vector sends none. Errors are handled as in
     * sendReply.
     */
    public Vector shareItem(String itemId, String subject,
            Vector recipients) throws Exception {
        ItemGroup resp = null;
        Vector rows = null;
        Hashtable row = null;

        StringBuffer xmlBuf = new StringBuffer();
        xmlBuf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        xmlBuf.append("<request>");
        xmlBuf.append("<sequence-id>" + TextUtil.nextId() + "</sequence-id>");
        xmlBuf.append("<command>SRG</command>");
        xmlBuf.append("<version>0.9.0_EN</version>");
        xmlBuf.append("<type>APP</type>");
        xmlBuf.append("<client-id>" + profile.clientId + "</client-id>");
        xmlBuf.append("<username>" + profile.username + "</username>");
        xmlBuf.append("<session-id>" + profile.sessionId + "</session-id>");
        xmlBuf.append("<share-type>1</share-type>");
        xmlBuf.append("<item-id>" + itemId + "</item-id>");
        xmlBuf.append("<subject>" + TextUtil.escapeHtml(subject) + "</subject>");
        for (int i = 0; i < recipients.size(); i++) {
            Hashtable recipient = (Hashtable) recipients.elementAt(i);
            xmlBuf.append("<receiver>");
            xmlBuf.append("<receiver-nickname>" + recipient.get(
                    "receiver-nickname") + "</receiver-nickname>");
            xmlBuf.append("<receiver-type>" + recipient.get(
                    "receiver-type") + "</receiver-type>");
            xmlBuf.append("<receiver-info>" + recipient.get(
                    "receiver-info") + "</receiver-info>");
            xmlBuf.append("</receiver>");
        }
        xmlBuf.append("</request>");

        String url = Config.appUrl;
        byte[] bodyClient = xmlBuf.toString().getBytes("UTF-8");
        resp = HttpUtil.post(null, url, bodyClient,
                0, bodyClient.length, buildHeaders(false, false));
        if (resp.resultCode == -1) {
            throw new Exception("-1");
        }
        if (resp.resultCode != 0 || resp.messageCount == 0) {
            throw new Exception(resp.errorCode);
        }
        rows = resp.entries;
        row = (Hashtable) rows.elementAt(0);
        if (!row.get("result-code").equals("0")) {
            throw new Exception((String) row.get("error-code"));
        }
        // share-id arrives either as a Vector, when several ids came back, or as a single value,
        // which is wrapped in a new Vector so callers always get a Vector; a missing id gives a
        // one-element Vector holding null.
        Object shareId = row.get("share-id");
        if (shareId instanceof Vector) {
            return (Vector) shareId;
        } else {
            Vector shareIds = new Vector();
            shareIds.addElement(shareId);
            return shareIds;
        }
    }

    /**
     * Sends only upload metadata; no file bytes are written by this method. The title is always
     * empty, and for type "TXT" the record is never read, so it may be null there.
     */
    public void uploadContent(String fileType, String description,
            String permission, Record record) throws Exception {
        ItemGroup resp = null;
        Vector rows = null;
        Hashtable row = null;

        StringBuffer xmlBuf = new StringBuffer();
        xmlBuf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        xmlBuf.append("<request>");
        xmlBuf.append("<sequence-id>" + TextUtil.nextId() + "</sequence-id>");
        xmlBuf.append("<command>WBG</command>");
        xmlBuf.append("<version>0.9.0_EN</version>");
        xmlBuf.append("<type>APP</type>");
        xmlBuf.append("<client-id>" + profile.clientId + "</client-id>");
        xmlBuf.append("<username>" + profile.username + "</username>");
        xmlBuf.append("<session-id>" + profile.sessionId + "</session-id>");
        xmlBuf.append("<upload-type>" + fileType + "</upload-type>");
        xmlBuf.append("<title>" + "" + "</title>");
        xmlBuf.append("<description>" + TextUtil.escapeHtml(description)
                + "</description>");
        xmlBuf.append("<permission>" + permission + "</permission>");
        // Every type except "TXT" adds the file name, byte count and creation time from the
        // record.
        if (!fileType.equals("TXT")) {
            xmlBuf.append("<filename>" + TextUtil.escapeHtml(record.title)
                    + "</filename>");
            xmlBuf.append("<file-length>" + record.count + "</file-length>");
            xmlBuf.append("<file-create-longtime>" + record.timestamp
                    + "</file-create-longtime>");
        }
        xmlBuf.append("</request>");

        String url = Config.appUrl;
        byte[] bodyClient = xmlBuf.toString().getBytes("UTF-8");
        resp = HttpUtil.post(null, url, bodyClient,
                0, bodyClient.length, buildHeaders(false, false));
        if (resp.resultCode == -1) {
            throw new Exception("-1");
        }
        if (resp.resultCode != 0 || resp.messageCount == 0) {
            throw new Exception(resp.errorCode);
        }
        rows = resp.entries;
        row = (Hashtable) rows.elementAt(0);
        if (!row.get("result-code").equals("0")) {
            throw new Exception((String) row.get("error-code"));
        }
    }

    /**
     * recipients is placed into to-addrs as one string exactly as passed; only the subject and
     * content are escaped.
     */
    public void sendMessage(String eventType, String recipients,
            String subject, String body) throws Exception {
        ItemGroup resp = null;
        Vector rows = null;
        Hashtable row = null;

        StringBuffer xmlBuf = new StringBuffer();
        xmlBuf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        xmlBuf.append("<request>");
        xmlBuf.append("<sequence-id>" + TextUtil.nextId() + "</sequence-id>");
        xmlBuf.append("<command>EMS</command>");
        xmlBuf.append("<version>0.9.0_EN</version>");
        xmlBuf.append("<type>APP</type>");
        xmlBuf.append("<client-id>" + profile.clientId + "</client-id>");
        xmlBuf.append("<username>" + profile.username + "</username>");
        xmlBuf.append("<session-id>" + profile.sessionId + "</session-id>");
        xmlBuf.append("<event-type>" + eventType + "</event-type>");
        xmlBuf.append("<to-addrs>" + recipients + "</to-addrs>");
        xmlBuf.append("<subject>" + TextUtil.escapeHtml(subject)
                + "</subject>");
        xmlBuf.append("<content>" + TextUtil.escapeHtml(body)
                + "</content>");
        xmlBuf.append("</request>");

        String url = Config.appUrl;
        byte[] bodyClient = xmlBuf.toString().getBytes("UTF-8");
        resp = HttpUtil.post(null, url, bodyClient,
                0, bodyClient.length, buildHeaders(false, false));
        if (resp.resultCode == -1) {
            throw new Exception("-1");
        }
        if (resp.resultCode != 0 || resp.messageCount == 0) {
            throw new Exception(resp.errorCode);
        }
        rows = resp.entries;
        row = (Hashtable) rows.elementAt(0);
        if (!row.get("result-code").equals("0")) {
            throw new Exception((String) row.get("error-code"));
        }
    }

    public HashtableList fetchMessages() {
        // Asks for garbage collection before a response is parsed into memory; the same pattern is
        // used in fetchPage and fetchPageUrl.
        System.gc();
        String[] args = new String[] { profile.userId };
        // Fills the inbox feed template with the user id, then requests page 1 of Config.pageSize
        // items with the session id; the result is not cached here.
        String url = TextUtil.fillTemplate(Config.inboxRssUrl, args, null);
        url = TextUtil.buildUrl(url, 1, Config.pageSize, profile.sessionId);
        return HttpUtil.get(null, url, buildHeaders(false, false));
    }

    // Stores the fetched messages and keeps at most 20 in the box, dropping the oldest records first.
    public static Vector cacheMessages(HashtableList items) {
        RecordStore rs = null;
        try {
            // When the fetch alone holds 20 or more items, the store is handed to
            // RecordStoreUtil.removeStoreIfSelected before being reopened below.
            if (items.count >= 20) {
                RecordStoreUtil.removeStoreIfSelected("RECEIVE_MESSAGE_BOX", true);
            }
            rs = RecordStoreUtil.openStore("RECEIVE_MESSAGE_BOX", true);
            RecordEnumeration reb = rs.enumerateRecords(null, null, false);
            int recordNum = reb.numRecords();
            int[] recordIds = new int[recordNum];
            int i = 0;
            while (reb.hasNextElement()) {
                recordIds[i] = reb.nextRecordId();
                i++;
            }
            reb.destroy();
            // Exchange sort that puts the ids in ascending order; MIDP assigns each new record an
            // id one greater than the last, so the smallest ids are the oldest records.
            for (i = 0; i < recordIds.length; i++) {
                for (int j = i + 1; j < recordIds.length; j++) {
                    if (recordIds[i] > recordIds[j]) {
                        int temp = recordIds[j];
                        recordIds[j] = recordIds[i];
                        recordIds[i] = temp;
                    }
                }
            }
            // Number of old records to drop so that new plus kept totals 20: 5 new items with 18
            // stored gives 5 + 18 - 20 = 3 deletions, leaving 15 + 5. Zero or less deletes
            // nothing.
            int num = items.count + recordIds.length - 20;
            for (i = 0; i < num && i < recordIds.length; i++) {
                rs.deleteRecord(recordIds[i]);
            }
            // Each new item is written as eight UTF strings in a fixed order that the read loop
            // below must mirror. A null field makes writeUTF throw, which the outer catch ends,
            // skipping any remaining items.
            for (i = 0; i < items.count; i++) {
                Hashtable row = (Hashtable) items.items.elementAt(i);
                ByteArrayOutputStream bao = new ByteArrayOutputStream();
                DataOutputStream daos = new DataOutputStream(bao);
                daos.writeUTF((String) row.get("guid"));
                daos.writeUTF((String) row.get("pubDate"));
                daos.writeUTF((String) row.get("description"));
                daos.writeUTF((String) row.get("zaldelio:location"));
                daos.writeUTF((String) row.get("author"));
                daos.writeUTF((String) row.get("zaldelio:authorNickname"));
                daos.writeUTF((String) row.get("zaldelio:authorIcon"));
                daos.writeUTF((String) row.get("zaldelio:authorOnline"));
                byte[] data = bao.toByteArray();
                int recordId = rs.addRecord(data, 0, data.length);
                // Stores the new record id on the row as a string, so callers can refer to the
                // cached entry later.
                row.put("recordId", ("" + recordId));
            }
            // Appends the kept old records after the new items, starting past the deleted ones; in
            // the example above, index 3 is the first kept id.
            for (i = Math.max(0, num); i < recordIds.length; i++) {
                ByteArrayInputStream bai = new ByteArrayInputStream(rs
                        .getRecord(recordIds[i]));
                DataInputStream dais = new DataInputStream(bai);
                Hashtable row = new Hashtable();
                row.put("recordId", ("" + recordIds[i]));
                row.put("guid", dais.readUTF());
                row.put("pubDate", dais.readUTF());
                row.put("description", dais.readUTF());
                row.put("zaldelio:location", dais.readUTF());
                row.put("author", dais.readUTF());
                row.put("zaldelio:authorNickname", dais.readUTF());
                row.put("zaldelio:authorIcon", dais.readUTF());
                row.put("zaldelio:authorOnline", dais.readUTF());
                items.items.addElement(row);
            }
        } catch (Exception e) {
        } finally {
            RecordStoreUtil.closeStore(rs);
        }
        // Returns the same Vector that was passed in, now holding the new rows followed by the
        // retained cached ones; after a failure it holds whatever had been added so far.
        return items.items;
    }

    /**
     * The user agent header is always set. The CID header is added only once a client id exists,
     * so SVR and CID requests made before that carry no id. No call in this class enables gzip,
     * and only loadImages passes isImage as true.
     */
    public Hashtable buildHeaders(boolean isImage, boolean isGzipContent) {
        Hashtable headers = new Hashtable();
        if (isGzipContent == true) {
            headers.put("Accept-Encoding", "gzip, deflate");
            headers.put("mcfmt", "true");
        }
        headers.put("mobicueua", Config.userAgent);
        if (profile.clientId != null) {
            headers.put("CID", profile.clientId);
        }
        if (isImage) {
            headers.put("mcresource", "true");
        }
        return headers;
    }

    public HashtableList fetchPage(int page) throws Exception {
        System.gc();
        // Uses the profile's listUrl with no session id; this throws NullPointerException if
        // listUrl was never set, for example before login.
        String url = TextUtil.buildUrl(profile.listUrl, page,
                Config.pageSize, null);
        return HttpUtil.get(null, url, buildHeaders(false, false));
    }
    
    /**
     * Same paging as fetchPage but for a URL supplied by the caller.
     */
    public HashtableList fetchPageUrl(String url, int page) throws Exception {
        System.gc();
        url = TextUtil.buildUrl(url, page, Config.pageSize, null);
        return HttpUtil.get(null, url, buildHeaders(false, false));
    }

    /**
     * urls and imageListeners are matched by index, and only http URLs are fetched, one at a time
     * on the caller's thread. Each image uses its own connection, and any failure on one entry
     * (including a missing listener at that index) is caught, so the loop moves on to the next.
     */
    public void loadImages(Vector urls, Vector imageListeners) {
        for (int i = 0; i < urls.size(); i++) {
            HttpConnection conn = null;
            InputStream in = null;
            try {
                String url = (String) urls.elementAt(i);
                if (TextUtil.isHttpUrl(url)) {
                    ImageListener l = (ImageListener) imageListeners
                            .elementAt(i);
                    conn = HttpUtil.open(url, "GET",
                            buildHeaders(true, false));
                    in = conn.openInputStream();
                    Image img = Image.createImage(in);
                    // Only a non-null image is handed to the listener, so a listener whose image
                    // fails to load is never called.
                    if(img != null) {
                        l.setImage(img);
                    }
                }
            } catch (Exception e) {
            } finally {
                // Closed in this order for every entry, whether it succeeded or failed; either
                // value may still be null.
                HttpUtil.closeQuietly(in);
                HttpUtil.closeQuietly(conn);
            }
        }
    }
}

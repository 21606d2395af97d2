// A stand-in for the app server: accounts, sessions, posted updates, comments, shares and e-mail
// requests, plus the RSS feeds, author icons and browser pages built from them.
package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.Vector;

import javax.imageio.ImageIO;

class AppServer {
    static final String BASE = "http://app.example";

    static class Account {
        String userId;
        String username;
        String password;
        String nickname;
        Vector entries = new Vector();
        Vector inbox = new Vector();
    }

    /** An entry, a comment or an inbox item. */
    static class Post {
        String id;
        Account author;
        String title;
        String text;
        String type;
        String length;
        String permission;
        long time = System.currentTimeMillis();
        Vector comments = new Vector();
    }

    private final Vector emails;
    private final Hashtable accounts = new Hashtable(); // lower-case username -> Account
    private final Hashtable users = new Hashtable(); // user id -> Account
    private final Hashtable sessions = new Hashtable(); // session id -> Account
    private final Hashtable posts = new Hashtable(); // entry id -> Post
    private final Hashtable icons = new Hashtable(); // user id -> PNG bytes
    private final Random random = new Random();
    private int seq;

    AppServer(Vector emails) {
        this.emails = emails;
    }

    private String next(String prefix) {
        return prefix + (++seq);
    }

    synchronized String post(Hashtable req) {
        String cmd = ServiceStandIn.val(req, "command");
        String type = ServiceStandIn.val(req, "type");
        Vector rows = new Vector();
        if (cmd.equals("CID")) {
            rows.addElement(new String[] {"client-id", next("c")});
        } else if (cmd.equals("SYN")) {
            rows.addElement(new String[] {"key", "imobicue-url", "value", BASE + "/post/%S"});
            rows.addElement(new String[] {"key", "imobicue-rss-url", "value", BASE + "/rss/feed/%S"});
            rows.addElement(new String[] {"key", "inbox-rss-url", "value", BASE + "/rss/inbox/%S"});
            rows.addElement(new String[] {"key", "update-url", "value", BASE + "/update?uid=%S&sid=%S"});
        } else if (cmd.equals("CRG")) {
            String name = ServiceStandIn.val(req, "username");
            if (name.length() == 0) {
                rows.addElement(ServiceStandIn.result(2, "Email is required"));
            } else if (accounts.containsKey(name.toLowerCase())) {
                rows.addElement(ServiceStandIn.result(1, "Email already registered"));
            } else {
                Account a = new Account();
                a.userId = next("u");
                a.username = name;
                a.password = ServiceStandIn.val(req, "password");
                a.nickname = ServiceStandIn.val(req, "nickname");
                if (a.nickname.length() == 0) {
                    a.nickname = name.indexOf('@') > 0 ? name.substring(0, name.indexOf('@')) : name;
                }
                accounts.put(name.toLowerCase(), a);
                users.put(a.userId, a);
                rows.addElement(login(a));
            }
        } else if (cmd.equals("ENT")) {
            Account a = (Account) accounts.get(ServiceStandIn.val(req, "username").toLowerCase());
            if (a == null || !a.password.equals(ServiceStandIn.val(req, "password"))) {
                rows.addElement(ServiceStandIn.result(1, "Wrong email or password"));
            } else {
                rows.addElement(login(a));
            }
        } else if (cmd.equals("BYE")) {
            sessions.remove(ServiceStandIn.val(req, "session-id"));
        } else {
            Account me = (Account) sessions.get(ServiceStandIn.val(req, "session-id"));
            if (me == null) {
                return ServiceStandIn.reply(type, -1, rows);
            }
            Post entry = (Post) posts.get(ServiceStandIn.val(req, cmd.equals("RBG") ? "entry-id" : "item-id"));
            if (cmd.equals("WBG")) {
                Post p = new Post();
                p.id = next("e");
                p.author = me;
                p.text = ServiceStandIn.val(req, "description");
                p.title = ServiceStandIn.val(req, "title");
                p.title = p.title.length() > 0 ? p.title : p.text;
                p.type = ServiceStandIn.val(req, "upload-type");
                p.length = ServiceStandIn.val(req, "file-length");
                p.length = p.length.length() > 0 ? p.length : "0";
                p.permission = ServiceStandIn.val(req, "permission");
                me.entries.addElement(p);
                posts.put(p.id, p);
                rows.addElement(ServiceStandIn.result(0, "", "entry-id", p.id));
            } else if ((cmd.equals("RBG") || cmd.equals("SRG")) && entry == null) {
                rows.addElement(ServiceStandIn.result(1, "No such entry"));
            } else if (cmd.equals("RBG")) {
                Post c = new Post();
                c.id = next("m");
                c.author = me;
                c.title = "Re: " + entry.title;
                c.text = ServiceStandIn.val(req, "content");
                entry.comments.addElement(c);
                rows.addElement(ServiceStandIn.result(0, ""));
            } else if (cmd.equals("SRG")) {
                Vector receivers = (Vector) req.get("receiver");
                String[] ids = new String[receivers.size() * 2];
                for (int i = 0; i < receivers.size(); i++) {
                    Hashtable r = (Hashtable) receivers.elementAt(i);
                    ids[2 * i] = "share-id";
                    ids[2 * i + 1] = next("sh");
                    Account to = (Account) accounts.get(ServiceStandIn.val(r, "receiver-info").toLowerCase());
                    if ("EMAIL".equalsIgnoreCase(ServiceStandIn.val(r, "receiver-type")) && to != null) {
                        Post item = new Post();
                        item.id = next("i");
                        item.author = me;
                        item.title = ServiceStandIn.val(req, "subject");
                        item.title = item.title.length() > 0 ? item.title : entry.title;
                        item.text = entry.text;
                        to.inbox.addElement(item);
                    }
                }
                rows.addElement(ServiceStandIn.result(0, "", ids));
            } else if (cmd.equals("EMS")) {
                Hashtable mail = new Hashtable();
                String[] keys = {"event-type", "to-addrs", "subject", "content"};
                for (int i = 0; i < keys.length; i++) {
                    mail.put(keys[i], ServiceStandIn.val(req, keys[i]));
                }
                mail.put("username", me.username);
                emails.addElement(mail);
                System.out.println("EMS " + mail.get("event-type") + " from " + me.username + " to "
                        + mail.get("to-addrs") + ": " + mail.get("subject"));
                rows.addElement(ServiceStandIn.result(0, ""));
            } else {
                return ServiceStandIn.reply(type, 1, rows);
            }
        }
        return ServiceStandIn.reply(type, 0, rows);
    }

    private String[] login(Account a) {
        String sid = next("s") + Integer.toHexString(random.nextInt());
        sessions.put(sid, a);
        return ServiceStandIn.result(0, "", "nickname", a.nickname, "user-id", a.userId, "session-id", sid);
    }

    /** A GET on app.example: an RSS list, an icon (byte[]), a browser page, or null when unknown. */
    synchronized Object get(String path, Hashtable q) throws Exception {
        String id = path.substring(path.lastIndexOf('/') + 1);
        int size = number(q, "RIC", 10);
        Account a = (Account) users.get(id.endsWith(".png") ? id.substring(0, id.length() - 4) : id);
        Post p = (Post) posts.get(id);
        Vector list = new Vector();
        if (path.startsWith("app.example/rss/feed/")) {
            for (int i = a == null ? -1 : a.entries.size() - 1; i >= 0; i--) {
                list.addElement(a.entries.elementAt(i));
            }
            return rss(a == null ? "" : a.nickname, list, size, number(q, "PG", 1), 0);
        } else if (path.startsWith("app.example/rss/comments/")) {
            return rss(p == null ? "" : p.title, p == null ? list : p.comments, size, number(q, "PG", 1), 1);
        } else if (path.startsWith("app.example/rss/inbox/")) {
            while (a != null && a == sessions.get(ServiceStandIn.val(q, "sid")) && list.size() < size
                    && a.inbox.size() > 0) {
                list.addElement(a.inbox.elementAt(0));
                a.inbox.removeElementAt(0);
            }
            return rss("Inbox", list, size, 1, 2);
        } else if (path.startsWith("app.example/icon/") && id.endsWith(".png") && a != null) {
            if (icons.get(a.userId) == null) {
                BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
                for (int i = 0; i < 256; i++) {
                    int rgb = a.userId.hashCode() * 2654435 & 0xffffff;
                    img.setRGB(i % 16, i / 16, i % 16 == 0 || i / 16 == 0 ? 0x404040 : rgb);
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(img, "png", out);
                icons.put(a.userId, out.toByteArray());
            }
            return icons.get(a.userId);
        } else if (path.startsWith("app.example/entry/") && p != null) {
            return page("Zaldelio entry " + p.id, p.title + " by " + p.author.nickname + ": " + p.text);
        } else if (path.startsWith("app.example/post/") && a != null) {
            return page("Zaldelio page of " + a.nickname, a.entries.size() + " updates");
        } else if (path.equals("app.example/update")) {
            return page("Zaldelio update", "Update page for user " + ServiceStandIn.val(q, "uid"));
        }
        return null;
    }

    private static int number(Hashtable q, String key, int fallback) {
        try {
            int n = Integer.parseInt(ServiceStandIn.val(q, key));
            return n > 0 ? n : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String page(String title, String text) {
        return "<html><head><title>" + ServiceStandIn.esc(title) + "</title></head><body><h1>"
                + ServiceStandIn.esc(title) + "</h1><p>" + ServiceStandIn.esc(text) + "</p></body></html>";
    }

    /** One page of list as an RSS channel; kind 0 = feed entries, 1 = comments, 2 = inbox items. */
    private String rss(String title, Vector list, int size, int page, int kind) {
        int from = (int) Math.min(list.size(), (long) (page - 1) * size);
        int to = (int) Math.min(list.size(), (long) from + size);
        StringBuffer b = new StringBuffer(ServiceStandIn.XML + "<rss version=\"2.0\"><channel>");
        ServiceStandIn.tag(b, "title", title);
        ServiceStandIn.tag(b, "zaldelio:itemCount", "" + list.size());
        for (int i = from; i < to; i++) {
            Post p = (Post) list.elementAt(i);
            String date = date(p.time);
            String nick = p.author.nickname;
            String online = sessions.contains(p.author) ? "Online" : "Offline";
            String icon = BASE + "/icon/" + p.author.userId + ".png";
            String url = BASE + "/entry/" + p.id;
            b.append("<item>");
            if (kind == 0) {
                ServiceStandIn.tags(b, new String[] {"title", p.title, "description", p.text, "guid", p.id,
                    "pubDate", date, "zaldelio:enclosureFileType", p.type, "zaldelio:enclosureLength", p.length,
                    "zaldelio:enclosurePlayLength", "", "zaldelio:enclosureUrl", url,
                    "zaldelio:enclosureShortUrl", url, "zaldelio:ua", "", "zaldelio:authorNickname", nick,
                    "zaldelio:authorOnline", online, "zaldelio:authorIcon", icon, "zaldelio:location", "",
                    "zaldelio:commentCount", "" + p.comments.size(),
                    "zaldelio:status", "PRIVATE".equals(p.permission) ? "PRIVATE" : "PUBLIC",
                    "zaldelio:commentsXml", BASE + "/rss/comments/" + p.id});
            } else if (kind == 1) {
                ServiceStandIn.tags(b, new String[] {"title", p.title, "description", p.text, "guid", p.id,
                    "pubDate", date, "zaldelio:authorNickname", nick, "zaldelio:authorOnline", online,
                    "zaldelio:authorIcon", icon, "zaldelio:location", ""});
            } else {
                ServiceStandIn.tags(b, new String[] {"title", p.title, "guid", p.id, "pubDate", date,
                    "description", p.text, "zaldelio:location", "", "author", p.author.username,
                    "zaldelio:authorNickname", nick, "zaldelio:authorIcon", icon, "zaldelio:authorOnline", online});
            }
            b.append("</item>");
        }
        return b.append("</channel></rss>").toString();
    }

    private static String date(long time) {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(time));
    }
}

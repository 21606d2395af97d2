// A stand-in for one instant-messaging gateway network (named by the app, e.g. "MSN"): log-in,
// friend lists, presence and messages, kept in memory and handed to each user through a queue.
package standin;

import java.util.Hashtable;
import java.util.Vector;

class ImGateway {
    static class User {
        String id;
        String name;
        String nickname;
        String status = "0";
        boolean loggedIn;
        Vector queue = new Vector();
    }

    private final String network;
    private final Vector users = new Vector(); // every User that ever logged in, in id order

    ImGateway(String network) {
        this.network = network;
    }

    synchronized String post(Hashtable req) {
        String cmd = ServiceStandIn.val(req, "command");
        String name = ServiceStandIn.val(req, "im-username");
        Vector rows = new Vector();
        User me = find(name, false);
        if (cmd.equals("ENT")) {
            if (name.length() == 0) {
                rows.addElement(ServiceStandIn.result(1, "Login failed", "command", "ENT"));
                return ServiceStandIn.reply(network, 0, rows);
            }
            if (me == null) {
                me = new User();
                me.id = "" + (users.size() + 1);
                me.name = name;
                me.nickname = name.indexOf('@') > 0 ? name.substring(0, name.indexOf('@')) : name;
                users.addElement(me);
            }
            for (int i = me.queue.size() - 1; i >= 0; i--) {
                // presence news from an earlier session is replaced by the friend list below
                if ("FRD".equals(((String[]) me.queue.elementAt(i))[5])) {
                    me.queue.removeElementAt(i);
                }
            }
            me.loggedIn = true;
            me.status = "1";
            rows.addElement(ServiceStandIn.result(0, "", "command", "ENT"));
            for (int i = 0; i < users.size(); i++) {
                if (users.elementAt(i) != me) {
                    rows.addElement(friend((User) users.elementAt(i)));
                }
            }
            tellOthers(me);
        } else if (me == null || !me.loggedIn) {
            return ServiceStandIn.reply(network, -1, rows);
        } else if (cmd.equals("MSG")) {
            User to = find(ServiceStandIn.val(req, "to-friend-id"), true);
            if (to != null) {
                to.queue.addElement(ServiceStandIn.result(0, "", "command", "MSG", "from-friend-id", me.id,
                        "content", ServiceStandIn.val(req, "content")));
            }
        } else if (cmd.equals("RCV")) {
            rows = me.queue;
            me.queue = new Vector();
        } else if (cmd.equals("CST")) {
            me.status = ServiceStandIn.val(req, "im-new-status");
            rows.addElement(ServiceStandIn.result(0, "", "command", "CST", "im-new-status", me.status));
            tellOthers(me);
        } else if (cmd.equals("BYE")) {
            me.loggedIn = false;
            me.status = "0";
            tellOthers(me);
        } else {
            return ServiceStandIn.reply(network, 1, rows);
        }
        return ServiceStandIn.reply(network, 0, rows);
    }

    private User find(String key, boolean byId) {
        for (int i = 0; i < users.size(); i++) {
            User u = (User) users.elementAt(i);
            if (key.equals(byId ? u.id : u.name)) {
                return u;
            }
        }
        return null;
    }

    private String[] friend(User u) {
        return ServiceStandIn.result(0, "", "command", "FRD", "friend-id", u.id, "friend-username", u.name,
                "friend-nickname", u.nickname, "friend-status", u.status);
    }

    private void tellOthers(User me) {
        for (int i = 0; i < users.size(); i++) {
            User u = (User) users.elementAt(i);
            if (u != me && u.loggedIn) {
                u.queue.addElement(friend(me));
            }
        }
    }
}

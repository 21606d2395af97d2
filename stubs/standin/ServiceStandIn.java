// A stand-in for the app's remote services: the dispatcher, the app server with its feeds, and
// the two instant-messaging gateways, all kept in memory and served on 127.0.0.1 to a JVM whose
// HTTP proxy (-Dhttp.proxyHost/-Dhttp.proxyPort) points here.
package standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class ServiceStandIn implements HttpHandler {
    public static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
    public static final String DISPATCHER_URL = "http://dispatch.example/dispatch/Dispatcher";
    public static final String APP_URL = "http://app.example/app/Server";
    public static final String MSN_URL = "http://im.example/msn";
    public static final String YAHOO_URL = "http://im.example/yahoo";

    /** Each EMS request as a Hashtable of event-type, to-addrs, subject, content, username. */
    public final Vector emails = new Vector();

    private final AppServer app = new AppServer(emails);
    private final ImGateway msn = new ImGateway("MSN");
    private final ImGateway yahoo = new ImGateway("YAHOO");
    private HttpServer server;
    private ExecutorService pool;

    public static ServiceStandIn start(int port) throws IOException {
        ServiceStandIn s = new ServiceStandIn();
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.pool = Executors.newCachedThreadPool();
        s.server.setExecutor(s.pool);
        s.server.createContext("/", s);
        s.server.start();
        return s;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        ServiceStandIn s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("Service stand-in listening on 127.0.0.1:" + s.getPort());
    }

    public void handle(HttpExchange ex) throws IOException {
        int status = 200;
        Object body = null;
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.toLowerCase();
            if (host.indexOf(':') >= 0) {
                host = host.substring(0, host.indexOf(':'));
            }
            String path = host + uri.getPath();
            if ("POST".equals(ex.getRequestMethod())) {
                Hashtable req = parse(ex.getRequestBody());
                if (path.equals("dispatch.example/dispatch/Dispatcher")) {
                    Vector rows = new Vector();
                    rows.addElement(new String[] {"app-url", APP_URL, "msn-url", MSN_URL, "yahoo-url", YAHOO_URL});
                    body = reply(val(req, "type"), 0, rows);
                } else if (path.equals("app.example/app/Server")) {
                    body = app.post(req);
                } else if (path.equals("im.example/msn")) {
                    body = msn.post(req);
                } else if (path.equals("im.example/yahoo")) {
                    body = yahoo.post(req);
                }
            } else {
                body = app.get(path, query(uri.getRawQuery()));
            }
            if (body == null) {
                status = 404;
                body = "Not found: " + path;
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = "Error: " + e;
        }
        byte[] data = body instanceof byte[] ? (byte[]) body : ((String) body).getBytes("UTF-8");
        String type = body instanceof byte[] ? "image/png" : status != 200 ? "text/plain"
                : ((String) body).startsWith("<html>") ? "text/html; charset=UTF-8" : "text/xml; charset=UTF-8";
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        out.close();
    }

    /** The request's simple fields (values "null" left out) and its receivers under "receiver". */
    static Hashtable parse(InputStream in) throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buf.write(chunk, 0, n);
        }
        Element root;
        try {
            root = dom(buf.toByteArray());
        } catch (Exception e) {
            // fields the app does not escape may hold a bare '&'
            String text = buf.toString("UTF-8")
                    .replaceAll("&(?!(amp|lt|gt|quot|apos|#[0-9]+|#x[0-9a-fA-F]+);)", "&amp;");
            root = dom(text.getBytes("UTF-8"));
        }
        Hashtable req = fields(root);
        Vector receivers = new Vector();
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && n.getNodeName().equals("receiver")) {
                receivers.addElement(fields((Element) n));
            }
        }
        req.put("receiver", receivers);
        return req;
    }

    private static Element dom(byte[] data) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder builder = f.newDocumentBuilder();
        builder.setErrorHandler(new DefaultHandler()); // throws on fatal errors without printing
        return builder.parse(new ByteArrayInputStream(data)).getDocumentElement();
    }

    private static Hashtable fields(Element e) {
        Hashtable h = new Hashtable();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && !"null".equals(n.getTextContent())) {
                h.put(n.getNodeName(), n.getTextContent());
            }
        }
        return h;
    }

    private static Hashtable query(String raw) throws Exception {
        Hashtable q = new Hashtable();
        String[] parts = raw == null ? new String[0] : raw.split("&");
        for (int i = 0; i < parts.length; i++) {
            int eq = parts[i].indexOf('=');
            if (eq > 0) {
                q.put(parts[i].substring(0, eq), URLDecoder.decode(parts[i].substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }

    /** A field's value, or "" when it is absent. */
    static String val(Hashtable h, String key) {
        Object v = h.get(key);
        return v instanceof String ? (String) v : "";
    }

    /** A reply row starting with result-code and error-code, followed by the key/value pairs. */
    static String[] result(int code, String error, String... kv) {
        String[] row = new String[kv.length + 4];
        row[0] = "result-code";
        row[1] = "" + code;
        row[2] = "error-code";
        row[3] = error;
        System.arraycopy(kv, 0, row, 4, kv.length);
        return row;
    }

    /** A whole response; each row is a String[] of key/value pairs, one message element each. */
    static String reply(String type, int code, Vector rows) {
        StringBuffer b = new StringBuffer(XML + "<response>");
        tag(b, "type", type.length() > 0 ? type : "APP");
        tag(b, "result-code", "" + code);
        tag(b, "error-code", "");
        tag(b, "message-count", "" + rows.size());
        for (int i = 0; i < rows.size(); i++) {
            b.append("<message>");
            tags(b, (String[]) rows.elementAt(i));
            b.append("</message>");
        }
        return b.append("</response>").toString();
    }

    static void tags(StringBuffer b, String[] kv) {
        for (int i = 0; i + 1 < kv.length; i += 2) {
            tag(b, kv[i], kv[i + 1]);
        }
    }

    static void tag(StringBuffer b, String key, String value) {
        b.append('<').append(key).append('>').append(esc(value)).append("</").append(key).append('>');
    }

    static String esc(String s) {
        if (s == null) {
            return "";
        }
        return s.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;");
    }
}

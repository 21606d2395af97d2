package unnamed;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import com.zaldelio.midlet.MainMIDlet;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;
import standin.ServiceStandIn;

/**
 * Test helper: the service stand-in and one headless phone per JVM (surefire forks a JVM per test
 * class), with RMS files under target/.
 */
public final class Phone {
    public static ServiceStandIn service;
    /**
     * What the MIDlet asked the phone to open (platformRequest), as the headless phone reports it.
     */
    public static final Vector requests = new Vector();

    /**
     * Starts the stand-in and, unless a phone runs already, the MIDlet on a fresh RMS folder.
     */
    public static void start(String home) throws Exception {
        // The folder is emptied and user.home points at it before the phone starts, so its file
        // record stores begin empty for every run.
        File dir = new File("target/phones/" + home).getAbsoluteFile();
        deleteAll(dir);
        dir.mkdirs();
        System.setProperty("user.home", dir.getPath());
        service = ServiceStandIn.start(0);
        // These settings send every HTTP request in this JVM, the MIDlet's and post()'s alike, to
        // the local service, so host names such as app.example never have to resolve.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + service.getPort());
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                // The first ": " ends this prefix, so the whole URL is kept even when it contains
                // ": " itself.
                if (text.startsWith("MIDlet requests that the device handle the following URL: ")) {
                    requests.addElement(text.substring(text.indexOf(": ") + 2));
                }
            }
        });
        // Loading the MIDlet through the system class loader makes its classes the ones the tests
        // reference, so statics such as MainMIDlet.getInstance() are shared with the tests.
        Headless.main(new String[] { "--usesystemclassloader", "--rms", "file", "com.zaldelio.midlet.MainMIDlet" });
    }

    /**
     * listFiles() gives null for a plain file or a missing path, so this also works on a folder
     * that does not exist yet.
     */
    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            deleteAll(children[i]);
        }
        file.delete();
    }

    /**
     * Starts the program again on the same phone: the client and the chat manager are built anew
     * from the RMS record, and the splash runs the start-up login.
     */
    public static void restart() throws Exception {
        // The old manager's poll timer is told to stop before the singleton is cleared, so it does
        // not keep polling next to the one the new manager starts.
        java.lang.reflect.Field chat = ChatManager.class.getDeclaredField("instance");
        chat.setAccessible(true);
        if (chat.get(null) != null) {
            ((ChatManager) chat.get(null)).pollTimer.stopped = true;
        }
        chat.set(null, null);
        java.lang.reflect.Field client = ZaldeLioClient.class.getDeclaredField("instance");
        client.setAccessible(true);
        // With the instance cleared, the next getInstance() builds the client anew.
        client.set(null, null);
        MainMIDlet.getInstance().showSplash();
    }

    /**
     * Signs up an account on the stand-in directly and returns its reply.
     */
    public static String signUp(String email, String password) throws Exception {
        return post("http://app.example/app/Server", "<command>CRG</command><type>APP</type><username>" + email
                + "</username><password>" + password + "</password><nickname>" + email.substring(0, email.indexOf('@'))
                + "</nickname>");
    }

    /**
     * Signs up through the program's sign-up form and waits for the main menu.
     */
    public static MenuScreen signUpOnPhone(String email, String password) throws Exception {
        LoginForm form = (LoginForm) waitFor(LoginForm.class);
        form.signupUsernameField.setString(email);
        form.signupPasswordField.setString(password);
        command(form, Commands.cmdSignUp);
        return (MenuScreen) waitFor(MenuScreen.class);
    }

    /**
     * Polls every 50 ms for up to 15 s; the failure names the screen shown and its texts.
     */
    public static void until(String what, java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not within 15 s: " + what + "; showing " + current() + " " + texts(current()));
            }
            Thread.sleep(50);
        }
    }

    /**
     * Sends a command to an IM gateway of the stand-in as another IM user would.
     */
    public static String im(String network, String command, String fields) throws Exception {
        return post("http://im.example/" + network.toLowerCase(), "<command>" + command + "</command><type>" + network
                + "</type>" + fields);
    }

    public static Displayable current() {
        MainMIDlet midlet = MainMIDlet.getInstance();
        return midlet == null ? null : midlet.display.getCurrent();
    }

    /**
     * Waits until the shown screen is of the given class (and, for a canvas, painted once).
     */
    public static Displayable waitFor(Class type) throws InterruptedException {
        return waitFor(type, null);
    }

    /**
     * A match needs the right class and, when text is given, that text somewhere in texts(d); the
     * extra 50 ms lets a canvas paint once before the caller uses it.
     */
    public static Displayable waitFor(Class type, String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            Displayable d = current();
            if (type.isInstance(d) && (text == null || texts(d).indexOf(text) >= 0)) {
                Thread.sleep(50);
                return d;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getName() + (text == null ? "" : " showing \"" + text + "\"")
                + " within 15 s; showing " + current() + " " + texts(current()));
    }

    /**
     * The texts (labels and text) of a toolkit screen: title and footer items first, then the body.
     */
    public static String texts(Displayable d) {
        // A screen outside the toolkit gives only its title; null gives "".
        StringBuffer out = new StringBuffer();
        if (d instanceof ScreenState) {
            ScreenState s = (ScreenState) d;
            append(out, s.contentItem);
            if (s instanceof PagedScreen) {
                append(out, ((PagedScreen) s).footerItem);
            }
            if (s.popupMenu != null) {
                BaseField[] items = s.popupMenu.getItems();
                for (int i = 0; i < items.length; i++) {
                    append(out, items[i]);
                }
            }
        } else if (d != null) {
            out.append(d.getTitle());
        }
        return out.toString();
    }

    private static void append(StringBuffer out, BaseField item) {
        if (item != null) {
            // Each item becomes its label, then the text of a scrolling text item, then a newline.
            out.append(item.label == null ? "" : item.label + " ");
            out.append(item instanceof ScrollingTextItem ? ((ScrollingTextItem) item).text : "").append('\n');
        }
    }

    /**
     * Runs a command as the phone does: a toolkit screen hands it to its registered listener, a
     * form or alert listener gets it directly.
     */
    public static void command(Object target, Command c) {
        if (target instanceof ScreenState) {
            ((ScreenState) target).dispatchCommand(c);
        } else {
            ((CommandListener) target).commandAction(c, current());
        }
    }

    public static void key(int gameAction) {
        // Fails with a ClassCastException when the shown screen is not a toolkit screen.
        ScreenState canvas = (ScreenState) current();
        canvas.keyPressed(canvas.getKeyCode(gameAction));
    }

    /**
     * Posts a request to the stand-in through the same proxy setting and returns the reply.
     */
    public static String post(String url, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        // The body is wrapped in a UTF-8 XML declaration and a request element; setDoOutput makes
        // this a POST.
        out.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><request>" + body + "</request>").getBytes("UTF-8"));
        out.close();
        return new String(readAll(c), "UTF-8");
    }

    public static String get(String url) throws Exception {
        return new String(readAll((HttpURLConnection) new URL(url).openConnection()), "UTF-8");
    }

    private static byte[] readAll(HttpURLConnection c) throws Exception {
        java.io.InputStream in = c.getInputStream();
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            bytes.write(buf, 0, n);
        }
        return bytes.toByteArray();
    }

    /**
     * The value of the first element of that name in an XML reply.
     */
    public static String value(String xml, String name) {
        // Reads the first element of that name only, up to its own closing tag; for example,
        // value("<a><b>7</b></a>", "b") gives "7". Null when the tag is absent.
        int start = xml.indexOf("<" + name + ">");
        return start < 0 ? null : xml.substring(start + name.length() + 2, xml.indexOf("</" + name + ">", start));
    }

    public static Vector values(String xml, String name) {
        Vector out = new Vector();
        int start = 0;
        while ((start = xml.indexOf("<" + name + ">", start)) >= 0) {
            // Moving past the opening tag lets the next search start after this match.
            start += name.length() + 2;
            out.addElement(xml.substring(start, xml.indexOf("</" + name + ">", start)));
        }
        return out;
    }
}

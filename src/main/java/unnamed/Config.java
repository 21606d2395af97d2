package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Settings: the server URLs come from the dispatcher (SVR) and the app server (SYN); the rest is
 * fixed here.
 */
public final class Config {
    /**
     * These stay null until the replies set them.
     */
    public static String appUrl;
    public static String msnUrl;
    public static String yahooUrl;
    /**
     * Per-user templates from SYN; %S is the user id (updateUrl: user id, then session id).
     */
    public static String homeUrl;
    public static String homeRssUrl;
    public static String inboxRssUrl;
    public static String updateUrl;

    public static String userAgent = "Zaldelio/0.9.0 MIDP-2.0";
    public static int pageSize = 10;
    public static int minPollDelay = 2000;
    public static int maxPollDelay = 30000;
    /**
     * SMS port of a receiving application; null sends to the phone's inbox.
     */
    public static String smsPort = null;
    /**
     * Link sent for a shared item; %S is the share id.
     */
    public static String linkTemplate = "http://dispatch.example/share?id=%S";

    public static Image headerSubtitle;
    /**
     * Loaded when the class initialises; a missing or unreadable image leaves null, so drawing
     * code must allow for null icons.
     */
    public static Image prevArrowIcon = loadImage("/prev.png");
    public static Image nextArrowIcon = loadImage("/next.png");

    private static Image loadImage(String name) {
        try {
            return Image.createImage(name);
        } catch (Exception e) {
            return null;
        }
    }
}

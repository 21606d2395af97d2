/*
 * Holds the shared command objects that screens add to their menus. Listeners compare these
 * objects by reference, e.g. FriendListScreen tests c == Commands.cmdBack. Each command is created
 * once when the class loads. The type argument tells the device how to place it, and the last
 * argument is its priority, where a lower number ranks higher among commands of the same type.
 */
package unnamed;

import javax.microedition.lcdui.Command;

/**
 * <b>Class name :</b> Commands
 * <p>
 * <b>Description :</b> A class for centralize ZaldeLio commands/actions.
 */
public final class Commands {

    // ----------------------------------------------------------------------------------------------------
    // public command list
    // ----------------------------------------------------------------------------------------------------
    public static final Command cmdYes = new Command("Yes", Command.OK, 1);
    /**
     * No and Exit use the BACK type like Back, so a device places them where it puts back actions.
     */
    public static final Command cmdNo = new Command("No", Command.BACK, 1);
    public static final Command cmdExit = new Command("Exit", Command.BACK, 1);

    /**
     * cmdBack and cmdCancel both send FriendListScreen back to the menu screen.
     */
    public static final Command cmdBack = new Command("Back", Command.BACK, 1);//Back
    public static final Command cmdOk = new Command("OK", Command.OK, 1); //OK
    public static final Command cmdCancel = new Command("Cancel", Command.CANCEL, 1);//Cancel
    /**
     * Chat is typed BACK rather than ITEM, so it is placed with back actions; FriendListScreen
     * opens the focused friend's chat when it is chosen.
     */
    public static final Command cmdChat = new Command("Chat", Command.BACK, 1);//Chat
    public static final Command cmdSettings = new Command("Settings", Command.ITEM, 1);//Setting

    // ----------------------------------------------------------------------------------------------------
    // login functions
    // ----------------------------------------------------------------------------------------------------
    public static final Command cmdLogin = new Command("Login", Command.BACK, 1);//Login
    /**
     * Login and Sign up are both BACK commands with priority 1, so the device alone decides their
     * order.
     */
    public static final Command cmdSignUp = new Command("Sign up", Command.BACK, 1);//Sign up

    /**
     * The two Goto commands are OK-typed, so they sit apart from the BACK-typed Login and Sign up.
     */
    public static final Command cmdGotoSignUp = new Command("Goto Sign up", Command.OK, 1);
    public static final Command cmdGotoLogin = new Command("Goto Login", Command.OK, 1);

    // ----------------------------------------------------------------------------------------------------
    // Menu feeds News
    // ----------------------------------------------------------------------------------------------------
    public static final Command cmdOpen = new Command("Open", Command.OK, 3);//Open
    /**
     * Update a text has priority 1 and Update files has priority 2, so a device lists them in that
     * order, ahead of Open with priority 3.
     */
    public static final Command cmdUpdateText = new Command("Update a text", Command.OK, 1);//Update a text
    public static final Command cmdUpdateFiles = new Command("Update files", Command.OK, 2);//Update files
    public static final Command cmdIZaldelio = new Command("iZaldelio", Command.OK, 1);//iZaldelio

    /**
     * The three share commands have equal priority, 0x05, so their relative order is left to the
     * device.
     */
    public static final Command cmdShareIZaldelio = new Command("Share iZaldelio", Command.ITEM, 0x05);//Share iZaldelio
    public static final Command cmdShareSms = new Command("Share with SMS", Command.ITEM, 0x05);
    public static final Command cmdShareEmail = new Command("Share with Email", Command.ITEM, 0x05);

    /**
     * The three confirm commands all read "OK" but differ in priority; listeners tell them apart
     * only by reference, never by label.
     */
    public static final Command cmdConfirmSms = new Command("OK", Command.ITEM, 0x0F);//OK
    public static final Command cmdConfirmEmail = new Command("OK", Command.ITEM, 0x10);//OK
    public static final Command cmdConfirmIm = new Command("OK", Command.ITEM, 0x11);//OK

    // ----------------------------------------------------------------------------------------------------
    // paging commands
    // ----------------------------------------------------------------------------------------------------
    public static final Command cmdNext = new Command("Next", Command.ITEM, 1);//Next
    /**
     * cmdNext and cmdNextPage, like cmdPrevious and cmdPreviousPage, match in label, type and
     * priority; only the object a listener compares against tells them apart.
     */
    public static final Command cmdPrevious = new Command("Previous", Command.ITEM, 2);//Previous
    /**
     * Go To has priority 6, so it ranks after Next (1) and Previous (2).
     */
    public static final Command cmdGoTo = new Command("Go To", Command.ITEM, 6);//Go To
    public static final Command cmdNextPage = new Command("Next", Command.ITEM, 1);//Next
    public static final Command cmdPreviousPage = new Command("Previous", Command.ITEM, 2);//Previous
    /**
     * Download has priority 0x05, so it ranks after the navigation commands above.
     */
    public static final Command cmdDownload = new Command("Download", Command.ITEM, 0x05);//Download
    /**
     * View comments has priority 0x07 and Add Comment 0x08, so a device lists them in that order.
     */
    public static final Command cmdViewComments = new Command("View comments", Command.ITEM, 0x07);//View comments
    public static final Command cmdAddComment = new Command("Add Comment", Command.ITEM, 0x08);//Add Comment

    // ----------------------------------------------------------------------------------------------------
    // user management commands
    // ----------------------------------------------------------------------------------------------------
    public static final Command cmdConfirmGoTo = new Command("Go to", Command.OK, 1);
    /**
     * Remove is OK-typed like Go to, and both have priority 1.
     */
    public static final Command cmdRemove = new Command("Remove", Command.OK, 1);

    /**
     * Refresh has priority 0x0A, the same as the invite, feedback, about and help commands.
     */
    public static final Command cmdRefresh = new Command("Refresh", Command.ITEM, 0x0A);//Refresh

    // ----------------------------------------------------------------------------------------------------
    // iChat module commands
    // ----------------------------------------------------------------------------------------------------
    public static final Command cmdLogoutMsn = new Command("Logout MSN", Command.ITEM, 0x17);//Logout MSN
    /**
     * Both logout commands have priority 0x17. FriendListScreen starts a ServiceSendThread for the
     * matching network on each.
     */
    public static final Command cmdLogoutYahoo = new Command("Logout YAHOO", Command.ITEM, 0x17);//Logout YAHOO

    // ----------------------------------------------------------------------------------------------------
    // Menu commands
    // ----------------------------------------------------------------------------------------------------
    static {
        new Command("Inbox message", Command.ITEM, 0x1B);//Inbox message
    }
    
    /**
     * Invite friends, Feedback, About and Help all have priority 0x0A, so the device orders them
     * itself.
     */
    public static final Command cmdInviteFriends = new Command("Invite friends", Command.ITEM, 0x0A);//Invite friends
    public static final Command cmdFeedback = new Command("Feedback", Command.ITEM, 0x0A);//Feedback
    public static final Command cmdAbout = new Command("About", Command.ITEM, 0x0A);//About
    public static final Command cmdHelp = new Command("Help", Command.ITEM, 0x0A);//Help

    /**
     * The two send commands are OK-typed with priority 1, so a device places them among the
     * confirming actions.
     */
    public static final Command cmdSendInvitation = new Command("Send invitation", Command.OK, 1);//Send invitation
    public static final Command cmdSendFeedback = new Command("Send feedback", Command.OK, 1);//Send feedback
}

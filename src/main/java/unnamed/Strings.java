/*
 * Holds the user-visible text as public static fields that screens read directly. These include
 * the splash title and wait message shown at start-up, the login wait message, and the messages
 * screen header and empty-list text. Because the fields are not final, any of them can be
 * reassigned at run time. A screen reads whatever value the field holds when it builds its
 * content.
 */
package unnamed;

/**
 * String resources in application.
 */
public final class Strings {
  /**
   * Screen titles; zaldelioTitle heads the start-up progress screen and messagesTitle is set as
   * the header of the received messages screen.
   */
  public static String welcomeTitle = "Welcome";
  public static String zaldelioTitle = "Zaldelio";
  public static String imobicueTitle = "iZaldelio";
  public static String zaldelioChatTitle = "Zaldelio chat";
  public static String updateTitle = "Update";
  public static String zaldelioSettingsTitle = "Zaldelio settings";
  public static String messagesTitle = "Messages";
  
  /**
   * Status and wait texts shown while an operation is in progress or after it ends; the progress
   * screen shows loginWaitText just before the login call.
   */
  public static String initErrorText = "Init App error";
  public static String emailLabel = "Email";
  public static String passwordLabel = "Password";
  public static String loginWaitText = "Login Zaldelio, please wait";
  public static String signupWaitText = "Sign up, please wait";
  public static String updatingWaitText = "Updating, please wait";
  public static String updateSuccessText = "Update Successfully";
  public static String gettingImobicueText = "Getting iZaldelio, please wait";
  public static String addingCommentText = "Adding comment, please wait";
  public static String gettingCommentText = "Getting comment, please wait";
  public static String sharingImobicueText = "Shareing iZaldelio, please wait";
  public static String gettingMsgText = "Getting Msg, please wait";
  public static String sendingEmailText = "Sending Email, please wait";
  /**
   * Shown by showSplash on the progress screen before the login thread starts, so it is the first
   * message the user reads.
   */
  public static String initingAppText = "Initing App, please wait";
  
  /**
   * Prompt texts asking the user for a phone number, an email address or feedback.
   */
  public static String phoneNumberPrompt = "Please input phone number";
  public static String emailPrompt = "Please input Email";
  public static String feedbackPrompt = "Please input your feedback";
  
  /**
   * Empty-state texts; noMessageText is the single item the received messages screen shows when
   * its message list is empty.
   */
  public static String noMessageText = "You have no message";
  public static String noNewMessageText = "You have no new message";
  public static String noUpdateText = "You have no update";
  public static String noCommentText = "No comment";
  
  /**
   * Long paragraphs meant for one text item each; the note names a site the user is asked to visit
   * by hand.
   */
  public static String wapUpdateText = "The updating can be done by going to the WAP site directly from your phone browser. By clicking on the following button, you'll be led there automatically.";
  public static String wapUpdateNoteText = "Note: some phone requires to close any running application before it can activate your phone browser. If so, please close Zaldelio, open your phone browser and visit wap.photoshare.example to update.";
  /**
   * Contains two %S markers that appear literally unless the code showing it replaces them.
   */
  public static String updateNotifyFormat = "%S sent you a update on Zaldelio, check from %S";
  
  /**
   * Frequently asked questions, one field per numbered question. Each string begins with its
   * number and question, and a newline separates the question from its answer, so a text item that
   * honours line breaks shows them on separate lines.
   */
  public static String faqWhatIsZaldelio = "1 What is Zaldelio ?\n Zaldelio is a mobile content sharing community for its members to keep abreast of their friends' life on the go. Through a microblog of yourself, you can update, distribute and manage any content, such as photos, videos, text and music to be viewed and enjoyed on any mobile devices.\nZaldelio provides for you a multiple access to enjoy a fast mobile contents exchange with your friends: The website, a more convenient place to enjoy when you a PC handy; The mobile website, especially designed for any mobile browser; The client application for you to free download and use on your own mobile.";
  public static String faqCost = "2 Does Zaldelio cost anything?\nZaldelio is an absolutely free service. However, when using Zaldelio on your phone with Internet access, it will be charged by your local mobile service provider. Please check with your local mobile operator for a cell phone unlimited data plan.";
  public static String faqMobileUpdates = "3 What are mobile updates? \nMobile updates could be anything from your mobile phone, such as photos and videos that you just captured, a text that you just wrote and so on. Whenever you see or think about something interesting, why not let your friends know about it. Just post them. All updates for public viewing would pop up into your friends' eyes in the first place when they are up on Zaldelio. Updates can be made through either the mobile Zaldelio website or sending to your unique Zaldelio updating email address.";
  public static String faqFriends = "4 What are Zaldelio friends? \nAs a Zaldelio user, you can freely trace other people for your interest, and can be as well traced by others as your tracers. Tracing others lets you enjoy all their updates for public viewing, and furthermore let you check who she is after. As long as 2 people trace each other, they become friends who can leave messages for a direct connection.";
  public static String faqSharing = "5 Can I share interesting updates to others? \nAny updates you like are sharable. To do so, our client application is provided for you with the best sharing experience on your mobile phone. You can share any updates through short messages, instant messages and emails. The client is free for use and download.";
  /**
   * The last question lists contact details on their own lines, each preceded by a newline and a
   * space.
   */
  public static String faqContact = "6 How to contact us? \nThanks for your interest in Zaldelio community. Please contact us directly by following methods if you have any request: \n Email: contact@photoshare.example \n MSN: im@photoshare.example";
  
  /**
   * About texts; only aboutText embeds a newline, between its heading and body, while the other
   * four are single paragraphs.
   */
  public static String aboutText = "About photoshare.example \nphotoshare.example is a unique and free mobile sharing community that helps you build a great new circle of friends with your moblie phone!";
  public static String aboutWirelessText = "Taking full advantage of the latest wireless communication technology, Zaldelio provides users with a feature-rich sharing experience that is totally hassle free!";
  public static String aboutRegisterText = "From the moment you register with Zaldelio you can start sharing your mobile contents using short messages, instant messages and personal emails with all you friends... and its all FREE!";
  public static String aboutChatText = "What's more, Zaldelio lets you share anything of any format in any size while you are chatting with your friends... and you can do all of this whilst on the go!";
  public static String aboutFriendsText = "As a Zaldelio user, your friends are always connected to your mobile existence, no matter where you are in the world. And you still have access to tons of mobile content of your Zaldelio friends.";
}

package unnamed;

/**
 * Thread that closes one chat account, or all connected ones.
 */
public final class ServiceSendThread extends Thread {

  public ChatManager chatManager;
  public String network;
  public boolean sendLogout;

  public ServiceSendThread(ChatManager chatManager, String network, boolean sendLogout) {
    this.chatManager = chatManager;
    this.network = network;
    this.sendLogout = sendLogout;
  }
  /**
   * A null network closes every connected account; otherwise only the named one is closed.
   */
  public final void run() {
    // for a single service, or all services?
    if (network == null) {
      // shut everything down
      UserProfile profile = ZaldeLioClient.getInstance().profile;
      if (profile.msnConnected) {
        chatManager.closeAccount("MSN", this.sendLogout);
      }
      if (profile.yahooConnected) {
        chatManager.closeAccount("YAHOO", this.sendLogout);
      }
    } else {
      // just the one service
      chatManager.closeAccount(network, this.sendLogout);
    }
  }
}

package unnamed;

/**
 * Thread that closes one chat account, or all connected ones.
 */
public final class ServiceSendThread extends Thread {

  public ChatManager service;
  public String serviceName;
  public boolean notifyOnly;

  public ServiceSendThread(ChatManager service, String serviceName, boolean notifyOnly) {
    this.service = service;
    this.serviceName = serviceName;
    this.notifyOnly = notifyOnly;
  }
  /**
   * A null service name closes every connected account; otherwise only the named one is closed.
   */
  public final void run() {
    // for a single service, or all services?
    if (serviceName == null) {
      // shut everything down
      UserProfile profile = ZaldeLioClient.getInstance().profile;
      if (profile.msnConnected) {
        service.closeAccount("MSN", this.notifyOnly);
      }
      if (profile.yahooConnected) {
        service.closeAccount("YAHOO", this.notifyOnly);
      }
    } else {
      // just the one service
      service.closeAccount(serviceName, this.notifyOnly);
    }
  }
}

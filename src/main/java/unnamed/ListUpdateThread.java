package unnamed;

import java.util.Vector;

/**
 * Background thread that loads list images.
 */
public final class ListUpdateThread extends Thread {

  /**
   * Either a single URL with one listener or two parallel lists is given; run turns the single
   * form into lists.
   */
  public ZaldeLioClient client;
  public String url;
  public Vector urls;
  public ImageListener listener;
  public Vector listeners;

  public ListUpdateThread(ZaldeLioClient client, String url, ImageListener listener) {
    this.client = client;
    this.url = url;
    this.listener = listener;
  }

  public ListUpdateThread(ZaldeLioClient client, Vector urls, Vector listeners) {
    this.client = client;
    this.urls = urls;
    this.listeners = listeners;
  }

  public final void run() {
    // a single URL is turned into one-element lists
    if (url != null) {
      urls = new Vector();
      urls.addElement(url);
      listeners = new Vector();
      listeners.addElement(listener);
    }
    // The lists are matched by position: the image for urls element i goes to listeners element
    // i.
    client.loadImages(urls, listeners);
  }
}

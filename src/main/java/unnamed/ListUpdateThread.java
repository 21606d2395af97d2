package unnamed;

import java.util.Vector;

/**
 * Background thread that loads list images.
 */
public final class ListUpdateThread extends Thread {

  /**
   * Either a single key with one listener or two parallel lists is given; run turns the single
   * form into lists.
   */
  public ZaldeLioClient session;
  public String key;
  public Vector keyList;
  public ImageListener item;
  public Vector valueList;

  public ListUpdateThread(ZaldeLioClient session, String key, ImageListener item) {
    this.session = session;
    this.key = key;
    this.item = item;
  }

  public ListUpdateThread(ZaldeLioClient session, Vector keyList, Vector valueList) {
    this.session = session;
    this.keyList = keyList;
    this.valueList = valueList;
  }

  public final void run() {
    // a single key is turned into one-element lists
    if (key != null) {
      keyList = new Vector();
      keyList.addElement(key);
      valueList = new Vector();
      valueList.addElement(item);
    }
    // The lists are matched by position: the image for keyList element i goes to valueList element
    // i.
    session.loadImages(keyList, valueList);
  }
}

package unnamed;

/**
 * A text item carrying the action id of its row.
 */
public final class CountItem extends ScrollingTextItem {
  public int action = 0;

  /**
   * The action id starts at zero and is not shown by this class itself.
   */
  public CountItem(String label, String text, int kind, Attributes attr) {
    super(label, text, kind, attr);
  }
}

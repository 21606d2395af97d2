package unnamed;

/**
 * A text item carrying a count.
 */
public final class CountItem extends ScrollingTextItem {
  /**
   * Changeable count value.
   */
  public int count = 0;

  /**
   * The count starts at zero and is not shown by this class itself.
   */
  public CountItem(String label, String text, int align, Attributes attr) {
    super(label, text, align, attr);
  }
}

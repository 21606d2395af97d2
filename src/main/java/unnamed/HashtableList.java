package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * <b>Class name :</b> HashtableList
 * <p>
 * <b>Description :</b> A generic data holder.
 * 
 * <p>
 * Example:
 * <pre class="code">
 * {@code 
 * HashtableList sampleObjects = new HashtableList();
 * Hashtable sampleObject = new Hashtable();
 * sampleObject.put("id", "1");
 * sampleObject.put("title", "sample title");
 * sampleObjects.addItem(sampleObject);
 * }
 * </pre>
 */
public final class HashtableList {

    /**
     * Kept equal to items.size() by addItem. Adding directly to items leaves count stale.
     */
    public int count;
    public int itemCount;
    public Vector items = new Vector();

    public final void addItem(Hashtable item) {
        items.addElement(item);
        count = items.size();
    }

}

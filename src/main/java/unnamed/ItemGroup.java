/*
 * Collects Hashtable entries in the order they are added, with a type, an error code, a message
 * count and a result code that starts at -1.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class ItemGroup {
    public String type;
    public String errorCode;
    public int resultCode = -1;
    public int messageCount = 0;
    public Vector entries = new Vector();

    public final void addEntry(Hashtable entry) {
        this.entries.addElement(entry);
    }
}

/*
 * Plain holder for a count, a title and a timestamp.
 */
package unnamed;

public final class Record {

    public int count;
    public String title;
    public long timestamp;
}

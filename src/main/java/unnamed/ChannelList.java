package unnamed;

import java.util.Vector;

/**
 * An ordered list of programs, one per channel. Callers lock on the list while they scan it.
 */
public class ChannelList {
    private final int id;

    /** The programs, in channel order; changed only while holding this list's lock */
    final Vector programs = new Vector();

    /** True once items have been delivered */
    boolean loaded;

    public ChannelList(int id) {
        this.id = id;
    }

    public final int getId() {
        return id;
    }

    public final synchronized int size() {
        return programs.size();
    }

    public final synchronized Program get(int index) {
        return (Program) programs.elementAt(index);
    }

    public final synchronized boolean isLoaded() {
        return loaded;
    }

    /**
     * Asks for the data of the items from..to (exclusive) of the given kind (the guide asks
     * for kinds 2 and 4 of the page in view). The server's channels reply carries every entry
     * with its program and clips, so the list already holds all there is: nothing is fetched.
     */
    public final void request(int from, int to, int offset, int count, int kind, int flags) {
    }
}

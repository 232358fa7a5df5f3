package unnamed;

/**
 * One item of a channel list: what a channel offers. The fields are filled by whoever reads the
 * channel line-up.
 */
public class Program {
    /** The program identifier */
    public int id;

    /** The title shown for this program */
    public String title;

    /** True if the program has to be bought before it can be watched */
    public boolean premium;

    /** The address of the program's media, as the server names it; null when it has none */
    public String url;

    public final int getId() {
        return id;
    }

    public final String getTitle() {
        return title;
    }

    public final boolean isPremium() {
        return premium;
    }

    /**
     * A plain program is not a broadcast; Broadcast answers true.
     */
    public boolean isBroadcast() {
        return false;
    }
}

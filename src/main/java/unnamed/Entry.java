package unnamed;

/**
 * One channel of the line-up, as delivered in an ItemHolder and added to a ViewSession.
 */
public class Entry {
    /** The channel identifier */
    public int id;

    /** The friendly name of the channel */
    public String name;

    /** The display number of the channel */
    public int number;

    /** The name of the slot this channel fills (e.g. "default_channel"), or null */
    public String slot;

    /** The channel's item in the session's channel list */
    public Program program;

    /** The purchase code of the channel, or null when it cannot be bought */
    public String purchaseCode;

    /** The purchase description of the channel, or null */
    public String description;
}

package unnamed;

import java.util.Vector;

/**
 * The scheduled zones of one channel or program.
 */
public class ChannelZones {
    /** The zones still on offer */
    public Vector zones = new Vector();
}

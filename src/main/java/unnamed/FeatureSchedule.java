package unnamed;

import java.util.Hashtable;

/**
 * The schedule of feature banners and interaction zones. Both tables map an Integer id to the
 * ChannelZones of that id; id 0 holds what applies to every channel.
 */
public class FeatureSchedule {
    public Hashtable channelFeatures = new Hashtable();
    public Hashtable channelZones = new Hashtable();

    private final Backend backend;
    private int channelId;

    public FeatureSchedule(Backend backend) {
        this.backend = backend;
    }

    /**
     * Brings the entries of the table for this channel up to the given time. Loading the
     * schedule through the backend belongs to the zones work; the tables hold nothing yet.
     */
    public final void update(int overlay, long time, Hashtable table, int channelId) {
    }

    /**
     * Returns the banner due at the given time, or null when none is known.
     */
    public final FeatureBanner getBanner(long time) {
        return null;
    }

    /**
     * Returns the first entry still on offer for the channel in the table, or null.
     */
    public final Object find(Hashtable table, int channelId, int kind, int overlay, long time, boolean active) {
        ChannelZones zones = (ChannelZones) table.get(new Integer(channelId));
        if (zones == null || zones.zones.isEmpty()) {
            return null;
        }
        return zones.zones.firstElement();
    }

    /**
     * Records the channel now being watched.
     */
    public final void setChannel(int channelId) {
        this.channelId = channelId;
    }
}

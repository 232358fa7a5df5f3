package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The schedule of feature banners and interaction zones, from the server channel by channel.
 * Both tables map an Integer channel (program) id to the ChannelZones of that id: its banners in
 * channelFeatures, its timed zones in channelZones; id 0 holds the banners of the whole guide.
 * Times are in milliseconds since 1970; an entry without an end lasts all day.
 */
public class FeatureSchedule {
    public Hashtable channelFeatures = new Hashtable();
    public Hashtable channelZones = new Hashtable();

    private final Backend backend;
    private int channelId;

    /** The Integer ids whose schedule was asked for */
    private final Vector requested = new Vector();

    public FeatureSchedule(Backend backend) {
        this.backend = backend;
    }

    /**
     * Asks the server for the channel's schedule the first time, and drops the entries of the
     * table for this channel that ended by the given time.
     */
    public final void update(int overlay, long time, Hashtable table, int channelId) {
        Integer key = new Integer(channelId);
        if (!requested.contains(key)) {
            requested.addElement(key);
            backend.requestSchedule(channelId, this);
        }
        ChannelZones entries = (ChannelZones) table.get(key);
        for (int i = entries == null ? -1 : entries.zones.size() - 1; i >= 0; i--) {
            long end = end(entries.zones.elementAt(i));
            if (end != 0 && end <= time) {
                entries.zones.removeElementAt(i);
            }
        }
    }

    /**
     * The server's schedule of the channel (null when it could not be had: the next update asks
     * again).
     */
    final void onSchedule(int channelId, ChannelZones schedule) {
        Integer key = new Integer(channelId);
        if (schedule == null) {
            requested.removeElement(key);
            return;
        }
        ChannelZones banners = new ChannelZones();
        ChannelZones zones = new ChannelZones();
        for (int i = 0; i < schedule.zones.size(); i++) {
            Object entry = schedule.zones.elementAt(i);
            (entry instanceof FeatureBanner ? banners : zones).zones.addElement(entry);
        }
        channelFeatures.put(key, banners);
        channelZones.put(key, zones);
    }

    /**
     * Returns the banner due at the given time, the watched channel's before the guide's, or
     * null when none is.
     */
    public final FeatureBanner getBanner(long time) {
        FeatureBanner banner = (FeatureBanner) find(channelFeatures, channelId, 1, 0, time, true);
        return banner != null ? banner : (FeatureBanner) find(channelFeatures, 0, 1, 0, time, true);
    }

    /**
     * Returns the channel's first entry in the table (a zone for this overlay) that is on at the
     * given time, or any time when not active; null when there is none.
     */
    public final Object find(Hashtable table, int channelId, int kind, int overlay, long time, boolean active) {
        ChannelZones entries = (ChannelZones) table.get(new Integer(channelId));
        for (int i = 0; entries != null && i < entries.zones.size(); i++) {
            Object entry = entries.zones.elementAt(i);
            long start = entry instanceof ZoneSet ? ((ZoneSet) entry).start : ((FeatureBanner) entry).start;
            long end = end(entry);
            if ((!(entry instanceof ZoneSet) || ((ZoneSet) entry).overlay == overlay)
                    && (!active || start <= time && (end == 0 || time < end))) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Records the channel now being watched.
     */
    public final void setChannel(int channelId) {
        this.channelId = channelId;
    }

    private static long end(Object entry) {
        return entry instanceof ZoneSet ? ((ZoneSet) entry).end : ((FeatureBanner) entry).end;
    }
}

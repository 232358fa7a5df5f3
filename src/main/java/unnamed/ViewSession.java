package unnamed;

import java.util.Vector;

/**
 * The channel line-up of one viewing session. Entries arrive through addItems; the listeners hear
 * about them through onSessionEvent.
 */
public class ViewSession {
    /** Event type: the session's own channel list has been loaded */
    static final int EVENT_LOADED = 1;

    /** Every option string passed to configure, in order; later calls add to earlier ones */
    private static final Vector options = new Vector();

    private final Cancellable service;
    private final String kind;
    private final ChannelList channels = new ChannelList(0);
    private final Vector entries = new Vector();
    private final Vector listeners = new Vector();
    private String rfiType;
    private String rfiCode;

    public ViewSession(Cancellable service, String kind) {
        this.service = service;
        this.kind = kind;
    }

    /**
     * Adds session options. Null options are ignored.
     */
    public static void configure(String option) {
        if (option != null && !options.contains(option)) {
            options.addElement(option);
        }
    }

    /**
     * Guide identifiers are program identifiers.
     */
    public static int getProgramId(int guideId) {
        return guideId;
    }

    public final void addListener(GuideApp listener) {
        if (!listeners.contains(listener)) {
            listeners.addElement(listener);
        }
    }

    public final void removeListener(GuideApp listener) {
        listeners.removeElement(listener);
    }

    /**
     * Appends the entries to the channel list, marks it loaded and tells the listeners (event type
     * 1 with the channel list as subject).
     */
    public final void addItems(Entry[] items) {
        synchronized (channels) {
            if (items != null) {
                for (int i = 0; i < items.length; i++) {
                    entries.addElement(items[i]);
                    channels.programs.addElement(items[i].program);
                }
            }
            channels.loaded = true;
        }
        GuideApp[] targets;
        synchronized (listeners) {
            targets = new GuideApp[listeners.size()];
            listeners.copyInto(targets);
        }
        for (int i = 0; i < targets.length; i++) {
            targets[i].onSessionEvent(this, EVENT_LOADED, 0, channels);
        }
    }

    /**
     * Returns the position of the channel that fills the named slot.
     *
     * @throws IllegalArgumentException when no channel fills it
     */
    public final ChannelSlot getSlot(String name) {
        int index = indexOfSlot(name);
        if (index < 0) {
            throw new IllegalArgumentException(name);
        }
        return new ChannelSlot(channels, index);
    }

    public final boolean hasSlot(String name) {
        return indexOfSlot(name) >= 0;
    }

    /**
     * Returns the position of the channel with this id. A missing channel gives null, or an
     * IllegalArgumentException when throwIfMissing is set.
     */
    public final ChannelSlot findChannel(int channelId, boolean nullIfMissing, boolean throwIfMissing) {
        synchronized (channels) {
            for (int i = 0; i < entries.size(); i++) {
                if (((Entry) entries.elementAt(i)).id == channelId) {
                    return new ChannelSlot(channels, i);
                }
            }
        }
        if (throwIfMissing) {
            throw new IllegalArgumentException(String.valueOf(channelId));
        }
        return null;
    }

    public final ChannelList getChannelList() {
        return channels;
    }

    /**
     * Records a request for information (RFI) of the given type about a channel. Sending it
     * through the service belongs to the guide work.
     */
    public final void requestRfi(String type, String channelCode) {
        rfiType = type;
        rfiCode = channelCode;
    }

    /**
     * Forgets the pending RFI.
     */
    public final void reset() {
        rfiType = null;
        rfiCode = null;
    }

    /**
     * Returns the purchase code of the channel showing this program, or null.
     */
    public final String getPurchaseCode(Program program) {
        Entry entry = entryOf(program);
        return entry == null ? null : entry.purchaseCode;
    }

    /**
     * Returns the id of the channel with this purchase code, or -1 when there is none.
     */
    public final int getChannelIdForCode(String code) {
        synchronized (channels) {
            for (int i = 0; i < entries.size(); i++) {
                Entry entry = (Entry) entries.elementAt(i);
                if (code != null && code.equals(entry.purchaseCode)) {
                    return entry.id;
                }
            }
        }
        return -1;
    }

    /**
     * Returns the purchase description of the channel showing this program, or null.
     */
    public final String getDescription(Program program) {
        Entry entry = entryOf(program);
        return entry == null ? null : entry.description;
    }

    private int indexOfSlot(String name) {
        synchronized (channels) {
            for (int i = 0; i < entries.size(); i++) {
                if (name.equals(((Entry) entries.elementAt(i)).slot)) {
                    return i;
                }
            }
        }
        return -1;
    }

    Entry entryOf(Program program) {
        synchronized (channels) {
            for (int i = 0; i < entries.size(); i++) {
                Entry entry = (Entry) entries.elementAt(i);
                if (entry.program == program) {
                    return entry;
                }
            }
        }
        return null;
    }
}

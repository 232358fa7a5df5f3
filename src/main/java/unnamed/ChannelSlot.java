/*
 * Pairs a channel list with one index into it, both fixed at construction; the index is not
 * checked against the list's size.
 */
package unnamed;

/**
 * A position in a channel list.
 */
public class ChannelSlot {
    private final ChannelList channels;
    private final int index;

    public ChannelSlot(ChannelList channels, int index) {
        this.channels = channels;
        this.index = index;
    }

    public final ChannelList getChannels() {
        return channels;
    }

    public final int getIndex() {
        return index;
    }
}

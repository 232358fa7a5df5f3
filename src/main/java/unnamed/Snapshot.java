package unnamed;

/**
 * The channel list and selection of a screen, kept so that the screen can be restored later.
 */
public class Snapshot {
    public ChannelList channels;
    public ChannelSlot selection;

    public Snapshot(ChannelList channels, ChannelSlot selection) {
        this.channels = channels;
        this.selection = selection;
    }
}

package unnamed;

import java.io.IOException;

/**
 * This class represents an abstraction of a television channel or station.
 * The channel has an ID and a name, and a display number.
 */
public class ChannelInfo implements Marshallable {
    /** The channel identifier */
    public int id;
    /** The display number of this channel */
    public int number;

    /** The description of this channel */
    public String description;

    /** The friendly name for this channel */
    public String name;

    /** The call sign for this channel */
    public String callSign;

    /** The identifier of the icon being used by this channel */
    public int iconId;

    /** True if there's program data for this channel */
    public boolean hasProgramData;

    /** This is a premium station  */
    public boolean premium;
    
    /** True if the channel is blacked out */
    public boolean blackedOut;

    /** This is an on-demand station - not realtime broadcast */
    public boolean onDemand;

    /** This is an audio-only station */
    public boolean audioOnly;

    /** The purchase product of this channel, as given by a channel-info reply */
    public ManageItem item;

    /** The purchase URL of this channel, as given by a channel-info reply */
    public String url;

    /**
     * @see StoreItem#writeFields(Writer, String, Class)
     * @see  Writer
     */
    void writeFields(Writer w, String rootEl, Class type) throws IOException {
        // Writes one element with the fields in this fixed order; the type argument is not used,
        // so no type attribute is ever written.
        w.startElement(rootEl);
        w.writeField(id, "id");
        w.writeField(number, "number");
        w.writeField(description, "description");
        w.writeField(name, "name");
        w.writeField(callSign, "callSign");
        w.writeField(iconId, "iconId");
        // The flags follow the icon id and are written in the same fixed order.
        w.writeField(hasProgramData, "hasProgramData");
        w.writeField(premium, "premium");
        w.writeField(blackedOut, "blackedOut");
        w.writeField(onDemand, "onDemand");
        w.writeField(audioOnly, "audioOnly");
        w.endElement();
    }

    /**
     * Passes this channel to the reader to fill in.
     */
    public void accept(Reader r) throws IOException {
        r.accept(this);
    }
}

package unnamed;

/**
 * The reply to a channel-info request.
 */
public class JsonHolder {

    /** The subscription URL, or null when the reply carries none */
    public String url;

    /** The purchase information of the requested channels */
    public ChannelInfo[] channels;
}

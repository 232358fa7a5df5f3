package unnamed;

/**
 * A channel-info request, handed back with its reply.
 */
public class ChannelInfoRequest {

    /** The requested channel codes; null when the subscription URL was requested */
    public String[] codes;
}

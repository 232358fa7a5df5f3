package unnamed;

/**
 * The confirmation of a new subscription.
 */
public class SubscribeReply {

    /** The name of the subscribed product */
    public String name;
}

package unnamed;

/**
 * The reply to a subscriptions request.
 */
public class SubscriptionReply {

    public SubscriptionItem[] items;
}

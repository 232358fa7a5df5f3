package unnamed;

/**
 * One of the user's subscriptions.
 */
public class SubscriptionItem {

    /** The product code */
    public String code;

    /** The kind of subscription; "normal" ones are listed */
    public String type;
}

package unnamed;

/**
 * The confirmation of a cancelled subscription.
 */
public class CancelReply {

    /** The name of the cancelled product */
    public String name;
}

package unnamed;

/**
 * The reply to a manage-items request: the subscriptions the user can manage.
 */
public class ManageReply {

    public ManageItem[] items;
}

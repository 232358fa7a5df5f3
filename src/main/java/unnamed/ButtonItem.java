package unnamed;

/**
 * An offer button of an interaction zone.
 */
public class ButtonItem extends MenuItem {
    /** The prices of the offer; the first one's ticker is shown */
    public Price[] prices;

    /** The store items behind the offer */
    public StoreItem[] storeItems;
}

package unnamed;

/**
 * An item sold in the store, such as a wallpaper or a ringtone.
 */
public class StoreItem extends MenuItem {
    /** The icon id of the item in the store front */
    public int storeFrontIconId;

    /** The price as shown to the user */
    public String price;

    /** The URL the item is bought at */
    public String buyUrl;

    /** The store's product id */
    public String productId;

    /** The store's id of the phone model */
    public String phoneId;
}

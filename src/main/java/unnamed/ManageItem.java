package unnamed;

/**
 * A subscription product: a channel or package the user can subscribe to or cancel.
 */
public class ManageItem {

    /** The product code */
    public String code;

    public String name;

    public String description;

    /** True if the product is not listed to the user */
    public boolean hidden;
}

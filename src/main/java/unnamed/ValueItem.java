package unnamed;

/**
 * A program offer: the program ids it plays, or, when there are none, the guide id it opens.
 */
public class ValueItem extends MenuItem {
    public String[] values;
    public String valueSource;
}

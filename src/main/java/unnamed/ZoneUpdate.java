package unnamed;

/**
 * The interaction zone items sent for a program; null items for none.
 */
public class ZoneUpdate {

    public MenuItem[] items;
}

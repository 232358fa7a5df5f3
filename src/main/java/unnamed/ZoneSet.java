package unnamed;

/**
 * One interaction zone: the offers shown together on the main screen.
 */
public class ZoneSet {
    public String zoneId;
    public MenuItem[] items;

    public ZoneSet(String zoneId, MenuItem[] items) {
        this.zoneId = zoneId;
        this.items = items;
    }
}

package unnamed;

/**
 * One interaction zone: the offers shown together on the main screen. A scheduled zone is on
 * from start to end (0: open) with its overlay (1: during a break).
 */
public class ZoneSet {
    public String zoneId;
    public MenuItem[] items;
    public long start;
    public long end;
    public int overlay;

    public ZoneSet(String zoneId, MenuItem[] items) {
        this.zoneId = zoneId;
        this.items = items;
    }
}

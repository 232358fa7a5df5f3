package unnamed;

/**
 * The times the player was shown and hidden, and the last banner impression on it. Times are in
 * milliseconds.
 */
public class TimingRecord {

    public long showTime;

    public long hideTime;

    public long impressionTime;

    public int bannerId;

    /**
     * The record as comma-separated name=value pairs, as sent to Analytics.
     */
    public String toString() {
        return "showTime=" + showTime + ",hideTime=" + hideTime + ",impressionTime=" + impressionTime
                + ",bannerId=" + bannerId;
    }
}

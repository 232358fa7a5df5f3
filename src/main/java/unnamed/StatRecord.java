package unnamed;

/**
 * One statistics record of an interaction item or a playback. Times are in milliseconds; status is
 * "success", "failure", "in_progress", "canceled" or "timeout".
 */
public class StatRecord {

    public int itemId;

    public int broadcastId;

    public int programId;

    public String zoneId;

    public String status;

    public long startTime;

    public long endTime;

    public long selectedTime;

    public long playbackStartTime;

    public long playbackEndTime;

    /**
     * The record as comma-separated name=value pairs.
     */
    public String toString() {
        return "itemId=" + itemId + ",broadcastId=" + broadcastId + ",programId=" + programId + ",zoneId="
                + zoneId + ",status=" + status + ",startTime=" + startTime + ",endTime=" + endTime
                + ",selectedTime=" + selectedTime + ",playbackStartTime=" + playbackStartTime
                + ",playbackEndTime=" + playbackEndTime;
    }
}

package unnamed;

/**
 * Puts statistics on the EventBus, each as one line of name=value pairs: zone item records as
 * InteractionStatsEvents, playback records and the guide's timing as PlaybackStatsEvents.
 */
public final class StatsLogger {

    /** When statistics started, in milliseconds */
    public static long startTime;

    /** When the statistics were last flushed, in milliseconds; 0 for never */
    public static long lastFlushTime;

    private StatsLogger() {
    }

    /**
     * Logs the record as it is now. extra (such as "smsMessage=...") is appended when not null.
     * A record with a zone id is an interaction record.
     */
    public static void log(StatRecord record, String extra) {
        String event = record.toString();
        if (extra != null) {
            event = event + "," + extra;
        }
        post(record.zoneId != null ? (StoreRecord) new InteractionStatsEvent() : new PlaybackStatsEvent(), event);
    }

    public static void logAlert(String message) {
        post(new InteractionStatsEvent(), "alert=" + message);
    }

    public static void logTiming(TimingRecord timing) {
        post(new PlaybackStatsEvent(), timing.toString());
    }

    /** Posts the event with this line. */
    static void post(StoreRecord event, String data) {
        event.data = data;
        EventBus.getInstance().post(event);
    }
}

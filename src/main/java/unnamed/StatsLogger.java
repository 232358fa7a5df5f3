package unnamed;

/**
 * Puts statistics on the EventBus, each as one line of name=value pairs.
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
     */
    public static void log(StatRecord record, String extra) {
        String event = record.toString();
        if (extra != null) {
            event = event + "," + extra;
        }
        EventBus.getInstance().post(event);
    }

    public static void logAlert(String message) {
        EventBus.getInstance().post("alert=" + message);
    }

    public static void logTiming(TimingRecord timing) {
        EventBus.getInstance().post(timing.toString());
    }
}

package unnamed;

/**
 * Analytics records: each is printed as one line and goes to the statistics as well, the
 * premium purchase navigation as a PurchaseStatsEvent, the others as InteractionStatsEvents.
 */
final class Analytics {

    private Analytics() {
    }

    static void log(String category, String action, String label, String data) {
        String line = category + " " + action + " " + label + " " + data;
        System.out.println("Analytics: " + line);
        StatsLogger.post("premiumPurchase".equals(action) ? (StoreRecord) new PurchaseStatsEvent()
                : new InteractionStatsEvent(), line);
    }

    static void logError(String category, String action, String label) {
        String line = category + " " + action + " " + label;
        System.out.println("Analytics error: " + line);
        StatsLogger.post(new InteractionStatsEvent(), "error=" + line);
    }
}

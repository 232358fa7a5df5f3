package unnamed;

/**
 * Analytics records. For now each record is printed as one line; uploading them is not part of
 * this client yet.
 */
final class Analytics {

    private Analytics() {
    }

    static void log(String category, String action, String label, String data) {
        System.out.println("Analytics: " + category + " " + action + " " + label + " " + data);
    }

    static void logError(String category, String action, String label) {
        System.out.println("Analytics error: " + category + " " + action + " " + label);
    }
}

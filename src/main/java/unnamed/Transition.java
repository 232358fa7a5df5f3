package unnamed;

/**
 * Screen transitions and the engine log. The switch between two views is immediate: the outgoing
 * view is simply replaced, and a redraw is requested.
 */
public final class Transition {

    private Transition() {
    }

    /**
     * Starts the change from one view to the next; either may be null.
     */
    public static void start(Object outgoing, Object incoming) {
        Resources.getInstance().repaint();
    }

    public static void log(String message) {
        System.out.println(message);
    }

    public static void log(String message, Throwable e, Object details) {
        System.out.println(message + (e != null ? ": " + e : "") + (details != null ? " (" + details + ")" : ""));
        if (e != null) {
            e.printStackTrace();
        }
    }
}

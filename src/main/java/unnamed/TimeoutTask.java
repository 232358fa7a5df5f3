package unnamed;

/**
 * Sends an interaction's text message once the interaction has been left.
 */
public class TimeoutTask implements Runnable {

    private final GuideApp app;

    private final String number;

    private final String message;

    public TimeoutTask(GuideApp app, String number, String message) {
        this.app = app;
        this.number = number;
        this.message = message;
    }

    public void run() {
        app.sendMessage(message, number);
    }
}

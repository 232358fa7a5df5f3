package unnamed;

/**
 * Sends an interaction's text message (SMS). GuideApp.sendInteractionSms schedules it 15 s after
 * the offer is confirmed, once the program has left the interaction's screens.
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

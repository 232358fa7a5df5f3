package unnamed;

/**
 * Undoes a pause on the worker thread: input and drawing restart, the controller resumes and
 * the main screen is shown again.
 */
public final class ResumeTask implements Runnable {

    private final AppMidlet midlet;

    public ResumeTask(AppMidlet midlet) {
        this.midlet = midlet;
    }

    public void run() {
        GameContext engine = midlet.engine;
        engine.paused = false;
        engine.renderer.start();
        engine.controller.resume();
        engine.display.setCurrent(engine.displayable);
    }
}

package unnamed;

/**
 * A pause that came before the engine ran. It looks again a little later until the controller
 * exists, then pauses it if it runs; it never spins.
 */
public final class PauseTask implements Runnable {

    private static final long RETRY_DELAY = 250L;

    private final AppMidlet midlet;

    public PauseTask(AppMidlet midlet) {
        this.midlet = midlet;
    }

    public void run() {
        GameContext engine = midlet.engine;
        if (engine == null || engine.controller == null) {
            EffectHandle.schedule(this, RETRY_DELAY);
        } else if (engine.controller.active) {
            midlet.pauseApp();
        }
    }
}

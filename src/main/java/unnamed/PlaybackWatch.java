package unnamed;

/**
 * Timer checks on a starting or buffering play. The viewing screen passes itself as the timer
 * state.
 */
public final class PlaybackWatch {

    private PlaybackWatch() {
    }

    /**
     * Runs when the "checkPlayerStarted" timer fires: a failed play is tried again, a play that
     * did not start in time fails.
     */
    public static void checkStarted(Object state) {
        ((MainScreen) state).checkStarted();
    }

    /**
     * Runs when the "checkPlayerBuffering" timer fires: buffering that lasts too long fails the
     * play.
     */
    public static void checkBuffering(Object state) {
        ((MainScreen) state).checkBuffering();
    }
}

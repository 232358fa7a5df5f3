package unnamed;

/**
 * Timer checks on a starting or buffering player. The player passes itself as the timer state.
 */
public final class PlaybackWatch {

    private PlaybackWatch() {
    }

    /**
     * Runs when the "checkPlayerStarted" timer fires. Watching the player belongs to the playback
     * work; nothing is checked yet.
     */
    public static void checkStarted(Object state) {
    }

    /**
     * Runs when the "checkPlayerBuffering" timer fires. Watching the player belongs to the
     * playback work; nothing is checked yet.
     */
    public static void checkBuffering(Object state) {
    }
}

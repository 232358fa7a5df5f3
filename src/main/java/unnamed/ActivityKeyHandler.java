package unnamed;

/**
 * A panel handling the activity keys for a MainScreen.
 */
final class ActivityKeyHandler extends Container {
    private final MainScreen host;
    
    ActivityKeyHandler(MainScreen host) {
        this.host = host;
    }
    
    /**
     * Handles key codes 68 and 85 by touching the host, rescheduling its
     * activity update and focusing its target; other keys go to the panel.
     */
    public final boolean handleKey(int sym) {
        if (sym != 68 &&
            sym != 85) {
            return super.handleKey(sym);
        }
        // Keys 68 and 85 are used up even when there is no target or player, so they never reach
        // the panel.
        if (host.focusTarget != null && host.player != null) {
            host.touch();
            // The activity update is scheduled 6000 ms, six seconds, ahead.
            host.navigator.createHandle("updateActivity", 
                    6000L, null);
            setFocus(host.focusTarget);
        }
        return true;

    }
}

package unnamed;

/**
 * A panel handling the activity keys for a MainScreen.
 */
final class ActivityKeyHandler extends Container {
    private final MainScreen screens;
    
    ActivityKeyHandler(MainScreen screens) {
        this.screens = screens;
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
        if (screens.focusTarget != null && screens.player != null) {
            screens.touch();
            // The activity update is scheduled 6000 ms, six seconds, ahead.
            screens.scheduler.createHandle("updateActivity", 
                    6000L, null);
            setFocus(screens.focusTarget);
        }
        return true;

    }
}

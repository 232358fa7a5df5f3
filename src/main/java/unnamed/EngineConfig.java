package unnamed;

/**
 * Base of the application controller. The engine hands it the navigator, starts it once the
 * screens exist, and routes commands, unhandled keys and timers to it.
 */
public abstract class EngineConfig implements ActionListener {

    public Navigator navigator;
    public AppContext storage;
    /** Set by the engine before startApp; cleared by destroyApp. Screens change only while set. */
    public boolean active;

    public EngineConfig(AppContext storage) {
        this.storage = storage;
    }

    public void startApp() {
    }

    public void destroyApp() {
        active = false;
    }

    /**
     * Called when the layout changed; asks for a redraw.
     */
    public void onRefresh() {
        Resources.getInstance().repaint();
    }

    /**
     * The MIDlet is paused: the current screen stops refreshing and the player is hidden.
     */
    public void pause() {
        ListScreen screen = navigator.screen;
        if (screen != null) {
            screen.onPause();
        }
        navigator.context.player.onHidden();
    }

    /**
     * The MIDlet runs again: the current screen refreshes, the player continues what pause
     * stopped, whichever screen is shown, and all is redrawn.
     */
    public void resume() {
        ListScreen screen = navigator.screen;
        if (screen != null) {
            screen.onResume();
        }
        navigator.context.player.onShown();
        Resources.getInstance().repaint();
    }

    public abstract boolean keyPressed(int keyCode);

    public abstract void onTimer(Object type, Object state);
}

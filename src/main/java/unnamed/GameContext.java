package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * The engine: the MIDlet's displayables, the controller, the navigator and the player. AppMidlet
 * builds it and posts it; run() then starts the controller on the worker thread.
 */
public final class GameContext implements Runnable {

    public final AppMidlet midlet;
    public final Display display;
    /** The application controller, created once by run(). */
    public EngineConfig controller;
    public Navigator navigator;
    /** The main screen: the canvas the navigator's screens are drawn on. */
    public Displayable displayable;
    /** The secondary screen, for the external (TV-out) screen. */
    public Displayable gameCanvas;
    /** The main canvas; it also handles the queued input events. */
    public GameCanvas renderer;
    public Runnable worker;
    public boolean paused;
    public LoopingPlayer player;
    public PlayerCallbacks listener;
    public Viewport viewport;
    public Viewport canvasViewport;
    public boolean canvasActive;
    public boolean started;
    /** timer id -> DelayedTask */
    public final Hashtable effects = new Hashtable();
    public final Size size = new Size();

    public GameContext(AppMidlet midlet) {
        this.midlet = midlet;
        this.display = midlet.display;
    }

    /**
     * Loads the settings, creates the controller, navigator and player, and starts the
     * controller.
     */
    public void run() {
        Settings.load(midlet);
        controller = midlet.getController();
        viewport = new Viewport((GameCanvas) displayable);
        resize(displayable.getWidth(), displayable.getHeight());
        navigator = new Navigator(this);
        controller.navigator = navigator;
        player = new PlayerCanvas(this, display, (Canvas) displayable);
        controller.active = true;
        controller.startApp();
    }

    /**
     * Sets the screen size the navigator reports, and re-sizes the current screen when it
     * changed.
     */
    void resize(int width, int height) {
        if (width == size.width && height == size.height) {
            return;
        }
        size.width = width;
        size.height = height;
        viewport.setSize(width, height);
        if (navigator != null && navigator.screen != null) {
            navigator.screen.setScreenSize(width, height);
        }
    }

    /**
     * After the external screen was attached or detached: the controller updates its screens and
     * everything is redrawn.
     */
    void refreshLayout() {
        controller.onRefresh();
        renderer.repaint();
        if (gameCanvas != null) {
            ((Canvas) gameCanvas).repaint();
        }
    }

    /**
     * Stops (or restarts) drawing and input while the engine is suspended.
     */
    void setSuspended(boolean suspended) {
        paused = suspended;
        if (suspended) {
            renderer.stop();
        } else {
            renderer.start();
        }
    }

    /**
     * Ends the application: the controller shuts down once, the player is closed, the worker
     * thread ends and, when asked to notify, the MIDlet reports itself destroyed. The AMS's own destroyApp passes false, as
     * it is already destroying the MIDlet.
     */
    public void shutdown(boolean notify) {
        synchronized (EffectHandle.LOCK) {
            if (controller != null && controller.active) {
                controller.destroyApp();
            }
            if (player != null) {
                player.halt();
            }
            EffectHandle.stop();
        }
        if (notify) {
            midlet.notifyDestroyed();
        }
    }
}

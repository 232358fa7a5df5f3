/*
 * Routes screen changes, an optional overlay screen, named timers and audio playback onto one
 * shared GameContext, keeping little state of its own beyond the current and overlay screens. show
 * swaps the main screen on the main viewport, while setExternalScreen attaches or detaches a
 * second screen on a canvas viewport and then refreshes layout. Timers are DelayedTask objects
 * kept in the context's effects table by id. Player calls pass straight through to the context's
 * player.
 */
package unnamed;

public final class Navigator {

    public final GameContext context;
    public ListScreen screen;
    private ListScreen canvas;
    private boolean externalOutput;

    Navigator(GameContext context) {
        this.context = context;
    }

    public final void pause() {
        context.setSuspended(true);
    }

    public final void toggleState() {
        if (Config.resumeOnToggle) {
            context.player.resume();
        } else {
            context.player.halt();
        }
    }

    public final boolean isPlaying() {
        return context.player.isPlaying();
    }

    public final void setExternalScreen(ListScreen next) {
        // Attaching the same screen again is a no-op. Passing null detaches the overlay, restores
        // the main viewport to the display size and resizes the main screen to match.
        if (canvas == next) return;
        canvas = next;

        if (next == null) {
            context.canvasActive = false;
            context.viewport.setSize(context.displayable.getWidth(), context.displayable.getHeight());
            if (context.navigator.screen != null) {
                context.navigator.screen.setScreenSize(context.viewport.width, context.viewport.height);
            }
        } else {
            // The canvas viewport is created on the first attach and reused afterwards.
            if (context.canvasViewport == null && context.gameCanvas != null) {
                context.canvasViewport = new Viewport((GameCanvas) context.gameCanvas);
                context.canvasViewport.setSize(context.gameCanvas.getWidth(),
                                               context.gameCanvas.getHeight());
            }
            context.canvasActive = true;
            context.canvasViewport.attach(next);
            next.setSize(context.canvasViewport.width, context.canvasViewport.height);
            next.layout();
        }
        context.refreshLayout();
    }

    public final void show(ListScreen next) {
        if (this.screen == next) return;
        // While the controller is inactive the request is dropped and the current screen stays.
        if (!context.controller.active) return;

        Transition.start(screen != null ? screen.transitionView() : null,
                          next != null ? next.transitionView() : null);

        // The outgoing screen is told to exit before screen is reassigned, since afterwards the
        // old reference is gone.
        if (screen != null) {
            screen.onExit();
        }

        screen = next;

        context.viewport.reset();
        context.viewport.attach(next);
        // A null screen clears the viewport and leaves nothing to lay out or enter.
        if (next == null) return;
        next.setSize(context.viewport.width, context.viewport.height);
        next.layout();

        // Only the first shown screen makes the display current and sizes the context to the
        // displayable; later calls skip this.
        if (!context.started) {
            context.started = true;
            context.display.setCurrent(context.displayable);
            context.resize(context.displayable.getWidth(), context.displayable.getHeight());
        }
        ((GameCanvas) context.displayable).setViewport(0, 0, next.width, next.height);

        if (screen != null) {
            screen.onEnter();
        }
    }

    public final EffectHandle createHandle(Object tag, long period, Object data) {
        // The task is not registered in effects, so cancelTimer cannot reach it by id.
        return new DelayedTask(context.controller, tag, data, period, -1L).schedule();
    }

    public final void cancelTimer(String id) {
        // Cancelling only flags the task and drops its id; an unknown id does nothing.
        DelayedTask handle = (DelayedTask) context.effects.get(id);
        if (handle != null) {
            context.effects.remove(id);
            handle.cancelled = true;
        }
    }

    public final void scheduleTimer(String id, Object tag, long delay, long interval) {
        // Any task already under this id is cancelled first, so each id has at most one live task
        // in effects.
        cancelTimer(id);
        DelayedTask handle = new DelayedTask(context.controller, tag, null, delay, interval);
        context.effects.put(id, handle);
        handle.schedule();
    }

    public final void setViewport(int x, int y, int width, int height) {
        context.player.setPosition(x, y);
        context.player.setSize(width, height);
    }

    public final void playSound(String name, boolean loop, boolean stopOnFinish, boolean muted, PlayerCallbacks listener) {
        if (name == null) return;
        context.player.stopOnFinish = stopOnFinish;
        context.player.looping = loop;
        // The stored media time is reset to -1 unless both loop and stopOnFinish are true; for
        // example, loop true with stopOnFinish false resets it.
        if (!stopOnFinish || !loop) {
            context.player.mediaTime = -1L;
        }
        context.player.muted = muted;
        setListener(listener);
        context.player.play(name);
    }

    public void setListener(PlayerCallbacks listener) {
        context.listener = listener;
    }

    public final void setPaused(boolean paused) {
        if (Session.current() != null) {
            Session.current();
        } else {
            context.player.setPaused(paused);
        }
    }

    public final boolean isActive() {
        // A current Session takes precedence, and its running state is reported instead of the
        // player's.
        return Session.current() != null
                ? Session.current().isRunning()
                : context.player.isActive();
    }

    public final long getTime() {
        return context.player.getTime();
    }

    public final int getVolume() {
        return context.player.getLevel();
    }

    public final void setVolume(int level) {
        context.player.setLevel(level);
    }

    public final boolean isReady() {
        return context.player.isReady();
    }

    public final int getWidth() {
        return context.size.width;
    }

    public final int getHeight() {
        return context.size.height;
    }

    public final boolean isMuted() {
        return context.player.muted;
    }

    public final boolean isAlternateMode() {
        return context.player.isActive();
    }

    /** True while an external screen is attached. */
    public final boolean hasOverlay() {
        return canvas != null;
    }

    public final void setExternalOutput(boolean on) {
        externalOutput = on;
    }

    /** Ends the application. */
    public final void exit() {
        context.shutdown(true);
    }
}

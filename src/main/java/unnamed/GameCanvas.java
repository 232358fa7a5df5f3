package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The canvas the engine draws its screens on. It paints the screen attached to its viewport and
 * turns key and pointer input into events that run on the worker thread.
 */
public final class GameCanvas extends Canvas implements Runnable {

    private static final int KEY = 0;
    private static final int PRESSED = 1;
    private static final int DRAGGED = 2;
    private static final int RELEASED = 3;
    private static final int SIZE = 4;

    private final GameContext context;
    /** The viewport showing its screen on this canvas; set by the Viewport. */
    Viewport viewport;
    private int viewX, viewY, viewWidth, viewHeight;
    private boolean stopped;
    /** input events not yet handled: int[] {kind, a, b} */
    private final Vector events = new Vector();

    /**
     * Layout 0 is a full-screen canvas; any other layout keeps the device's own status and
     * soft-key areas.
     */
    GameCanvas(GameContext context, int layout) {
        this.context = context;
        setFullScreenMode(layout == 0);
        viewWidth = getWidth();
        viewHeight = getHeight();
    }

    /**
     * Sets the part of the canvas the screen is drawn in; pointer positions are made relative to
     * it.
     */
    public void setViewport(int x, int y, int width, int height) {
        viewX = x;
        viewY = y;
        viewWidth = width;
        viewHeight = height;
        repaint();
    }

    /**
     * Input is dropped until start().
     */
    void stop() {
        stopped = true;
    }

    void start() {
        stopped = false;
        repaint();
    }

    protected void paint(Graphics g) {
        synchronized (EffectHandle.LOCK) {
            g.setColor(Settings.backgroundColor);
            g.fillRect(0, 0, getWidth(), getHeight());
            ListScreen screen = viewport != null ? viewport.screen : null;
            if (screen != null) {
                g.clipRect(viewX, viewY, viewWidth, viewHeight);
                g.translate(viewX, viewY);
                g.setColor(Settings.foregroundColor);
                screen.paint(g);
                g.translate(-viewX, -viewY);
            }
        }
    }

    protected void showNotify() {
        Resources.getInstance().setCanvas(this);
    }

    protected void sizeChanged(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        queue(SIZE, width, height);
    }

    /**
     * The arrow and fire keys become 'U', 'D', 'L', 'R' and '+'; digits, '*', '#', the soft keys
     * (-6, -7) and clear (-8) stay as they are.
     */
    protected void keyPressed(int keyCode) {
        queue(KEY, translate(keyCode), 0);
    }

    protected void pointerPressed(int x, int y) {
        queue(PRESSED, x - viewX, y - viewY);
    }

    protected void pointerDragged(int x, int y) {
        queue(DRAGGED, x - viewX, y - viewY);
    }

    protected void pointerReleased(int x, int y) {
        queue(RELEASED, x - viewX, y - viewY);
    }

    private int translate(int keyCode) {
        if ((keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) || keyCode == KEY_STAR || keyCode == KEY_POUND
                || keyCode == -6 || keyCode == -7 || keyCode == -8) {
            return keyCode;
        }
        int action;
        try {
            action = getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return keyCode;
        }
        switch (action) {
            case UP:
                return 'U';
            case DOWN:
                return 'D';
            case LEFT:
                return 'L';
            case RIGHT:
                return 'R';
            case FIRE:
                return '+';
            default:
                return keyCode;
        }
    }

    private void queue(int kind, int a, int b) {
        synchronized (events) {
            events.addElement(new int[]{kind, a, b});
        }
        EffectHandle.post(this);
    }

    /**
     * Handles the queued input events on the worker thread, each one against the screen that is
     * current when it is handled.
     */
    public void run() {
        while (true) {
            int[] event;
            synchronized (events) {
                if (events.isEmpty()) {
                    return;
                }
                event = (int[]) events.firstElement();
                events.removeElementAt(0);
            }
            if (event[0] == SIZE) {
                // Before the engine runs, run() reads the size itself.
                if (context.displayable == this && context.viewport != null) {
                    context.resize(event[1], event[2]);
                }
                continue;
            }
            ListScreen screen = viewport != null ? viewport.screen : null;
            if (stopped || screen == null) {
                continue;
            }
            switch (event[0]) {
                case KEY:
                    // A key the screen leaves goes to the controller.
                    if (!screen.handleKey(event[1])) {
                        context.controller.keyPressed(event[1]);
                    }
                    break;
                case PRESSED:
                    screen.pointerPressed(event[1], event[2]);
                    break;
                case DRAGGED:
                    screen.pointerDragged(event[1], event[2]);
                    break;
                default:
                    screen.pointerReleased(event[1], event[2]);
                    break;
            }
            repaint();
        }
    }
}

package unnamed;

/**
 * The area of a canvas a screen is shown in. The attached screen hangs on the viewport's root
 * panel, which has no owner itself, so the screen counts as attached while it is shown.
 */
public final class Viewport {

    public int width;
    public int height;
    private final GameCanvas canvas;
    private final Container root = new Container();
    /** The screen shown, or null. */
    ListScreen screen;

    public Viewport(GameCanvas canvas) {
        this.canvas = canvas;
        canvas.viewport = this;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        root.setSize(width, height);
    }

    /**
     * Detaches the screen shown.
     */
    public void reset() {
        if (screen != null) {
            root.remove(screen);
            screen = null;
        }
    }

    /**
     * Shows this screen instead of the one attached before.
     */
    public void attach(ListScreen next) {
        if (screen != null && screen != next) {
            root.remove(screen);
        }
        screen = next;
        if (next != null) {
            root.add(next);
        }
        canvas.repaint();
    }
}

package unnamed;

/**
 * Builds the engine's canvases. The first one built is the main canvas: it draws and takes the
 * input for the navigator's screens.
 */
public final class ScreenBuilder {

    /** Layout of the secondary (external screen) canvas; see GameCanvas. */
    static int secondaryLayout = 0;

    private final GameContext context;

    public ScreenBuilder(GameContext context) {
        this.context = context;
    }

    /**
     * Returns a new canvas of this layout: 0 is full screen, any other value keeps the device's
     * status and soft-key areas.
     */
    public Object build(int layout) {
        GameCanvas canvas = new GameCanvas(context, layout);
        if (context.renderer == null) {
            context.renderer = canvas;
            context.worker = canvas;
        }
        return canvas;
    }
}

package unnamed;

/**
 * The warning shown before a purchase or subscription page is opened in the browser. The style
 * is the content's margin.
 */
public class WapScreen extends ListScreen {
    /** Gets the screen's purchase callbacks. */
    final GuideApp callback;

    public WapScreen(GuideApp app, GuideApp callback, Navigator navigator, Picture header, Picture background,
            CommandMenu menu, int style) {
        super(app, navigator, header, background, menu, style);
        this.callback = callback;
    }
}

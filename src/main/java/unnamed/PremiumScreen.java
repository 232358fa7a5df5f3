package unnamed;

/**
 * The purchase screen of a premium program: its description and the preview and subscribe
 * buttons, under a header.
 */
public class PremiumScreen extends ListScreen {
    /** Gets the screen's purchase callbacks. */
    final GuideApp callback;

    public PremiumScreen(GuideApp app, GuideApp callback, Navigator navigator, Container header, Picture background,
            CommandMenu menu) {
        super(app, navigator, header, background, menu);
        this.callback = callback;
    }
}

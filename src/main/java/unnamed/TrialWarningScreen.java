package unnamed;

/**
 * The warning shown before the trial's buy page is opened. The style is the content's margin.
 */
public class TrialWarningScreen extends ListScreen {
    /** Gets the screen's purchase callbacks. */
    final GuideApp callback;

    public TrialWarningScreen(GuideApp app, GuideApp callback, Navigator navigator, Picture header,
            Picture background, CommandMenu menu, int style) {
        super(app, navigator, header, background, menu, style);
        this.callback = callback;
    }
}

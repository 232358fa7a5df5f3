package unnamed;

/**
 * A screen shown over the others for a moment; GuideApp never puts it in the history.
 */
public class OverlayScreen extends ListScreen {

    public OverlayScreen(GuideApp app, Navigator navigator, Bounds header, Picture background, CommandMenu menu,
            int floor) {
        super(app, navigator, header, background, menu, floor);
    }
}

/*
 * Adds no behaviour of its own: MainScreen does all the work, and the constructor passes every
 * argument on unchanged.
 */
package unnamed;

/**
 * The viewing screen of the alternative layout (Settings.altLayout).
 */
public class AltMainScreen extends MainScreen {

    public AltMainScreen(GuideApp app, Navigator navigator, Picture titleBar, Picture splash, CommandMenu menu,
            GuideApp callback, Backend backend, Backend fallbackBackend, ScreenTheme theme, boolean tv,
            Font boldFont, Font smallFont) {
        // The arguments go on in MainScreen's own order, so a change to that constructor's
        // parameters has to be made here too.
        super(app, navigator, titleBar, splash, menu, callback, backend, fallbackBackend, theme, tv, boldFont,
                smallFont);
    }
}

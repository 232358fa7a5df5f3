package unnamed;

/**
 * What the radio guide needs besides the TV guide's parts: the theme of its rows and the session
 * whose stations it lists.
 */
public final class RadioHelper {
    final ScreenTheme theme;
    ViewSession session;

    public RadioHelper(ScreenTheme theme) {
        this.theme = theme;
    }

    public void setSession(ViewSession session) {
        this.session = session;
    }
}

package unnamed;

/**
 * Builds the guide for the media type: the TV guide with a banner, or the radio guide.
 */
public final class PlayerFactory {

    private PlayerFactory() {
    }

    /**
     * The TV guide: the banner shows the given picture (none for null) until a feature banner is
     * due, and the list shows the session's channels.
     */
    public static PlayerScreen create(GuideApp app, Navigator navigator, Picture banner, CommandMenu menu,
            GuideApp callback, Font font, ScreenTheme theme, ViewSession session) {
        PlayerScreen screen = new PlayerScreen(app, navigator, new ImageBanner(banner), menu, font, theme);
        screen.playlist.setSession(session);
        return screen;
    }

    /**
     * The radio guide: no banner, and the theme and session come from the helper, if there is
     * one.
     */
    public static PlayerScreen createRadio(GuideApp app, Navigator navigator, CommandMenu menu, GuideApp callback,
            Font font, RadioHelper helper) {
        PlayerScreen screen = new PlayerScreen(app, navigator, (ImageBanner) null, menu, font,
                helper != null ? helper.theme : null);
        if (helper != null) {
            screen.playlist.setSession(helper.session);
        }
        return screen;
    }
}

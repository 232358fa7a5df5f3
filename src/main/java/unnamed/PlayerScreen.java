package unnamed;

/**
 * The guide: a banner on top (the feature banner, or the default picture), the now-playing
 * text, and the list of programs, which has the focus.
 */
public class PlayerScreen extends ListScreen {
    public final Playlist playlist;
    /** The banner on top; null for a guide without one. */
    public ImageBanner banner;
    /** The picture the banner shows when no feature banner is due. */
    public Picture defaultBanner;
    public final TextItem nowPlaying;
    public final CommandMenu commandMenu;

    /**
     * A guide with this banner (null for none) as its header, its text in font and its rows on
     * the theme's row backgrounds (none without a theme).
     */
    public PlayerScreen(GuideApp app, Navigator navigator, ImageBanner banner, CommandMenu menu, Font font,
            ScreenTheme theme) {
        super(app, navigator, banner, app.getGradientBackground(), menu);
        this.banner = banner;
        defaultBanner = banner != null ? banner.image : null;
        commandMenu = menu;
        nowPlaying = new TextItem(null, font);
        nowPlaying.setAlignment(HCENTER);
        nowPlaying.setAnchor(HCENTER);
        playlist = new Playlist(font, theme);
        Container content = getContent();
        content.add(nowPlaying);
        content.add(playlist);
        content.setFocus(playlist);
    }

    /** Lays the screen out again after the now-playing text or the list changed. */
    public void updateLayout() {
        relayout();
    }
}

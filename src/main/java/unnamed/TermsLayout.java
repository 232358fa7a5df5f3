package unnamed;

/**
 * Lays the terms screen out again after a resize: the welcome text gets the content height less
 * the agreement line and the two spacers, each counted twice, as when the screen was built.
 */
public final class TermsLayout implements SelectListener {
    private final AppBootstrap boot;
    private final ProgressBar welcomeText;
    private final Container textContainer;
    private final TextItem agree;
    private final Spacer spacer;

    public TermsLayout(AppBootstrap boot, ProgressBar welcomeText, Container textContainer, TextItem agree,
            Spacer spacer) {
        this.boot = boot;
        this.welcomeText = welcomeText;
        this.textContainer = textContainer;
        this.agree = agree;
        this.spacer = spacer;
    }

    public void onSelect() {
        ListScreen screen = boot.termsScreen;
        int contentHeight = screen.getContentHeight(screen.height);
        welcomeText.setSize(welcomeText.getPreferredWidth(),
                contentHeight - (agree.font.getHeight() << 1) - (spacer.getHeight() << 1));
        textContainer.relayout();
    }
}

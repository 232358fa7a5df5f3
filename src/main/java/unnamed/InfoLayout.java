package unnamed;

/**
 * Lays the document screen's text panel out again after a resize, so the document is wrapped
 * for the new width. The panel fills the content area, so the document scrolls inside it.
 */
public final class InfoLayout implements SelectListener {
    private final GuideApp app;
    private final Container textContainer;

    public InfoLayout(GuideApp app, Container textContainer) {
        this.app = app;
        this.textContainer = textContainer;
    }

    public void onSelect() {
        textContainer.relayout();
    }
}

package unnamed;

/**
 * Centres the preview and subscribe buttons of the purchase screen again after a resize.
 */
public final class PremiumLayout implements SelectListener {
    private final GuideApp app;

    public PremiumLayout(GuideApp app) {
        this.app = app;
    }

    public void onSelect() {
        app.layoutPremiumButtons(true);
    }
}

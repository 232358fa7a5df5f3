package unnamed;

/**
 * Told when the highlighted subscription changes. GuideApp reads the group's selected index when
 * Select is chosen, so a change needs nothing more here.
 */
public final class SubsSelectionHandler implements SelectListener {
    private final GuideApp app;

    public SubsSelectionHandler(GuideApp app) {
        this.app = app;
    }

    public void onSelect() {
    }
}

package unnamed;

/**
 * Detail of one entry of an artist list: confirms the entry and opens the buy URL of its first
 * store item. Leaving it goes back through the history to the screen it was opened from.
 */
public class ItemDetailScreen extends BaseInputElement {
    /** The screen this detail was opened from. */
    private ListScreen returnScreen;

    public ItemDetailScreen(ButtonItem item, GuideApp screenManager) {
        super(item, screenManager);
    }

    public final void setReturnScreen(ListScreen screen) {
        this.returnScreen = screen;
    }

    /** Confirms the entry by the name it is listed by. */
    public final void show() {
        showConfirmation(Tracker.keyFor((ButtonItem) item));
    }

    protected final void onConfirmed() {
        screenManager.openInteractionUrl(((ButtonItem) item).storeItems[0].buyUrl, this);
    }
}

package unnamed;

/**
 * The input state of an interaction zone shown on the viewing screen: its elements, the panel of
 * their buttons and the tickers of the priced ones. Handling input in zones belongs to the zones
 * work; the state is kept here for it.
 */
public final class ZoneInputHandler {
    final GuideApp app;
    final int elementCount;
    final BaseInputElement[] elements;
    final Container buttons;
    final int buttonCount;
    final int[] tickers;

    public ZoneInputHandler(GuideApp app, int elementCount, BaseInputElement[] elements, Container buttons,
            int buttonCount, int[] tickers) {
        this.app = app;
        this.elementCount = elementCount;
        this.elements = elements;
        this.buttons = buttons;
        this.buttonCount = buttonCount;
        this.tickers = tickers;
    }
}

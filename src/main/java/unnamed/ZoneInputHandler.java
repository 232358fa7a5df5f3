package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The input of an interaction zone shown on the viewing screen. It takes the zone's buttons
 * into itself, in the zone's panel: they take keys (moving between them, firing) only while the
 * activity keys have given the zone the focus, so that the arrow keys are the volume keys
 * otherwise; the digit keys 1 to 9 pick the zone's elements at any time. The tickers of the
 * priced buttons (their pictures from the ImageCache) show in a row above the buttons.
 */
public final class ZoneInputHandler extends Container {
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
        setFocusable(false);
        for (int i = 0; i < buttonCount; i++) {
            ImageCache.getInstance().prefetch(tickers[i], true);
        }
        while (!buttons.children.isEmpty()) {
            add((Bounds) buttons.children.elementAt(0));
        }
        buttons.add(this);
    }

    public boolean handleKey(int code) {
        int i = code - '1';
        if (i >= 0 && i < 9 && i < elementCount) {
            app.commandAction(this, elements[i]);
            return true;
        }
        return zoneFocused() && super.handleKey(code);
    }

    /** The buttons have the focus only while the activity keys have given the zone the focus. */
    protected Bounds currentFocus() {
        return zoneFocused() ? super.currentFocus() : null;
    }

    private boolean zoneFocused() {
        return buttons.owner != null && buttons.owner.focused == buttons;
    }

    public void paint(Graphics g) {
        super.paint(g);
        int w = 0, h = 0;
        for (int i = 0; i < buttonCount; i++) {
            Picture p = ImageCache.get(tickers[i]);
            if (p != null && p.isLoaded()) {
                w += p.width + 2;
                h = Math.max(h, p.height);
            }
        }
        int tx = (GuideApp.navigatorOf(app).getWidth() - w) / 2;
        for (int i = 0; i < buttonCount; i++) {
            Picture p = ImageCache.get(tickers[i]);
            if (p != null && p.isLoaded()) {
                p.draw(g, tx, Settings.zoneButtonY - h - 2);
                tx += p.width + 2;
            }
        }
    }
}

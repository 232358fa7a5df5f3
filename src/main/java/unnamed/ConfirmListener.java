package unnamed;

/**
 * Fits the confirmation label to its panel again when the confirmation screen is resized.
 */
public class ConfirmListener implements SelectListener {
    private final TextItem label;
    private final Container panel;

    public ConfirmListener(BaseInputElement element, TextItem label, Container panel) {
        this.label = label;
        this.panel = panel;
    }

    public void onSelect() {
        label.setSize(panel.getWidth(), panel.getHeight());
    }
}

package unnamed;

/**
 * Fits the input panel, its description and its header panel to the new content width and height
 * when the input screen is resized.
 */
public class InputListener implements SelectListener {
    private final ListScreen screen;
    private final Container panel;
    private final TextItem description;
    private final Container labelPanel;

    public InputListener(BaseInputElement element, ListScreen screen, Container panel, String header,
            TextItem description, Container labelPanel) {
        this.screen = screen;
        this.panel = panel;
        this.description = description;
        this.labelPanel = labelPanel;
    }

    public void onSelect() {
        Container content = screen.getContent();
        int w = content.width - (Settings.margin << 1);
        int h = content.height;
        panel.setSize(w, h);
        panel.setFixedSize(w, h);
        description.setWidth(w);
        labelPanel.setSize(w, labelPanel.height);
    }
}

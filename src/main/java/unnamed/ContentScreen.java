package unnamed;

/**
 * A document screen (the extras): the document's text, scrolling with arrows, and its options.
 */
public class ContentScreen extends ListScreen {
    public final OptionGroup options;
    /** True once the document (or its error) is shown. */
    public boolean loaded;
    private final TextItem text;

    public ContentScreen(GuideApp app, Navigator navigator, Bounds header, Picture background, CommandMenu menu) {
        super(app, navigator, header, background, menu);
        Container panel = Container.create(Settings.contentStyle);
        text = new TextItem(null, app.getFont());
        text.setArrows(Images.load("arrowUp.png", 0), Images.load("arrowDown.png", 0));
        panel.add(text);
        options = new OptionGroup();
        options.setAnchor(HCENTER);
        options.setListener(app);
        panel.add(options);
        getContent().add(panel);
    }

    public void setText(String s) {
        text.setText(s);
    }

    /** Shows the text set: the busy indicator goes and the screen is laid out again. */
    public void showContent() {
        loaded = true;
        hideBusy();
        relayout();
    }
}

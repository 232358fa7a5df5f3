package unnamed;

/**
 * The subscriptions screen: a status line, the options and the unsubscribe button, under a
 * header.
 */
public class ChoiceScreen extends ListScreen {

    public ChoiceScreen(GuideApp app, Navigator navigator, Container header, Picture background, CommandMenu menu) {
        super(app, navigator, header, background, menu);
    }
}

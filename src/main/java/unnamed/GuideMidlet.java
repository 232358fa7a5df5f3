package unnamed;

/**
 * The TV guide MIDlet (MIDlet-1 in tvguide.jad): the model is an AppContext and the controller a
 * GuideApp.
 */
public final class GuideMidlet extends AppMidlet {

    protected AppContext createModel() {
        return new AppContext();
    }

    protected EngineConfig createController(AppContext model) {
        return new GuideApp(model);
    }
}

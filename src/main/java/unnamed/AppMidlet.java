/*
 * Base MIDlet that shows a splash screen at construction and, when run, builds the engine, loads
 * the model through the subclass's createModel and builds two screens from layouts. Lifecycle
 * calls from the platform are routed to the engine: pauseApp either pauses the controller or posts
 * a PauseTask, and startApp resumes directly or posts a ResumeTask. The paused flag links the two,
 * so startApp only takes the resume path after pauseApp has actually paused the engine. When
 * Config.keepRunning is set, a pause request resumes the controller instead of stopping it.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public abstract class AppMidlet extends MIDlet implements Runnable {

    private AppContext model = null;
    protected GameContext engine = null;
    public Image image = null;
    Display display;
    public int viewX = 0;
    public int viewY = 0;
    public int viewWidth = 127;
    public int viewHeight = 148;

    protected abstract AppContext createModel() throws IOException;

    protected abstract EngineConfig createController(AppContext model);

    public AppMidlet() {
        display = Display.getDisplay(this);
        // The splash screen receives this MIDlet so it can be shown before run() has created any
        // engine.
        display.setCurrent(new SplashScreen(this,null));
    }

    private boolean paused = false;

    protected void startApp() {
        if (paused) {
            if (Config.keepRunning) {
                this.engine.controller.resume();
            } else {
                EffectHandle.post(new ResumeTask(this));
            }
        } else {
            // Before run() has built the engine there is nothing to resume yet.
            if (Config.keepRunning && engine != null) {
                this.engine.controller.resume();
            }
        }
    }

    /**
     * Creates the engine, loads the model and builds the screens,
     * then starts the engine.
     */
    public void run() {
        engine = new GameContext(this);

        try {
            // On IOException the model stays null, so createController later receives null and
            // must tolerate it.
            model = createModel();
        } catch (IOException ioe) {
            // The model stays null
        }
        ScreenBuilder view = new ScreenBuilder(engine);
        engine.displayable = (Displayable) view.build(Config.mainLayout);
        // Screen size is taken from the main displayable once it exists, so it must follow
        // build(Config.mainLayout).
        Resources.getInstance().setScreenSize(engine.displayable.getWidth(), engine.displayable.getHeight());

        engine.gameCanvas = (Displayable) view.build(ScreenBuilder.secondaryLayout);

        // The worker is posted before the engine itself, so it is queued first.
        EffectHandle.post(engine.worker);
        EffectHandle.post(engine);
    }

    /**
     * Each call delegates to the subclass with the current model, which is null until run() has
     * loaded it or if loading failed.
     */
    public final EngineConfig getController() {
        return createController(model);
    }

    protected void pauseApp() {
        // If the engine or controller does not exist yet, or the controller is inactive, the pause
        // is deferred to a posted PauseTask.
        if (engine == null || engine.controller == null || !engine.controller.active) {
            EffectHandle.post(new PauseTask(this));
        } else if (Config.keepRunning) {
            this.engine.controller.resume();
        } else {
            paused = true;
            engine.paused = true;
            engine.renderer.stop();
            engine.controller.pause();
        }
    }

    protected void destroyApp(boolean unconditional) {
        paused = false;
        if (engine != null) {
            engine.shutdown(false);
        }
    }

}

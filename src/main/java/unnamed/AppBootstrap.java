package unnamed;

import java.io.IOException;

/**
 * Brings the application up: GuideApp fills in the fonts, transport, backend and service, and,
 * while the terms have to be accepted, the terms screen. This class listens to that screen's menu
 * and, once the terms are accepted, saves the settings and starts the services. It takes the first
 * line-up, whose reply says whether the user is a trial user, before any screen of the guide is
 * built.
 */
public final class AppBootstrap implements ActionListener, ValueListener {
    public Font font;
    public AppContext storage;
    public Navigator navigator;
    public Transport transport;
    public Backend backend;
    /** The service the session uses: the backend, or the TrackedService wrapping it. */
    public Cancellable service;
    /** Whether a user id was known when the terms check ran. */
    public boolean registered;
    public ListScreen termsScreen;
    /** The agreement box; null on a terms-only screen. */
    public CheckBox termsCheckbox;

    private final GuideApp app;
    /** The last status given to setStatus. */
    private String status;
    private boolean started;

    public AppBootstrap(GuideApp app, Navigator navigator, AppContext storage) {
        this.app = app;
        this.navigator = navigator;
        this.storage = storage;
    }

    /**
     * The terms menu. OK goes on only while the agreement box is ticked (a terms-only screen has
     * none, so OK goes on there); Exit ends the application.
     */
    public void commandAction(Bounds source, Object action) {
        if (action.equals(Constants.exitCmd)) {
            navigator.exit();
            return;
        }
        if (action.equals(Constants.okCmd) && !started
                && (termsCheckbox == null || termsCheckbox.checked)) {
            // The services start once, however often OK is pressed while they come up.
            started = true;
            try {
                storeSettings();
                startServices();
            } catch (Exception e) {
                app.showFatalAlert(Constants.startupErrorText, null, null);
            }
        }
    }

    /**
     * Forgets what an earlier run saved for another release, server or vid: the terms acceptance
     * and the last viewed channel. The values are written by the next save.
     */
    public void clearSavedState() {
        Settings.termsAccepted = false;
        storage.put("termsAccepted", "false");
        storage.put("app_lastviewed", "");
    }

    /**
     * Records the terms as accepted and saves them with the release, server, vid and user they
     * were accepted for. Values that are not set are not saved; a failed save is ignored.
     */
    public void storeSettings() {
        Settings.termsAccepted = true;
        storage.put("termsAccepted", "true");
        put("releaseId", Settings.releaseId);
        put("serverUrl", Settings.serverUrl);
        put("vidId", Settings.vidId);
        put("userId", Settings.userId);
        try {
            storage.save();
        } catch (IOException e) {
        }
    }

    /**
     * Opens the viewing session over the service and asks for the channel line-up; the startup
     * completes when the reply is in.
     */
    public void startServices() {
        ViewSession session = new ViewSession(service, "mobile");
        app.setViewSession(session);
        backend.requestChannels(this, null);
        backend.start();
    }

    /**
     * The line-up: for a trial user it carries the buy URL, which puts the application in trial
     * mode before its screens are built. The entries go to the session.
     */
    public void onValue(ItemHolder lineup) {
        if (lineup.trial != null) {
            app.setPendingError(lineup.trial);
        }
        app.onValue(lineup);
        app.onStartupComplete();
    }

    /**
     * No line-up: the application records and reports the load error, then the startup completes.
     */
    public void onReset() {
        app.onReset();
        app.onStartupComplete();
    }

    public void setStatus(String status) {
        this.status = status;
    }

    private void put(String key, String value) {
        if (value != null) {
            storage.put(key, value);
        }
    }
}

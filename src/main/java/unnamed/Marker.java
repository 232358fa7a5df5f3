package unnamed;

/**
 * A change of the device volume, delivered to the controller on the worker thread; the viewing
 * screen shows the new volume.
 */
public final class Marker implements Runnable {

    private final PlayerCanvas owner;
    public int level;

    public Marker(PlayerCanvas owner, int level, boolean muted) {
        this.owner = owner;
        this.level = level;
    }

    public void run() {
        GuideApp app = (GuideApp) owner.context.controller;
        app.onVolumeChanged(this);
        if (app.mainScreen != null) {
            app.mainScreen.showVolume();
        }
    }
}

/*
 * Callbacks a viewing screen makes to its listener: one readiness check returning a boolean, then
 * eight void notifications about playback and pausing.
 */
package unnamed;

/**
 * Receives the viewing screen's state and playback events.
 */
public interface ScreenCallback {

    public boolean onMainScreenReady(MainScreen mainScreen);

    public void onPlaybackRetry();

    public void onPlaybackStarted();

    public void onPlaybackFailed();

    public void onPlaybackStopped();

    public void onPlaybackFinished();

    public void onPlaybackUpdate();

    public void onPaused();

    public void onResumed();
}

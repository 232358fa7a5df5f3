package unnamed;

/**
 * Receives the named player events that PlayerEventDispatcher delivers.
 */
public interface PlayerCallbacks {

    public void onStarted();

    public void onEndOfMedia();

    public void onError();

    public void onBufferingStarted();

    public void onBufferingEnded();

    public void onResumeFailed();

    public void onPaused();

    public void onMediaStarted();

    public void onUnhandled();
}

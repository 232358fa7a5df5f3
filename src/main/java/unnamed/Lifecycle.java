package unnamed;

/**
 * Device and network events that reach the application while it runs.
 */
public interface Lifecycle {

    public void onInterrupt();

    public void onSuspend();

    public void onIdle();

    public void onNetworkChanged(int networkType, boolean available);

    public void onNetworkLost();

    public void onNetworkRestored();
}

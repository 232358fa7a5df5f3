package unnamed;

/**
 * An interface for classes that process the data held by
 * {@link ItemHolder}s.
 */
public interface ValueListener {

    /**
     * Called when there's an update for the data of an {@link ItemHolder}.
     * @param source the ItemHolder that has been updated
     */
    public void onValue(ItemHolder source);
    
    /**
     * Called when the data has been reset or cleared.
     */
    public void onReset();
}

package unnamed;

/**
 * A failure of the statistics store.
 */
public class StoreException extends Exception {

    public StoreException(String message) {
        super(message);
    }
}

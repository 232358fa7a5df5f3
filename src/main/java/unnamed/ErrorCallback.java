package unnamed;

/**
 * Receives the outcome of a record store request made on its behalf, such as a statistics flush.
 */
public interface ErrorCallback {

    public void onRecordLoaded(StoreRecord record, Class storeClass, String recordId, Object state);

    public void onRecordError(StoreException error, Class storeClass, String recordId, Object state);
}

package unnamed;

/**
 * A record loaded from the statistics store, handed to ErrorCallback.onRecordLoaded. Its contents
 * come with the statistics work.
 */
public class StoreRecord {
}

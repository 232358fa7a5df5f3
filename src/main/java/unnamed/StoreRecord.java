package unnamed;

/**
 * A statistics event as the EventBus keeps it: its line of name=value pairs and the id of its
 * record in the statistics store (0 while it has none). Its class is the event's type; each
 * such class is registered with the EventBus. ErrorCallback.onRecordLoaded hands over each
 * event a flush delivered.
 */
public class StoreRecord {

    public int id;

    public String data;
}

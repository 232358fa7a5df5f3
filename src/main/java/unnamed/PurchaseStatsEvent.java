package unnamed;

/**
 * The statistics event type of the premium purchase navigation, registered with the EventBus.
 */
public class PurchaseStatsEvent extends StoreRecord {
}

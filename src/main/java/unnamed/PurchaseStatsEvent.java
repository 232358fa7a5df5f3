package unnamed;

/**
 * The statistics event type for purchase records, registered with the EventBus.
 */
public class PurchaseStatsEvent {
}

package unnamed;

/**
 * The statistics event type of interaction records (zone items, offers, banner impressions),
 * alerts and the requests through TrackedService, registered with the EventBus.
 */
public class InteractionStatsEvent extends StoreRecord {
}

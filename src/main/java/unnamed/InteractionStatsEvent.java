package unnamed;

/**
 * The statistics event type for interaction records, registered with the EventBus.
 */
public class InteractionStatsEvent {
}

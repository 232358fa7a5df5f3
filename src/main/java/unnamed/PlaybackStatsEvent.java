package unnamed;

/**
 * The statistics event type of playback records and of the times the guide was shown and
 * hidden, registered with the EventBus.
 */
public class PlaybackStatsEvent extends StoreRecord {
}

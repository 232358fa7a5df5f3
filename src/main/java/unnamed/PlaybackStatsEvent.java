package unnamed;

/**
 * The statistics event type for playback records, registered with the EventBus.
 */
public class PlaybackStatsEvent {
}

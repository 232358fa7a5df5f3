package unnamed;

/**
 * The key of an open playback statistics record: the channel being played.
 */
public class PlaybackKey {

    public int channelId;
}

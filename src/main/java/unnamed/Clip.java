package unnamed;

/**
 * A timed part of a broadcast. Times are in the same unit as the playlist's current time.
 */
public class Clip {
    public String title;
    public String subtitle;
    public int start;
    public int duration;
}

package unnamed;

/**
 * A featured banner shown on the guide from start to end (0: open).
 */
public class FeatureBanner {
    /** The image cache id of the banner image */
    public int imageId;

    public long start;

    public long end;
}

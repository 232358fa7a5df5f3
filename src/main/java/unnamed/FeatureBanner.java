package unnamed;

/**
 * A featured banner shown on the player.
 */
public class FeatureBanner {
    /** The image cache id of the banner image */
    public int imageId;
}

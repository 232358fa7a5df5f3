package unnamed;

/**
 * The viewer profile sent with a stream request. GuideApp compares and may blank the fields.
 */
public class Profile {
    public String provider;
    public String region;
    public String language;
}

package unnamed;

/**
 * Tells which request a zone update answers.
 */
public class ProfileUpdate {

    public RequestEvent request;
}

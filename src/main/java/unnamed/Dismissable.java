package unnamed;

/**
 * Answers a confirmation that the user accepts or declines.
 */
public interface Dismissable {

    public void confirmAccepted(Object request);

    public void confirmDeclined(Object request);
}

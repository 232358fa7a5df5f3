package unnamed;

/**
 * A text document loaded from the server, such as the EULA or the privacy policy.
 */
public class TextDocument {

    public String name;

    public String text;
}

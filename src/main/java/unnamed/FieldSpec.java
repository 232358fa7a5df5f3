package unnamed;

/**
 * The input field an interaction asks for: its type ("numeric"), the label shown above it, the key
 * its value is stored under ("zipcode") and its maximum length.
 */
public class FieldSpec {
    public String type;
    public String label;
    public String key;
    public int maxLength;
}

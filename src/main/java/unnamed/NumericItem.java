package unnamed;

/**
 * A numeric offer: an optional input field, and the URL opened with the entered value.
 */
public class NumericItem extends MenuItem {
    public FieldSpec spec;
    public TextSpec url;
}

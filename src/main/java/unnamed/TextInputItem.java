package unnamed;

/**
 * A text offer: an optional input field, and the message sent by SMS to number.
 */
public class TextInputItem extends MenuItem {
    public FieldSpec spec;
    public String number;
    public TextSpec message;
}

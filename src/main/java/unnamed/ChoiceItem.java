package unnamed;

/**
 * A channel offer: the channel codes it tunes to.
 */
public class ChoiceItem extends MenuItem {
    public String[] choices;
}

package unnamed;

/**
 * A place in a TextSpec filled with the value of the field whose key is name.
 */
public class Segment {
    public String name;
}

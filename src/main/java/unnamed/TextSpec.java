package unnamed;

/**
 * A text template: literal parts interleaved with segments that name entered field values.
 */
public class TextSpec {
    public String[] parts;
    public Segment[] segments;
}

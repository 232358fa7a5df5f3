package unnamed;

/**
 * A document request, handed back with its reply.
 */
public class ContentRequest {

    /** The name of the requested document */
    public String name;
}

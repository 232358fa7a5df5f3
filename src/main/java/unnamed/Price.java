package unnamed;

/**
 * A price of an offer, shown through a ticker.
 */
public class Price {
    /** The id of the ticker that shows this price */
    public int tickerId;
}

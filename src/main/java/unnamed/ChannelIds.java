package unnamed;

/**
 * Channel and guide identifiers as they appear in settings and offers.
 */
public final class ChannelIds {

    private ChannelIds() {
    }

    /**
     * Parses a decimal identifier. A malformed one throws NumberFormatException, which is an
     * IllegalArgumentException.
     */
    public static int parse(String id) {
        return Integer.parseInt(id);
    }
}

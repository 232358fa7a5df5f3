package unnamed;

/**
 * The plain transport used when no protocol version is configured, or as the plain fallback. Its
 * requests carry no protocol version.
 */
public class BasicTransport extends Transport {

    public BasicTransport(String url, String path, String appId) {
        super(url, path, appId);
    }

    final String getVersion() {
        return null;
    }
}

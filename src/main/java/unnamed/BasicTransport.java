package unnamed;

/**
 * The plain transport used when no protocol version is configured, or as the plain fallback.
 */
public class BasicTransport extends Transport {

    public BasicTransport(String url, String path, String appId) {
        super(url, path, appId);
    }
}

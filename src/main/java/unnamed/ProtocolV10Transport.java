package unnamed;

/**
 * The transport for protocol version 1.0. With a secure host and path it is the secure one.
 */
public class ProtocolV10Transport extends Transport {

    /** The secure host and path; null for the plain transport */
    protected final String secureHost;

    protected final String securePath;

    public ProtocolV10Transport(String url, String path, String appId) {
        this(url, path, appId, null, null);
    }

    public ProtocolV10Transport(String url, String path, String appId, String secureHost, String securePath) {
        super(url, path, appId);
        this.secureHost = secureHost;
        this.securePath = securePath;
    }
}

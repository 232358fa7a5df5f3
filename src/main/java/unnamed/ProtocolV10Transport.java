package unnamed;

/**
 * The transport for protocol version 1.0: its requests carry the version "1.0". With a secure
 * host and path it is the secure one and posts to that host and path instead.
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

    String getVersion() {
        return "1.0";
    }

    final String getAddress() {
        return secureHost != null ? secureHost + securePath : url + path;
    }
}

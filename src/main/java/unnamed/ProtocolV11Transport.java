package unnamed;

/**
 * The transport for protocol version 1.1: its requests carry the version "1.1". With a secure
 * host and path it is the secure one and posts to that host and path instead.
 */
public class ProtocolV11Transport extends ProtocolV10Transport {

    public ProtocolV11Transport(String url, String path, String appId) {
        super(url, path, appId);
    }

    public ProtocolV11Transport(String url, String path, String appId, String secureHost, String securePath) {
        super(url, path, appId, secureHost, securePath);
    }

    final String getVersion() {
        return "1.1";
    }
}

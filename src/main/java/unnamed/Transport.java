package unnamed;

/**
 * The way requests reach the server: its URL, the service path, the application id and the extra
 * request headers.
 */
public abstract class Transport {

    protected final String url;

    protected final String path;

    protected final String appId;

    /** Extra request headers as name, value pairs; null for none */
    protected String[] headers;

    protected Transport(String url, String path, String appId) {
        this.url = url;
        this.path = path;
        this.appId = appId;
    }

    public final void setHeaders(String[] headers) {
        this.headers = headers;
    }
}

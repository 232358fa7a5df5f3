package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * The way requests reach the server: its URL, the service path, the application id and the extra
 * request headers. A request is one HTTP POST of a request element to the service address; the
 * reply is the body of the answer.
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

    /**
     * The protocol version written into each request; null writes none.
     */
    abstract String getVersion();

    /**
     * The address the requests are posted to.
     */
    String getAddress() {
        return url + path;
    }

    /**
     * Posts the request and returns the body of the reply.
     *
     * @throws IOException when the server cannot be reached or does not answer with 200 OK
     */
    final byte[] send(byte[] request) throws IOException {
        HttpConnection connection = (HttpConnection) Connector.open(getAddress());
        try {
            connection.setRequestMethod(HttpConnection.POST);
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            if (headers != null) {
                for (int i = 0; i + 1 < headers.length; i += 2) {
                    connection.setRequestProperty(headers[i], headers[i + 1]);
                }
            }
            OutputStream out = connection.openOutputStream();
            out.write(request);
            out.close();
            int status = connection.getResponseCode();
            if (status != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP " + status);
            }
            InputStream in = connection.openInputStream();
            try {
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    reply.write(buffer, 0, n);
                }
                return reply.toByteArray();
            } finally {
                in.close();
            }
        } finally {
            connection.close();
        }
    }
}

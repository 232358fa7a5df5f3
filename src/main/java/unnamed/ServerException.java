package unnamed;

/**
 * An error reported by the server, with the server's error code.
 */
public class ServerException extends Exception {

    public final int code;

    public ServerException(int code) {
        this.code = code;
    }
}

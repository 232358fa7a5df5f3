/*
 * Collects debug lines and sends them to a remote socket in batches. log() prefixes each message
 * with the elapsed time since startup and the calling thread, prints it to standard output, and,
 * when an instance exists and is enabled, escapes it and queues it on pendingLines. run() wakes
 * about once a second and calls flush(), which swaps pendingLines and flushLines under the
 * instance lock and then writes the swapped batch outside the lock. The host comes from Config key
 * "DEBUG::HOST", falling back to defaultHost. A write failure closes the connection, and the next
 * flush reopens it.
 */
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.StreamConnection;

public final class DebugLogger implements Runnable
{
    /**
     * While null, log only prints to standard output and queues nothing.
     */
    private static DebugLogger instance = null;
    /**
     * When set, log drops every message that comes from any other thread.
     */
    private static Thread ownerThread = null;
    /**
     * Captured at class initialization and used as the zero point by elapsedTimestamp.
     */
    public static long startTime = System.currentTimeMillis();

    /**
     * While false, enqueue and flush return at once, so nothing is buffered or sent.
     */
    private boolean enabled = false;

    /**
     * Double buffer: log appends here, and flush swaps this vector with flushLines before sending.
     */
    private Vector pendingLines = new Vector();
    private Vector flushLines = new Vector();
    private Thread thread = null;
    private boolean running = true;

    private Connection connection = null;
    private OutputStream outputStream = null;
    private static String initialHost  = null;
    /**
     * Copies initialHost's value when the class initializes, so a later assignment to initialHost
     * does not change it.
     */
    private static String defaultHost = initialHost;

    private DebugLogger() {
    }

    public final void run() {
        // Stops once running is false or when run is executing on a thread other than the stored
        // one.
        while (running && Thread.currentThread() == thread) {
            try {
                // Sleeping before each flush batches the lines, so at most one send happens per
                // second.
                Thread.sleep(1000);
                flush();
            }
            catch (InterruptedException ex) {
                new StringBuffer().append("interrupted: ").append(ex).toString();
            }
            catch (Exception ex) {
                new StringBuffer().append("run(): ").append(ex).toString();
            }
        }
    }

    public static void log(String message) {
        if (message == null) {
            return;
        }
        if (ownerThread != null && ownerThread != Thread.currentThread()) {
            return;
        }
        // A message "hi" logged 125007 ms after start becomes "02:05.007 <thread toString> hi"
        // plus a newline.
        message = new StringBuffer().append(String.valueOf(elapsedTimestamp())).append(" ").append(Thread.currentThread()).append(" ").append(message).append("\n").toString();
        System.out.print(message);
        if (instance != null) {
            instance.enqueue(message);
        }
    }

    // Formats the time since startup as mm:ss.mmm
    private static String elapsedTimestamp() {
        long now     = System.currentTimeMillis();
        long elapsed = now - startTime;
        long secs    = elapsed / 1000;
        long ms      = elapsed % 1000;
        long mins    = secs / 60;
        secs         = secs % 60;
        mins         = mins % 60;
        // Adding 100 or 1000 and dropping the first digit zero-pads each field. For elapsed
        // 125007: secs 125, ms 7, mins 2, secs 5, giving "02:05.007". Minutes wrap at 60, so the
        // hour is lost.
        return new StringBuffer().append(String.valueOf(mins + 100).substring(1)).append(":").append(String.valueOf(secs + 100).substring(1)).append(".").append(String.valueOf(ms + 1000).substring(1)).toString();
    }

    private void enqueue(String message) {
        if (!enabled) {
            return;
        }
        // Locks on the instance so that appending cannot overlap flush's buffer swap.
        synchronized (this) {
            pendingLines.addElement(escape(message));
        }
    }

    // Replaces characters outside printable ASCII (except line breaks) with \\uXXXX escapes
    private static String escape(String in) {
        if (in == null) {
            return "null";
        }
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < in.length(); i++) {
            char c;
            // && binds tighter than ||, so a character is kept when it is in the space-to-tilde
            // range or is CR or LF.
            if ((c = in.charAt(i)) >= ' ' && c <= '~' || c == '\n' || c == '\r') {
                out.append(c);
                continue;
            }
            out.append("\\u");
            // Emits the four hex nibbles from high to low in lower case, so U+00E9 becomes the
            // escape u00e9 after the backslash.
            out.append(Integer.toHexString(0xF & c >> 12));
            out.append(Integer.toHexString(0xF & c >> 8));
            out.append(Integer.toHexString(0xF & c >> 4));
            out.append(Integer.toHexString(0xF & c >> 0));
        }
        return out.toString();
    }

    private void flush() {
        if (!enabled) {
            return;
        }
        synchronized (this) {
            if (pendingLines == null || pendingLines.size() == 0) {
                return;
            }
            // Swaps only when the previous batch has been emptied, so a batch that is still being
            // sent is never replaced.
            if (flushLines == null || flushLines.size() != 0) {
                return;
            }
            // Swap buffers so new lines can be queued while sending
            Vector temp = pendingLines;
            pendingLines = flushLines;
            flushLines = temp;
        }
        try {
            // The Config value takes precedence, and defaultHost is used only when the Config
            // lookup gives null.
            String host = Config.getString("DEBUG::HOST", null);
            if (host == null) {
                host = defaultHost;
            }
            if (host == null) {
                // Returning here still runs the finally block, so the swapped batch is discarded
                // when no host is known.
                return;
            }
            new StringBuffer().append("FLUSH_NOW Debug...... host=").append(host).toString();
            // Reuses an existing connection, so the socket is opened only on the first flush or
            // after a failure.
            openConnection(host);
            int n = flushLines.size();
            for (int i = 0; i < n; i++) {
                String str = (String)flushLines.elementAt(i);
                // Lines were escaped to ASCII by enqueue, so the default-encoding getBytes writes
                // one byte per character.
                outputStream.write(str.getBytes());
            }
            flushLines.removeAllElements();
            outputStream.flush();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            // Nulls connection and stream so that the next flush opens a fresh socket, while the
            // finally block drops this batch.
            closeConnection();
            return;
        }
        finally {
            // Leaves flushLines empty on every exit path, which the size check above needs before
            // the next swap.
            flushLines.removeAllElements();
        }
    }

    private void closeConnection() {
        try {
            // Each close sits in its own try, so a null field or a failing close still lets the
            // other field be cleared.
            connection.close();
        }
        catch (Exception ex) {}
        connection = null;
        try {
            outputStream.close();
        }
        catch (Exception ex2) {}
        outputStream = null;
    }

    private void openConnection(String host) throws IOException {
        if (connection != null) {
            return;
        }
        if (host == null) {
            return;
        }
        String url = new StringBuffer().append("socket://").append(host).toString();
        new StringBuffer().append("OpenConnection: opening ").append(url).toString();
        // true asks for timeout exceptions.
        connection = (StreamConnection)Connector.open(url, Connector.READ_WRITE, true);
        // The connection is cast to OutputConnection to get the stream that flush writes the batch
        // to.
        outputStream = ((OutputConnection)connection).openOutputStream();
    }
}

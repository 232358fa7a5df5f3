/*
 * Starts the server on a temporary copy of the data file and starts the program. It then changes
 * the service status in that copy to shutdown and runs a roaming check on the program's worker
 * thread. The test passes once the alert screen shows the shutdown text and the program is no
 * longer active. alertText reads the visible alert for other tests as well.
 */
package unnamed;

import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * The service status in the stand-in's data file set to shutdown: the next roaming and service
 * check ends the program with its shutdown alert.
 */
public class ShutdownIT {

    @Test
    public void theNextCheckAfterTheServiceShutsDownEndsTheProgram() throws Exception {
        Path data = StandIn.data();
        HttpServer server = StandIn.server(data);
        try {
            final Object app = StandIn.startAccepted();
            // Gives start-up a second before the active flag is read.
            Thread.sleep(1000);
            assertEquals("running before the change", Boolean.TRUE, StartIT.get(app, "active"));

            String text = new String(Files.readAllBytes(data), StandardCharsets.UTF_8);
            Files.write(data, text.replace("service: running", "service: shutdown").getBytes(StandardCharsets.UTF_8));
            StandIn.onWorker(app, () -> {
                try {
                    java.lang.reflect.Field next = app.getClass().getDeclaredField("nextRoamingCheck");
                    next.setAccessible(true);
                    // Resetting nextRoamingCheck to 0 before the onTimer call is what the test
                    // relies on to make this roamingDetection tick run a check.
                    next.setLong(app, 0L);
                    app.getClass().getMethod("onTimer", Object.class, Object.class).invoke(app, "roamingDetection", null);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });

            final Object shutdownText = StartIT.get(StartIT.programClass(app, "Constants"), "shutdownText");
            // Compared by identity: the alert must show the very string held in
            // Constants.shutdownText.
            assertNotNull("no shutdown alert", StandIn.await(() -> alertText(app) == shutdownText ? app : null));
            assertEquals(Boolean.FALSE, StartIT.get(app, "active"));
        } finally {
            server.stop(0);
        }
    }

    /** The text of the alert screen while it is shown, else null. */
    static Object alertText(Object app) throws Exception {
        Object alert = StartIT.get(app, "alertScreen");
        // Null unless the alert screen is the navigator's current screen, so a stale alert does
        // not count.
        return alert != null && StartIT.get(StartIT.get(app, "navigator"), "screen") == alert
                ? StartIT.get(StartIT.get(app, "alertArrows"), "text") : null;
    }
}

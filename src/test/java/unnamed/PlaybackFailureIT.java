package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.sun.net.httpserver.HttpServer;

/**
 * A program whose stream cannot be read (the stand-in server is gone) is tried again after each
 * failure; the fourth failure ends the program with the fatal alert.
 */
public class PlaybackFailureIT {

    @Test
    public void theFourthFailedPlayEndsWithTheFatalAlert() throws Exception {
        HttpServer server = StandIn.server(StandIn.data());
        final Object app;
        try {
            app = StandIn.startAccepted();
            final Object main = StandIn.await(() -> StartIT.get(app, "mainScreen"));
            assertNotNull("the start channel does not play", StandIn.await(() -> StartIT.get(main, "player") != null
                    && Boolean.TRUE.equals(StartIT.get(StartIT.get(main, "player"), "playing")) ? main : null));
        } finally {
            server.stop(0);
        }
        // Guide, the next channel, Fire: its stream is asked of the server that is gone
        Canvas canvas = (Canvas) MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
        StandIn.key(canvas, -7);
        StandIn.key(canvas, canvas.getKeyCode(Canvas.DOWN));
        StandIn.key(canvas, canvas.getKeyCode(Canvas.FIRE));

        Object appName = StartIT.get(StartIT.programClass(app, "Settings"), "appName");
        String fatal = ((String) StartIT.get(StartIT.programClass(app, "Constants"), "playbackFailedFormat"))
                .replace("{0}", (String) appName);
        assertNotNull("no fatal alert", StandIn.await(() -> fatal.equals(ShutdownIT.alertText(app)) ? app : null));
        assertEquals(4, StartIT.get(app, "retryCount"));
        assertEquals(Boolean.FALSE, StartIT.get(app, "active"));
        assertEquals("Wild Coasts", StartIT.get(StartIT.get(app, "mainScreen"), "programTitle"));
    }
}

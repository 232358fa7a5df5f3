package unnamed;

import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.sun.net.httpserver.HttpServer;

/**
 * The terms gate over starts of the program in one emulator session, with MicroEmulator's
 * file-backed record stores (in a temporary user.home), so that what a start saves is there for
 * the next one.
 */
public class TermsIT {

    @Test
    public void theTermsAreAcceptedOnceForEachReleaseServerAndVid() throws Exception {
        System.setProperty("user.home", Files.createTempDirectory("terms").toString());
        HttpServer server = StandIn.server(StandIn.data());
        try {
            // first start: OK with the box not ticked stays on the terms screen
            final Object terms = start("tvguide.jad");
            final Object app = StartIT.get(terms, "eventListener");
            StandIn.key(canvas(), -7);
            Thread.sleep(1000);
            assertSame(terms, StartIT.get(StartIT.get(app, "navigator"), "screen"));
            assertNotNull("the services started", StartIT.get(app, "bootstrap"));

            // ticked, OK saves the settings and starts the services
            Canvas canvas = canvas();
            StandIn.key(canvas, canvas.getKeyCode(Canvas.DOWN));
            StandIn.key(canvas, canvas.getKeyCode(Canvas.FIRE));
            StandIn.key(canvas, -7);
            assertNotNull("no start-up", StandIn.await(() -> StartIT.get(app, "bootstrap") == null ? app : null));
            exit(app);

            // the next start goes straight on
            final Object next = StartIT.get(start("tvguide.jad"), "eventListener");
            assertNotNull("the terms again", StandIn.await(() -> StartIT.get(next, "bootstrap") == null ? next : null));
            // its store fails when Exit closes it: the program still shuts down
            Object records = StartIT.get(StartIT.get(next, "storage"), "records");
            StartIT.call(StartIT.get(records, "store"), "closeRecordStore", null);
            final MIDlet midlet = (MIDlet) StartIT.get(StartIT.get(StartIT.get(next, "navigator"), "context"), "midlet");
            assertNotNull(MIDletBridge.getMIDletContext(midlet));
            exit(next);
            // the MIDlet reports itself destroyed only after the shutdown has stopped the worker
            assertNotNull("not shut down",
                    StandIn.await(() -> MIDletBridge.getMIDletContext(midlet) == null ? midlet : null));

            // a changed release asks again; Exit there ends the program
            Path jad = Paths.get("target/changed-release.jad");
            String text = new String(Files.readAllBytes(Paths.get("tvguide.jad")), StandardCharsets.UTF_8);
            Files.write(jad, text.replace("releaseId: 1.0.0", "releaseId: 1.0.1")
                    .replace("target/tvguide-1.0.jar", "tvguide-1.0.jar").getBytes(StandardCharsets.UTF_8));
            Object again = start(jad.toString());
            final Object changed = StartIT.get(again, "eventListener");
            assertSame(StartIT.get(StartIT.get(changed, "bootstrap"), "termsScreen"), again);
            StandIn.key(canvas(), -6);
            assertNotNull("still running",
                    StandIn.await(() -> Boolean.FALSE.equals(StartIT.get(changed, "active")) ? changed : null));
        } finally {
            server.stop(0);
        }
    }

    private static Object start(String jad) throws Exception {
        return StartIT.start("--rms", "file", "--appclassloader", "system", jad);
    }

    private static Canvas canvas() {
        return (Canvas) MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
    }

    /** Exit from the viewing screen's menu; the program flushes and closes its record store. */
    private static void exit(final Object app) throws Exception {
        StandIn.command(app, "exitCmd");
        assertNotNull("still running",
                StandIn.await(() -> Boolean.FALSE.equals(StartIT.get(app, "active")) ? app : null));
    }
}

/*
 * Drives the running guide program's statistics by reflection against a local HTTP server, with
 * the tests run in name order so that each starts from the state the one before it leaves. One
 * server, data file, program instance, canvas and event-bus class are set up once and shared. The
 * tests press keys through ZonesIT.press and read the bus's static instance and its queue Vector.
 * They also append rules to the server's data file to change how the server answers.
 */
package unnamed;

import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import com.sun.net.httpserver.HttpServer;

/**
 * Statistics and feature banners against the stand-in server: the guide's feature banner, the
 * premium navigation as a purchase event, the statistics queue kept in its record store across a
 * restart of the bus, the Help screen's DIAG (counters), CLEAR (upload) and TIME (schedule view)
 * codes, and a failed upload and a full queue in the counters.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StatisticsIT {

    /**
     * Set once before the first test and never reset, so a later test sees the screens, queue and
     * counters left by the earlier ones.
     */
    private static HttpServer server;
    private static Path data;
    private static Object app;
    private static Canvas canvas;
    private static Class bus;

    @BeforeClass
    public static void startServerAndProgram() throws Exception {
        data = StandIn.data();
        server = StandIn.server(data);
        app = StandIn.startAccepted();
        canvas = (Canvas) MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
        // Taken from the running program's own class loader, so its static fields are the ones the
        // program actually uses.
        bus = StartIT.programClass(app, "EventBus");
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Test
    public void aTheGuideShowsTheScheduledBannerAndThePremiumScreenIsAPurchaseEvent() throws Exception {
        StandIn.command(app, "guideCmd");
        // The player screen appears some time after the command; await polls until it exists, then
        // its banner holder is read.
        final Object banner = StartIT.get(StandIn.await(() -> StartIT.get(app, "playerScreen")), "banner");
        // The banner counts as shown only when both the holder and the image inside it are set.
        Object image = StandIn.await(() -> {
            Object shown = StartIT.get(banner, "image");
            return shown != null && StartIT.get(shown, "image") != null ? shown : null;
        });
        assertNotNull("no banner on the guide", image);
        assertEquals("image7", StartIT.get(image, "name"));

        // the third row is the premium Feature Film
        ZonesIT.press(canvas.getKeyCode(Canvas.DOWN));
        ZonesIT.press(canvas.getKeyCode(Canvas.DOWN));
        ZonesIT.press(canvas.getKeyCode(Canvas.FIRE));
        assertNotNull("no purchase event", StandIn.await(() -> event("PurchaseStatsEvent",
                "App premiumPurchase PREMIUM_PURCHASE_NAVIGATION ")));
    }

    @Test
    public void bDiagShowsTheCountersAndTheQueueIsReadBackFromItsStore() throws Exception {
        StandIn.command(app, "helpCmd");
        // Typed on the Help screen, this is the DIAG code, whose alert text lists the counters,
        // including the queued events.
        type("#3424");
        assertNotNull("no DIAG alert", StandIn.await(() -> {
            Object text = ShutdownIT.alertText(app);
            return text != null && ((String) text).contains("\nEvents queued: ") ? text : null;
        }));
        // DIAG also queues an interaction event whose data begins with the alert text; waiting for
        // it makes the snapshot below include it.
        StandIn.await(() -> event("InteractionStatsEvent", "alert=User: 1001\n"));
        // Cloned so the snapshot keeps the old element references after stop and start refill the
        // queue.
        Vector before = (Vector) queue().clone();
        // Stop then start run on the program's worker; the loop then expects new objects of the
        // same classes with equal data, read back from the record store.
        StandIn.onWorker(app, () -> {
            try {
                bus.getMethod("stop").invoke(instance());
                bus.getMethod("start").invoke(instance());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        Vector after = queue();
        assertEquals(before.size(), after.size());
        for (int i = 0; i < before.size(); i++) {
            assertNotSame(before.elementAt(i), after.elementAt(i));
            assertSame(before.elementAt(i).getClass(), after.elementAt(i).getClass());
            assertEquals(StartIT.get(before.elementAt(i), "data"), StartIT.get(after.elementAt(i), "data"));
        }
    }

    @Test
    public void cClearUploadsTheQueueToTheServer() throws Exception {
        ZonesIT.press(-7);
        // Counts taken before the upload: for example, 3 queued and 5 already sent must end with
        // an empty queue and 8 sent.
        final int queued = queue().size();
        final int sent = (Integer) StartIT.get(instance(), "sentEvents");
        assertTrue(queued > 0);
        type("#25327");
        assertNotNull("the queue was not uploaded", StandIn.await(
                () -> queue().isEmpty() && (Integer) StartIT.get(instance(), "sentEvents") == sent + queued ? app : null));
        // Loaded by name through this test's class path; its static stats list holds the uploaded
        // event lines as strings.
        List uploads = (List) Class.forName("GuideServer").getField("stats").get(null);
        assertTrue(uploads.toString(), uploads.stream().anyMatch(e -> ((String) e).startsWith(
                "PurchaseStatsEvent App premiumPurchase PREMIUM_PURCHASE_NAVIGATION flowId=")));
        // The queued data ends in a real newline, and the uploaded line must carry it as a
        // backslash followed by n.
        assertTrue(uploads.stream().anyMatch(e -> ((String) e).startsWith("InteractionStatsEvent alert=User: 1001\\n")));
    }

    @Test
    public void dAFailedUploadKeepsTheEventsAndAFullQueueDropsThem() throws Exception {
        // Appends an error rule for stats to the data file, so the following upload is answered
        // with an error.
        Files.write(data, "\nerror: stats | 5000\n".getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        type("#3424");
        ZonesIT.press(-7);
        // Waits until the DIAG code has queued something, so the upload has events to fail with.
        StandIn.await(() -> queue().isEmpty() ? null : app);
        final int queued = queue().size();
        type("#25327");
        // A failed upload adds every queued event to failedEvents and keeps them all in the queue.
        assertNotNull("the failed upload was not counted", StandIn.await(
                () -> (Integer) StartIT.get(instance(), "failedEvents") == queued ? app : null));
        assertEquals(queued, queue().size());

        // setCapacity is static and is set to the current size, so the event the next DIAG adds
        // does not fit: with 4 queued, the fifth is dropped and counted, and the size stays 4.
        bus.getMethod("setCapacity", int.class).invoke(null, queued);
        type("#3424");
        assertNotNull("the event beyond the capacity was not dropped",
                StandIn.await(() -> (Integer) StartIT.get(instance(), "droppedEvents") >= 1 ? app : null));
        assertEquals(queued, queue().size());
        ZonesIT.press(-7);
    }

    @Test
    public void eTheTimeCodeShowsTheScheduleOnTheViewingScreen() throws Exception {
        // The TIME code gives the main screen a schedule view bound to its activity and to the
        // app's feature schedule.
        type("#8463");
        final Object main = StartIT.get(app, "mainScreen");
        Object view = StandIn.await(() -> StartIT.get(main, "debugView"));
        assertNotNull("no schedule view", view);
        assertSame(StartIT.get(main, "activity"), StartIT.get(view, "owner"));
        assertSame(StartIT.get(app, "featureSchedule"), StartIT.get(view, "schedule"));
    }

    /** Types the keys on the phone's keypad. */
    private static void type(String keys) {
        for (char c : keys.toCharArray()) {
            // Each character is sent as its own char value as the key code.
            ZonesIT.press(c);
        }
    }

    private static Object instance() throws Exception {
        // The bus argument is a Class, so get reads the static field instance.
        return StartIT.get(bus, "instance");
    }

    private static Vector queue() throws Exception {
        // The live queue, not a copy; callers that need a snapshot clone it.
        return (Vector) StartIT.get(instance(), "queue");
    }

    /** The queued event of this type whose line starts so, or null. */
    private static Object event(String type, String start) throws Exception {
        // Returns the first match in queue order, matched by simple class name and by the prefix
        // of its data string.
        for (Object e : queue()) {
            if (e.getClass().getSimpleName().equals(type) && ((String) StartIT.get(e, "data")).startsWith(start)) {
                return e;
            }
        }
        return null;
    }
}

/*
 * Exercises premium programs in WAP purchase mode against the local server, whose data copy adds a
 * subscription for a GONE product. The tests run in name order on one shared program. They cover
 * the purchase screen with the server's description, the preview channel, subscribing through a
 * platform request and then a session reload, and the subscriptions list with its unsubscribe
 * page. The static helpers, which pick a line-up program, set Config flags, wait for a screen and
 * read the playing id, are reused by SmsPurchaseIT.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Path;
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
 * Premium programs and subscriptions in WAP mode (Config.smsPurchase off) against the stand-in:
 * Sports+ (the line-up's 6th channel) is premium, Sports Preview its preview channel.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PremiumIT {

    private static Path data;
    private static HttpServer server;
    private static Object app;
    /**
     * URLs of the platform requests the program makes, in order: the subscribe URL lands at index
     * 0 and the unsubscribe URL at index 1.
     */
    private static Vector<String> urls;

    @BeforeClass
    public static void startServerAndProgram() throws Exception {
        // a subscription whose product the server leaves out of its channel infos
        data = StandIn.data("subscription: NEWS | normal", "subscription: NEWS | normal\nsubscription: GONE | normal");
        server = StandIn.server(data);
        urls = TrialIT.platformRequests();
        app = StandIn.startAccepted();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /** GuideApp.onProgramSelected with the line-up's program at this index, on the worker. */
    static void select(final Object app, int index) throws Exception {
        StandIn.onWorker(app, selectTask(app, index));
    }

    /** The task that select runs on the worker. */
    static Runnable selectTask(final Object app, int index) throws Exception {
        Object channels = StartIT.call(StartIT.get(app, "viewSession"), "getChannelList", null);
        // The channel list is read through its get(int) by reflection; callers pass index 5, the
        // line-up's sixth program.
        final Object program = channels.getClass().getMethod("get", int.class).invoke(channels, index);
        // Read here, outside the task, so the worker gets the playlist as it stood when the task
        // was built.
        final Object playlist = StartIT.get(app, "playlist");
        return () -> {
            try {
                // Matched by name over all public methods, so the parameter types need not be
                // spelled out; every method named onProgramSelected receives the same three
                // arguments.
                for (Method m : app.getClass().getMethods()) {
                    if (m.getName().equals("onProgramSelected")) {
                        m.invoke(app, playlist, program, null);
                    }
                }
            } catch (Exception e) {
                // Wrapped because Runnable.run cannot throw checked exceptions; StandIn.onWorker
                // counts its latch down in finally, so a failure does not leave the test waiting.
                throw new RuntimeException(e);
            }
        };
    }

    static void config(Object app, String flag, boolean value) throws Exception {
        // Config flags are static booleans, so the value is set with a null target; it stays set
        // for every later test on this program's classes.
        Field f = StartIT.programClass(app, "Config").getDeclaredField(flag);
        f.setAccessible(true);
        f.setBoolean(null, value);
    }

    /** Waits until this GuideApp field's screen is the one shown. */
    static Object shown(final Object app, final String field) throws Exception {
        return StandIn.await(() -> {
            Object screen = StartIT.get(app, field);
            // Compared by identity with the screen TrialIT reports as current; a field that is set
            // but not yet shown keeps the wait going.
            return screen != null && screen == TrialIT.screen(app) ? screen : null;
        });
    }

    /** The id of the program the viewing screen plays, or 0. */
    static int playing(Object app) throws Exception {
        Object program = StartIT.get(StartIT.get(app, "mainScreen"), "playing");
        // The viewing screen's playing field holds the program object; null means nothing plays
        // and maps to 0.
        return program == null ? 0 : (Integer) StartIT.get(program, "id");
    }

    static void ok() throws Exception {
        // Sends key code -7, the key startAccepted uses to confirm the terms, to whichever canvas
        // is shown now.
        StandIn.key((Canvas) MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent(), -7);
    }

    /** Before any channel info is known, Subscriptions asks for it with null codes. */
    @Test
    public void aPremiumProgramOpenedWhileSubscriptionsLoadShowsItsOwnDescription() throws Exception {
        // System.out is swapped for an in-memory stream so that the worker's Task failed lines can
        // be searched after the run.
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            final Runnable subscriptions = StandIn.commandTask(app, "subscriptionsTitle");
            final Runnable premium = selectTask(app, 5);
            // in one worker task, so that the subscriptions' replies come while the purchase screen shows
            StandIn.onWorker(app, () -> {
                subscriptions.run();
                premium.run();
            });
            final Object info = StartIT.get(app, "premiumInfo");
            assertNotNull("no description",
                    StandIn.await(() -> "Live matches, 5.00 a month".equals(StartIT.get(info, "text")) ? info : null));
            // The pause lets late subscription replies arrive and log any failure before
            // System.out is restored.
            Thread.sleep(1000);
        } finally {
            System.setOut(out);
        }
        // The whole log is the assertion message, so a task failure shows its context.
        assertFalse(log.toString(), log.toString().contains("Task failed"));
    }

    @Test
    public void aPremiumProgramOpensThePurchaseScreenWithTheServersDescription() throws Exception {
        select(app, 5);
        assertNotNull("no purchase screen", shown(app, "premiumScreen"));
        final Object info = StartIT.get(app, "premiumInfo");
        assertNotNull("no description",
                StandIn.await(() -> "Live matches, 5.00 a month".equals(StartIT.get(info, "text")) ? info : null));
        assertNotEquals(601, playing(app));
        // The first child of the button row is Preview; a right edge above 0 means at least part
        // of it lies on screen.
        Object preview = ((Vector<?>) StartIT.get(StartIT.get(app, "premiumButtons"), "children")).get(0);
        assertTrue("Preview is off the screen",
                (Integer) StartIT.get(preview, "x") + (Integer) StartIT.get(preview, "width") > 0);
    }

    @Test
    public void bPreviewPlaysThePreviewChannel() throws Exception {
        StandIn.command(app, "previewCmd");
        assertNotNull("the preview does not play", StandIn.await(() -> playing(app) == 501 ? app : null));
    }

    @Test
    public void cSubscribeOpensThePurchasePageWithTheDeviceAndReloadsTheSession() throws Exception {
        // Set before subscribing; because the field is static, it stays set for the tests that
        // follow.
        config(app, "keepRunningAfterRequest", true);
        select(app, 5);
        shown(app, "premiumScreen");
        StandIn.command(app, "subscribeCmd");
        assertNotNull("no warning", shown(app, "wapScreen"));
        ok();
        assertNotNull("no platform request", StandIn.await(() -> urls.isEmpty() ? null : urls));
        // The URL carries the product code, the offer and the device name as the mobiDevice
        // parameter.
        assertEquals("http://localhost:8080/guide/buy/SPORTS?offer=month&mobiDevice=MicroEmulator", urls.get(0));
        assertNotNull("no reload", StartIT.get(app, "reloadingScreen"));
        final Object main = StartIT.get(app, "mainScreen");
        assertNotNull("the start channel is not back", StandIn.await(() -> playing(app) == 101
                && "Morning News".equals(StartIT.get(main, "programTitle")) ? app : null));
        assertSame(StartIT.get(app, "mainScreen"), TrialIT.screen(app));
        assertEquals(Boolean.TRUE, StartIT.get(app, "active"));
    }

    @Test
    public void dSubscriptionsListsTheServersAndUnsubscribeOpensTheSubscriptionPage() throws Exception {
        openSubscriptions();
        Object options = StartIT.get(app, "optionsList");
        // Only News 24 is listed: the GONE subscription has no channel info from the server and is
        // left out.
        assertEquals("[News 24]", StartIT.get(options, "actions").toString());
        StandIn.command(app, "unsubscribeCmd");
        assertNotNull("no warning", shown(app, "wapScreen"));
        ok();
        // Waits for a second request; index 1 relies on the subscribe test having made the first.
        assertNotNull("no platform request", StandIn.await(() -> urls.size() < 2 ? null : urls));
        assertEquals("http://localhost:8080/guide/subscribe", urls.get(1));
    }

    private static void openSubscriptions() throws Exception {
        StandIn.command(app, "settingsCmd");
        StandIn.command(app, "subscriptionsTitle");
        final Object status = StartIT.get(app, "optionsStatus");
        final Object active = StartIT.get(StartIT.programClass(app, "Constants"), "activeSubscriptionsText");
        // The status is compared by identity with Constants.activeSubscriptionsText, so the wait
        // ends only once that exact string is shown.
        assertNotNull("no subscriptions", StandIn.await(() -> StartIT.get(status, "text") == active ? app : null));
    }
}

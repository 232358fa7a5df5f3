/*
 * Drives the running program through the emulator's key input and reads its state by reflection
 * with StartIT.get and StartIT.call. StandIn.await polls until a condition yields non-null,
 * because the program reacts on its own worker. The tests run in name order from a to h and share
 * one program and server started once. Each test starts on the screen the previous one left and
 * relies on its state: the Show 27 selection from a, the restricted broadcasts from b, the viewing
 * screen restored by e. Renaming or reordering a test breaks that chain.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.time.LocalTime;
import java.util.Stack;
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
 * The guide and the screens around the viewing screen, by the keys, against the stand-in server
 * with ten more channels ("Show 21" to "Show 30", restricted broadcasts), so that the guide has
 * pages: Guide shows the line-up, the arrows page through it, the catch-up and live buttons
 * follow the data, Fire plays the program; hiding the MIDlet on the guide stops the play and
 * showing it restarts it; Settings, Back, Help with its keypad codes, the external display, Exit.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GuideIT {

    private static HttpServer server;
    /**
     * Program objects are held as Object and reached only through reflection.
     */
    private static Object app;
    private static Object main;
    private static Canvas canvas;
    private static int headlinesStart;

    @BeforeClass
    public static void startServerAndProgram() throws Exception {
        StringBuilder more = new StringBuilder();
        // For 21 this appends "channel: 21 | 21 | Channel 21 | " and "broadcast: 2101 | Show 21 |
        // restricted". The ten extra rows are what push the line-up past one page.
        for (int i = 21; i <= 30; i++) {
            more.append("channel: " + i + " | " + i + " | Channel " + i + " | \nbroadcast: " + i + "01 | Show " + i
                    + " | restricted\n");
        }
        // a Headlines clip of an hour from half an hour ago (by the minute), so the guide shows it now
        headlinesStart = Math.max(0, LocalTime.now().toSecondOfDay() - 1800) / 60 * 60;
        // For example, at 10:07:30 (36450 s) headlinesStart is 34650 rounded down to 34620, i.e.
        // 09:37. Before 00:30 the Math.max gives 0.
        server = StandIn.server(StandIn.data("\nproduct: MOVIES", "\n" + more + "\nproduct: MOVIES",
                "clip: 0 | 43200 | Headlines", "clip: " + headlinesStart + " | 3600 | Headlines"));
        app = StandIn.startAccepted();
        // The current displayable is the program's Canvas, used below to turn game actions into
        // key codes.
        canvas = (Canvas) MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
        // Setup finishes only once playback has started, so the first test begins on a playing
        // viewing screen.
        main = StandIn.await(() -> playing() ? StartIT.get(app, "mainScreen") : null);
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Test
    public void aGuideShowsTheLineupAndTheArrowsPageThroughIt() throws Exception {
        // On the viewing screen -7 opens the guide; on later screens the same key acts as Back.
        key(-7);
        final Object guide = StandIn.await(() -> shown(StartIT.get(app, "playerScreen")));
        assertNotNull("Guide did not show the guide", guide);
        Object playlist = StartIT.get(guide, "playlist");
        assertEquals("Morning News", title(playlist, 0));
        assertEquals("Top Ten", title(playlist, 3));
        // LocalTime prints whole minutes as "09:37", and the % 86400 turns an end at midnight into
        // 00:00.
        assertEquals("Headlines (" + LocalTime.ofSecondOfDay(headlinesStart) + "-"
                + LocalTime.ofSecondOfDay((headlinesStart + 3600) % 86400) + ")\nThe stories of the morning", nowPlaying());

        int page = (Integer) StartIT.call(playlist, "getPageSize", null);
        // A page under 10 rows means the extra channels take the list onto a later page.
        assertTrue("no page", page > 0 && page < 10);
        int index = indexOf(playlist, "Show 27");
        // The selection starts on row 0, so one DOWN per row lands on Show 27.
        for (int i = 0; i < index; i++) {
            key(canvas.getKeyCode(Canvas.DOWN));
        }
        // Key handling is asynchronous, so the test waits for the now-playing text before reading
        // the selection.
        assertNotNull(StandIn.await(() -> "Show 27".equals(nowPlaying()) ? app : null));
        assertEquals(index, StartIT.get(playlist, "selectedIndex"));
        // The page start is the index rounded down to a page multiple, e.g. index 17 with pages of
        // 6 gives 12.
        assertEquals("the page of the selection was not asked for", index / page * page, StartIT.get(app, "lastPageStart"));
        int top = (Integer) StartIT.get(playlist, "top");
        // top > 0 proves the list scrolled instead of only moving the highlight.
        assertTrue("the list did not scroll to the selection", top > 0 && top <= index && index < top + page);
    }

    @Test
    public void bTheCatchUpAndLiveButtonsFollowThePrograms() throws Exception {
        Object playlist = StartIT.get(StartIT.get(app, "playerScreen"), "playlist");
        // Wild Coasts (and Morning News, Feature Film) may be watched again later
        assertEquals(Boolean.TRUE, StartIT.get(playlist, "catchUpVisible"));
        assertEquals(Boolean.FALSE, StartIT.get(playlist, "liveVisible"));
        // every broadcast restricted: no catch-up, live instead
        Vector programs = (Vector) StartIT.get(StartIT.get(playlist, "channels"), "programs");
        // Only Broadcast entries have the public restricted field that is set here.
        for (Object p : programs) {
            if (p.getClass().getSimpleName().equals("Broadcast")) {
                Field restricted = p.getClass().getField("restricted");
                restricted.setBoolean(p, true);
            }
        }
        // UP then DOWN lands on the same row again, so the buttons are worked out anew from the
        // changed data.
        key(canvas.getKeyCode(Canvas.UP));
        key(canvas.getKeyCode(Canvas.DOWN));
        assertNotNull("the buttons did not follow the data", StandIn.await(() -> Boolean.FALSE.equals(
                StartIT.get(playlist, "catchUpVisible")) && Boolean.TRUE.equals(StartIT.get(playlist, "liveVisible")) ? app : null));
    }

    @Test
    public void cFireOnTheGuidePlaysTheProgramOnTheViewingScreen() throws Exception {
        // Show 27 is still selected from the first test.
        key(canvas.getKeyCode(Canvas.FIRE));
        assertNotNull("the viewing screen did not come back", StandIn.await(() -> shown(main)));
        assertNotNull("Show 27 does not play", StandIn.await(() -> playing() && "Show 27".equals(StartIT.get(main, "programTitle")) ? main : null));
        assertEquals("Now playing: Show 27\nChannel 27 (27)", StartIT.get(StartIT.get(main, "info"), "text"));
    }

    @Test
    public void dHidingTheMidletOnTheGuideStopsThePlayAndShowingItRestartsIt() throws Exception {
        key(-7);
        assertNotNull(StandIn.await(() -> shown(StartIT.get(app, "playerScreen"))));
        // The emulator's pause and start calls stand for the MIDlet being hidden and shown again.
        MIDletBridge.getMIDletAccess().pauseApp();
        assertNotNull("the play went on while hidden", StandIn.await(() -> !playing() ? app : null));
        MIDletBridge.getMIDletAccess().startApp();
        assertNotNull("the play did not restart", StandIn.await(() -> playing() ? app : null));
        // Fire returns to the viewing screen, where the next test expects to begin.
        key(canvas.getKeyCode(Canvas.FIRE));
        assertNotNull(StandIn.await(() -> shown(main)));
    }

    @Test
    public void eSettingsShowsItsOptionsAndBackRestoresTheViewingScreen() throws Exception {
        // -6 opens a menu whose second entry, one DOWN away, shows Settings.
        key(-6);
        key(canvas.getKeyCode(Canvas.DOWN));
        key(canvas.getKeyCode(Canvas.FIRE));
        Object settings = StandIn.await(() -> shown(StartIT.get(app, "settingsScreen")));
        assertNotNull("Settings did not show", settings);
        // The bottom of the back stack is the viewing screen's snapshot, sharing its selection
        // object.
        Object snapshot = ((Stack) StartIT.get(app, "backStack")).firstElement();
        assertSame(StartIT.get(main, "selection"), StartIT.get(snapshot, "selection"));
        assertEquals("[Help, Subscriptions, Extras]", String.valueOf(labels(settings)));
        // the viewing screen loses its position while away; Back puts it back from the snapshot
        StandIn.onWorker(app, () -> {
            try {
                Field selection = main.getClass().getDeclaredField("selection");
                selection.setAccessible(true);
                selection.set(main, null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        key(-7);
        assertNotNull("Back did not show the viewing screen", StandIn.await(() -> shown(main)));
        // Back must pop the snapshot as well as show the screen.
        assertTrue("the snapshot stayed in the history", ((Stack) StartIT.get(app, "backStack")).isEmpty());
        // the screen shows before goBack restores it, within the same task on the worker
        assertNotNull("not restored from the snapshot", StandIn.await(
                () -> StartIT.get(main, "selection") == StartIT.get(snapshot, "selection") ? main : null));
        assertEquals("Show 27", StartIT.get(main, "programTitle"));
        assertTrue(playing());
    }

    @Test
    public void fHelpShowsItsTextAndDiagShowsTheDebugInfo() throws Exception {
        // The settingsCmd command reopens Settings, and Fire takes its first option, Help.
        StandIn.command(app, "settingsCmd");
        key(canvas.getKeyCode(Canvas.FIRE));
        final Object help = StandIn.await(() -> shown(StartIT.get(app, "helpScreen")));
        assertNotNull("the Help option did not show Help", help);
        assertTrue("Help does not show the JAD's customer id", text(help).contains("\nCustomer: 2001"));
        for (char c : "3424".toCharArray()) {
            // Each character is sent as its own char value as the key code.
            key(c);
        }
        String format = (String) StartIT.get(StartIT.programClass(app, "Constants"), "debugInfoFormat");
        String text = (String) StandIn.await(() -> ShutdownIT.alertText(app));
        assertNotNull("DIAG showed no alert", text);
        // Only the format's text before the first {0} placeholder is fixed, so that prefix and the
        // memory line are checked.
        assertTrue(text, text.startsWith(format.substring(0, format.indexOf("{0}"))) && text.contains(" kB free\n"));
        key(-7);
        assertNotNull("Back did not return to Help", StandIn.await(() -> shown(help)));
    }

    /** The texts of the view's text items, walking its panels. */
    private static String text(Object view) throws Exception {
        StringBuilder text = new StringBuilder();
        // Recurses depth-first through each panel's children, skipping null entries, and
        // concatenates the text items in order.
        if (view.getClass().getSimpleName().equals("TextItem")) {
            text.append(StartIT.get(view, "text"));
        }
        if (StartIT.programClass(view, "Container").isInstance(view)) {
            for (Object child : (Vector) StartIT.get(view, "children")) {
                text.append(child == null ? "" : text(child));
            }
        }
        return text.toString();
    }

    @Test
    public void gTheExternalDisplayShowsItsScreenUntilItIsDisconnected() throws Exception {
        final Object context = StartIT.get(StartIT.get(app, "navigator"), "context");
        // Connecting runs on the worker, so the fields below have already changed when external
        // returns.
        external(true);
        Object screen = StartIT.get(app, "externalDisplayScreen");
        assertNotNull(screen);
        assertEquals(Boolean.TRUE, StartIT.get(context, "canvasActive"));
        assertSame(screen, StartIT.get(StartIT.get(context, "canvasViewport"), "screen"));
        // The external screen takes the width of the canvas viewport it is attached to.
        assertEquals(StartIT.get(StartIT.get(context, "canvasViewport"), "width"), StartIT.get(screen, "width"));
        external(false);
        assertEquals(Boolean.FALSE, StartIT.get(context, "canvasActive"));
        assertNull(StartIT.get(StartIT.get(app, "navigator"), "canvas"));
    }

    @Test
    public void hExitEndsTheProgramCleanly() throws Exception {
        final Object context = StartIT.get(StartIT.get(app, "navigator"), "context");
        Object storage = StartIT.get(app, "storage");
        StandIn.command(app, "exitCmd");
        assertNotNull(StandIn.await(() -> Boolean.FALSE.equals(StartIT.get(app, "active")) ? app : null));
        assertFalse(playing());
        assertNull("the backend was not closed", StartIT.get(app, "backend"));
        assertNull("the record store was not closed", StartIT.get(storage, "records"));
        java.util.Hashtable timers = (java.util.Hashtable) StartIT.get(context, "effects");
        // effects maps timer names to timers; neither named timer may be left after exit.
        assertFalse(timers.containsKey("interactions") || timers.containsKey("roamingDetection"));
    }

    /**
     * A key as the emulator's keypad sends it (StandIn.key calls Canvas.keyPressed by reflection,
     * which fails in the emulator's class loader after some fifteen calls).
     */
    private static void key(int code) {
        // Key codes pass through the emulator's display access as the keypad would send them.
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
    }

    /** GuideApp.setExternalDisplay(connected), as a phone's TV-out would call it, on the worker. */
    private static void external(final boolean connected) throws Exception {
        StandIn.onWorker(app, () -> {
            try {
                // setExternalDisplay is found by name with a primitive boolean parameter.
                app.getClass().getMethod("setExternalDisplay", boolean.class).invoke(app, connected);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    /** The screen when it is the navigator's screen, else null. */
    private static Object shown(Object screen) throws Exception {
        // Compares by identity with the navigator's current screen.
        return screen != null && StartIT.get(StartIT.get(app, "navigator"), "screen") == screen ? screen : null;
    }

    private static boolean playing() throws Exception {
        Object main = StartIT.get(app, "mainScreen");
        Object player = main == null ? null : StartIT.get(main, "player");
        // A missing screen, a missing player or a null flag all count as not playing.
        return player != null && Boolean.TRUE.equals(StartIT.get(player, "playing"));
    }

    private static String nowPlaying() throws Exception {
        return (String) StartIT.get(StartIT.get(StartIT.get(app, "playerScreen"), "nowPlaying"), "text");
    }

    private static Object title(Object playlist, int i) throws Exception {
        return StartIT.get(((Vector) StartIT.get(StartIT.get(playlist, "channels"), "programs")).elementAt(i), "title");
    }

    private static int indexOf(Object playlist, String title) throws Exception {
        Vector programs = (Vector) StartIT.get(StartIT.get(playlist, "channels"), "programs");
        for (int i = 0; i < programs.size(); i++) {
            if (title.equals(StartIT.get(programs.elementAt(i), "title"))) {
                return i;
            }
        }
        // With -1 the first test would press no DOWN and then fail waiting for Show 27.
        return -1;
    }

    /** The option labels of the screen's OptionGroup. */
    private static Vector labels(Object screen) throws Exception {
        Object content = StartIT.call(screen, "getContent", null);
        return find(content);
    }

    /**
     * Returns the texts of the first OptionGroup found depth-first. Views without a children field
     * throw NoSuchFieldException and are treated as leaves.
     */
    private static Vector find(Object view) throws Exception {
        if (view.getClass().getSimpleName().equals("OptionGroup")) {
            return (Vector) StartIT.get(view, "texts");
        }
        try {
            for (Object child : (Vector) StartIT.get(view, "children")) {
                Vector found = find(child);
                if (found != null) {
                    return found;
                }
            }
        } catch (NoSuchFieldException e) {
            // no panel
        }
        return null;
    }
}

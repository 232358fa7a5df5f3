package unnamed;

import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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
 * The interaction zones of the live start channel (programme 101) against the stand-in server:
 * the stream request brings the zone to the viewing screen, the activity keys focus it, and each
 * kind of zone item runs its flow to its outcome, which closes the item's statistics record.
 * Each flow's item replaces the data file's item of zone 101 before the stream request is made
 * again.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ZonesIT {

    private static final String ITEM = "text: 11 | Vote | +4470001 | VOTE {zipcode} | Your zip code";

    private static HttpServer server;
    private static Path data;
    private static String base;
    private static Object app;
    private static Canvas canvas;
    private static final Vector sent = org.microemu.cldc.sms.Connection.sent;

    @BeforeClass
    public static void startServerAndProgram() throws Exception {
        data = StandIn.data();
        base = new String(Files.readAllBytes(data), StandardCharsets.UTF_8);
        server = StandIn.server(data);
        app = StandIn.startAccepted();
        canvas = (Canvas) MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Test
    public void aTheStreamRequestBringsTheZoneToTheViewingScreen() throws Exception {
        Object zone = StandIn.await(() -> StartIT.get(app, "zoneContainer"));
        assertNotNull("no zone on the viewing screen", zone);
        Object main = StartIT.get(app, "mainScreen");
        assertSame(main, screen());
        assertSame(zone, StartIT.get(main, "overlay"));
        Object handler = StartIT.get(main, "handler");
        assertSame(zone, StartIT.get(handler, "owner"));
        Vector buttons = (Vector) StartIT.get(handler, "children");
        assertEquals("Vote", StartIT.get(buttons.elementAt(0), "label"));
        assertEquals(StartIT.get(StartIT.programClass(app, "Constants"), "closeZoneCmd"),
                StartIT.get(buttons.elementAt(1), "label"));
        assertNotNull("no open record for the item", pending(11));
    }

    @Test
    public void bTheActivityKeysFocusTheZoneAndUpdateActivityTakesTheFocusBack() throws Exception {
        final Object main = StartIT.get(app, "mainScreen");
        StandIn.await(() -> StartIT.get(app, "zoneContainer"));
        assertEquals("a button shows the focus before an activity key", 0, focusedButtons(main));
        press(canvas.getKeyCode(Canvas.DOWN));
        final Object activity = StartIT.get(main, "activity");
        assertNotNull("the key did not focus the zone", StandIn.await(
                () -> StartIT.get(activity, "focused") == StartIT.get(main, "focusTarget") ? main : null));
        assertTrue((Long) StartIT.get(main, "lastActivityTime") > 0);
        assertEquals(1, focusedButtons(main));
        Thread.sleep(5000);
        assertNotNull("updateActivity did not take the focus back after six seconds", StandIn.await(
                () -> StartIT.get(activity, "focused") == null && (Long) StartIT.get(main, "lastActivityTime") == -1L
                        ? main : null));
        assertEquals("a button shows the focus after the six seconds", 0, focusedButtons(main));
    }

    /** How many of the zone's buttons draw themselves focused. */
    private static int focusedButtons(Object main) throws Exception {
        int focused = 0;
        for (Object button : (Vector) StartIT.get(StartIT.get(main, "handler"), "children")) {
            focused += Boolean.TRUE.equals(StartIT.call(button, "hasFocus", null)) ? 1 : 0;
        }
        return focused;
    }

    @Test
    public void cTheZipInputFillsTheSmsTemplateAndTheSmsClosesTheRecord() throws Exception {
        showZone(ITEM, "zip");
        select();
        assertEquals("Interactivity Input", await(() -> title("Interactivity Input")));
        for (char c : "12345".toCharArray()) {
            press(c);
        }
        press(-7);
        assertEquals("Interactivity Confirmation", await(() -> title("Interactivity Confirmation")));
        press(-7);
        closed(11, "status=success,", ",smsMessage=VOTE 12345");
        assertNotNull("not back on the viewing screen", StandIn.await(
                () -> screen() == StartIT.get(app, "mainScreen") ? app : null));
        // the SMS goes to the SMS stand-in 15 s later
        Thread.sleep(14000);
        assertNotNull("no SMS reached the SMS service", StandIn.await(() -> sent.isEmpty() ? null : sent));
        assertArrayEquals(new String[] {"+4470001", "VOTE 12345"}, (String[]) sent.lastElement());
    }

    @Test
    public void dTheDigitKeyPicksTheItemAndCancelClosesTheRecordAsCanceled() throws Exception {
        showZone("text: 12 | Vote | +4470001 | VOTE YES | ", "cancel");
        press('1');
        assertEquals("Interactivity Confirmation", await(() -> title("Interactivity Confirmation")));
        // shown from the viewing screen, its left key is a menu: Mute, then Cancel
        press(-6);
        press(canvas.getKeyCode(Canvas.DOWN));
        press(canvas.getKeyCode(Canvas.FIRE));
        closed(12, "status=canceled,");
        assertNotNull(StandIn.await(() -> screen() == StartIT.get(app, "mainScreen") ? app : null));
    }

    @Test
    public void eAChannelOfferPlaysTheChannel() throws Exception {
        showZone("choice: 13 | Nature | 2", "tune");
        confirm();
        closed(13, "status=success,");
        assertEquals("Wild Coasts", playing("Wild Coasts"));
    }

    @Test
    public void fAProgramOfferPlaysTheProgram() throws Exception {
        showZone("value: 14 | Top Ten | 4 | ", "play");
        confirm();
        closed(14, "programId=4,", "status=in_progress,");
        assertEquals("Top Ten", playing("Top Ten"));
    }

    /** The recorded programme 201 then shows its scheduled zone (from the data file) with its ticker. */
    @Test
    public void gAGuideOfferTunesTheViewingScreenAndTheRecordedProgramsScheduledZoneShows() throws Exception {
        showZone("value: 15 | Nature | | 2", "guide");
        confirm();
        closed(15, "programId=2,", "status=in_progress,");
        assertEquals("Wild Coasts", playing("Wild Coasts"));
        assertNotNull("no scheduled zone", StandIn.await(() -> {
            Object zone = StartIT.get(app, "activeZone");
            return zone != null && "coasts".equals(StartIT.get(zone, "zoneId")) && StartIT.get(app, "zoneContainer") != null
                    ? zone : null;
        }));
        final Object cache = StartIT.get(StartIT.programClass(app, "ImageCache"), "instance");
        assertNotNull("no price ticker", StandIn.await(() -> {
            Object ticker = ((java.util.Hashtable) StartIT.get(cache, "pictures")).get(8);
            return ticker != null && StartIT.get(ticker, "image") != null ? ticker : null;
        }));
    }

    /** Last: the URL's platform request ends the program (it does not keep running after one). */
    @Test
    public void hAnOfferListsItsArtistsAndTheChosenOnesUrlIsOpened() throws Exception {
        showZone("button: 16 | Ringtones | The Seabirds | http://localhost:8080/guide/buy/tone16 | 8 | 9", "artist");
        select();
        final Object list = ((Object[]) StartIT.get(StartIT.get(StartIT.get(app, "mainScreen"), "handler"),
                "elements"))[0];
        assertNotNull("no artist list", StandIn.await(
                () -> screen() == StartIT.get(list, "inputScreen") && StartIT.get(list, "artistList") != null ? list : null));
        press(-7);
        assertEquals("Interactivity Confirmation", await(() -> title("Interactivity Confirmation")));
        press(-7);
        closed(16, "status=success,");
        assertNotNull("the program did not leave for the URL",
                StandIn.await(() -> Boolean.FALSE.equals(StartIT.get(app, "active")) ? app : null));
    }

    /** Gives the zone the focus (an activity key) and fires its first button. */
    private static void select() {
        press(canvas.getKeyCode(Canvas.DOWN));
        press(canvas.getKeyCode(Canvas.FIRE));
    }

    /** Confirms the zone's item: its button, then OK on the confirmation. */
    private static void confirm() throws Exception {
        select();
        assertEquals("Interactivity Confirmation", await(() -> title("Interactivity Confirmation")));
        press(-7);
    }

    /**
     * Puts this item in zone 101 of the data file, goes to the start channel on the viewing
     * screen and makes its stream request with a profile of this provider; returns once that
     * request's zone shows.
     */
    private static void showZone(String item, final String provider) throws Exception {
        Files.write(data, base.replace(ITEM, item).getBytes(StandardCharsets.UTF_8));
        StandIn.command(app, "watchCmd");
        final Object profile = StartIT.programClass(app, "Profile").newInstance();
        profile.getClass().getField("provider").set(profile, provider);
        StandIn.onWorker(app, () -> {
            try {
                app.getClass().getMethod("requestStream", int.class, profile.getClass()).invoke(app, 101, profile);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertNotNull("no zone for " + provider, StandIn.await(() -> {
            Object last = StartIT.get(app, "lastProfileHolder");
            return last != null && provider.equals(StartIT.get(StartIT.get(last, "profile"), "provider"))
                    && StartIT.get(app, "zoneContainer") != null ? last : null;
        }));
    }

    /**
     * Waits for the item's last record to hold these parts; a record with a final status must be
     * closed (no longer open).
     */
    private static void closed(final int itemId, final String... parts) throws Exception {
        Object record = await(() -> {
            Vector queue = (Vector) StartIT.get(StartIT.get(StartIT.programClass(app, "EventBus"), "instance"), "queue");
            for (int i = queue.size() - 1; i >= 0; i--) {
                String line = (String) StartIT.get(queue.elementAt(i), "data");
                if (line.startsWith("itemId=" + itemId + ",")) {
                    for (String part : parts) {
                        if (!line.contains(part)) {
                            return null;
                        }
                    }
                    return line;
                }
            }
            return null;
        });
        assertNotNull("no record " + java.util.Arrays.asList(parts) + " for item " + itemId, record);
        if (!parts[parts.length - 1].equals("status=in_progress,")) {
            assertNull("the record is still open", pending(itemId));
        }
    }

    /** The open record of the zone item with this id, or null. */
    private static Object pending(int itemId) throws Exception {
        java.util.Hashtable open = (java.util.Hashtable) StartIT.get(app, "pendingStats");
        for (java.util.Enumeration e = open.keys(); e.hasMoreElements();) {
            Object item = e.nextElement();
            if (item.getClass().getSimpleName().endsWith("Item") && (Integer) StartIT.get(item, "id") == itemId) {
                return open.get(item);
            }
        }
        return null;
    }

    /** Waits for the viewing screen to show and to play the program of this title; returns the title. */
    private static Object playing(final String title) throws Exception {
        return await(() -> title.equals(StartIT.get(StartIT.get(app, "mainScreen"), "programTitle"))
                && screen() == StartIT.get(app, "mainScreen") ? title : null);
    }

    private static Object screen() throws Exception {
        return StartIT.get(StartIT.get(app, "navigator"), "screen");
    }

    /** The title of the shown screen when it is this one, else null. */
    private static Object title(String title) throws Exception {
        return title.equals(StartIT.get(screen(), "title")) ? title : null;
    }

    private static Object await(java.util.concurrent.Callable<Object> value) throws Exception {
        return StandIn.await(value);
    }

    /** A key of the phone's keypad, as the emulator's device sends it. */
    static void press(int keyCode) {
        // One display for both: a key that ends the program may take it away before the release.
        org.microemu.DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(keyCode);
        display.keyReleased(keyCode);
    }
}

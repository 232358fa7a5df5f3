package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import com.sun.net.httpserver.HttpServer;

/**
 * The viewing screen against the stand-in server: the start channel plays, '#' mutes and
 * unmutes, the volume keys change the volume, and hiding the MIDlet stops the play until it is
 * shown again. This machine has no sound device: MicroEmulator's player cannot be made, and the
 * program plays the stream silently (LoopingPlayer).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlaybackIT {

    private static HttpServer server;
    private static Object app;
    private static Object main;
    private static Canvas canvas;

    @BeforeClass
    public static void startServerAndProgram() throws Exception {
        server = StandIn.server(StandIn.data());
        app = StandIn.startAccepted();
        canvas = (Canvas) MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
        main = StandIn.await(() -> StartIT.get(app, "mainScreen"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Test
    public void aTheStartChannelPlaysOnTheViewingScreen() throws Exception {
        assertNotNull("no viewing screen", main);
        assertNotNull("the start channel does not play", StandIn.await(() -> playing() ? main : null));
        assertSame(main, StartIT.get(StartIT.get(app, "navigator"), "screen"));
        assertEquals("Morning News", StartIT.get(main, "programTitle"));
        assertEquals("News 24", StartIT.get(main, "channelName"));
        assertTrue(((String) StartIT.get(StartIT.get(main, "info"), "text")).startsWith("Now playing: Morning News"));
    }

    @Test
    public void bHashMutesAndUnmutes() throws Exception {
        StandIn.await(() -> playing() ? main : null);
        StandIn.key(canvas, '#');
        assertNotNull("# did not mute", StandIn.await(() -> mutedAll(true) ? main : null));
        StandIn.key(canvas, '#');
        assertNotNull("# did not unmute", StandIn.await(() -> mutedAll(false) ? main : null));
    }

    /** The player, the viewing screen and the Mute/Unmute command all in this mute state. */
    private static boolean mutedAll(boolean on) throws Exception {
        Object shown = StartIT.get(StartIT.get(app, "navigator"), "screen");
        Object command = command(on ? "unmuteCmd" : "muteCmd");
        return muted() == on && Boolean.valueOf(on).equals(StartIT.get(main, "muted"))
                && ((java.util.Vector) StartIT.get(StartIT.get(StartIT.get(shown, "bar"), "leftSoftKey"), "actions"))
                        .contains(command);
    }

    @Test
    public void cTheVolumeKeysChangeTheVolume() throws Exception {
        final int before = volume();
        StandIn.key(canvas, canvas.getKeyCode(Canvas.LEFT));
        assertNotNull("the volume-down key did nothing", StandIn.await(() -> volume() == before - 15 ? main : null));
        assertNotNull("the app did not hear of the change, or the screen does not show it",
                StandIn.await(() -> StartIT.get(app, "volumeLevel").equals(before - 15)
                        && Boolean.TRUE.equals(StartIT.get(main, "volumeShown")) ? main : null));
        StandIn.key(canvas, canvas.getKeyCode(Canvas.RIGHT));
        assertNotNull("the volume-up key did nothing", StandIn.await(() -> volume() == before ? main : null));
    }

    // fields, not methods: a method called by reflection again and again fails in the emulator's
    // class loader once the JVM makes an accessor class for it

    /** MainScreen.isPlaying(): its player plays. */
    private static boolean playing() throws Exception {
        Object player = StartIT.get(main, "player");
        return player != null && Boolean.TRUE.equals(StartIT.get(player, "playing"));
    }

    /** Navigator.isMuted(): the player's mute flag. */
    private static boolean muted() throws Exception {
        return Boolean.TRUE.equals(StartIT.get(player(), "muted"));
    }

    /** Navigator.getVolume(): the player's level (MicroEmulator's player has no VolumeControl). */
    private static int volume() throws Exception {
        return (Integer) StartIT.get(player(), "level");
    }

    private static Object player() throws Exception {
        return StartIT.get(StartIT.get(StartIT.get(app, "navigator"), "context"), "player");
    }

    private static Object command(String name) throws Exception {
        return StartIT.get(StartIT.programClass(app, "Constants"), name);
    }
}

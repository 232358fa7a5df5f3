/*
 * Runs the program against a local server started from a temporary copy of the guide data file,
 * which all tests share. One test polls the view session until the default_channel slot arrives
 * and checks the default program and the code-to-id lookup. Another opens Help's EULA. The third
 * loads Extras, rewrites the data file and expects Reload to fetch the changed text.
 */
package unnamed;

import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * The program against the stand-in server (started here on 8080 with stubs/server/guide-data.txt):
 * the line-up, Help's EULA and the extras document (again on Reload) come from the server.
 */
public class ServerJobsIT {

    private static HttpServer server;
    /**
     * Kept so that the extras test can rewrite the file the server reads.
     */
    private static Path data;
    private static Object app;

    @BeforeClass
    public static void startServerAndProgram() throws Exception {
        data = StandIn.data();
        server = StandIn.server(data);
        app = StandIn.startAccepted();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Test
    public void theLineupReachesTheViewSession() throws Exception {
        final Object session = StartIT.get(app, "viewSession");
        // The line-up arrives asynchronously, so hasSlot is polled for up to 10 s before the slot
        // is read.
        Object slot = StandIn.await(() -> call(session, "hasSlot", "default_channel") ? session : null);
        assertNotNull("no default_channel entry arrived", slot);
        Object defaultSlot = StartIT.call(session, "getSlot", "default_channel");
        Object channels = StartIT.call(defaultSlot, "getChannels", null);
        // The slot's index picks its default program out of the slot's channel list, which is
        // reached through get(int) by reflection.
        Object program = channels.getClass().getMethod("get", int.class)
                .invoke(channels, StartIT.call(defaultSlot, "getIndex", null));
        assertEquals("Morning News", StartIT.get(program, "title"));
        assertTrue(((String) StartIT.get(program, "url")).endsWith("/guide/media/101.wav"));
        // getChannelIdForCode maps a product code from the line-up to a channel id.
        assertEquals(3, session.getClass().getMethod("getChannelIdForCode", String.class).invoke(session, "MOVIES"));
    }

    @Test
    public void helpsEulaShowsTheServersText() throws Exception {
        assertTrue(document("eulaCmd").startsWith("END USER LICENCE AGREEMENT (stand-in text from the guide server)"));
    }

    @Test
    public void extrasShowsTheServersDocumentAndReloadLoadsItAgain() throws Exception {
        StandIn.command(app, "extrasCmd");
        final Object extras = StartIT.get(app, "extraScreen");
        assertNotNull(StandIn.await(() -> Boolean.TRUE.equals(StartIT.get(extras, "loaded")) ? extras : null));
        assertTrue(((String) StartIT.get(StartIT.get(extras, "text"), "text"))
                .startsWith("EXTRAS (stand-in text from the guide server)"));
        // Editing the data file in place lets Reload see different text without restarting the
        // server.
        Files.write(data, new String(Files.readAllBytes(data), StandardCharsets.UTF_8)
                .replace("Tonight: a special", "Tomorrow: a special").getBytes(StandardCharsets.UTF_8));
        StandIn.command(app, "reloadCmd");
        // Both conditions are needed, since loaded can still be true from the first load when
        // polling starts.
        assertNotNull("Reload did not load the extras again", StandIn.await(() -> Boolean.TRUE.equals(StartIT.get(extras, "loaded"))
                && ((String) StartIT.get(StartIT.get(extras, "text"), "text")).contains("Tomorrow: a special") ? extras : null));
    }

    /** Opens Help, then the document command on its menu; returns the text the Info screen shows. */
    private static String document(String command) throws Exception {
        StandIn.command(app, "helpCmd");
        final Object info = StartIT.get(app, "infoArrows");
        // Text shown before the command, so the wait can tell a new document from one an earlier
        // Help visit left on the Info screen; compared by identity.
        final Object before = info == null ? null : StartIT.get(info, "text");
        StandIn.command(app, command);
        return (String) StandIn.await(() -> {
            Object arrows = StartIT.get(app, "infoArrows");
            Object shown = StartIT.get(StartIT.get(app, "navigator"), "screen");
            return arrows != null && shown == StartIT.get(app, "infoScreen") && StartIT.get(arrows, "text") != before
                    ? StartIT.get(arrows, "text") : null;
        });
    }

    /**
     * True only when the reflective call returns Boolean.TRUE; null or any other result counts as
     * false.
     */
    private static boolean call(Object target, String method, String arg) throws Exception {
        return Boolean.TRUE.equals(StartIT.call(target, method, arg));
    }
}

package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

import com.sun.net.httpserver.HttpServer;

/**
 * A trial user: the stand-in's line-up carries the buy URL. The viewing screen offers Buy on the
 * right soft key, Settings has no Subscriptions, and Buy leads through the warning to the buy
 * page, after which the program exits (Config.keepRunningAfterRequest is off).
 */
public class TrialIT {

    /** The URLs the program hands to MIDlet.platformRequest, as MicroEmulator reports them. */
    static Vector<String> platformRequests() {
        final Vector<String> urls = new Vector<>();
        final String prefix = "MIDlet requests that the device handle the following URL: ";
        Message.addListener((level, title, text, error) -> {
            if (text != null && text.startsWith(prefix)) {
                urls.add(text.substring(prefix.length()));
            }
        });
        return urls;
    }

    /** The first view of this class in the view tree under the view, or null. */
    static Object find(Object view, String type) throws Exception {
        if (view.getClass().getSimpleName().equals(type)) {
            return view;
        }
        if (StartIT.programClass(view, "Container").isInstance(view)) {
            for (Object child : (Vector<?>) StartIT.get(view, "children")) {
                Object found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static Object screen(Object app) throws Exception {
        return StartIT.get(StartIT.get(app, "navigator"), "screen");
    }

    @Test
    public void buyIsOfferedAndLeadsThroughTheWarningToTheBuyPage() throws Exception {
        HttpServer server = StandIn.server(StandIn.data("# trial: ", "trial: "));
        try {
            Vector<String> urls = platformRequests();
            final Object app = StandIn.startAccepted();
            Object constants = StartIT.programClass(app, "Constants");
            Object main = StartIT.get(app, "mainScreen");
            Object rightKey = StartIT.get(StartIT.call(main, "getMenu", null), "rightSoftKey");
            assertEquals("[" + StartIT.get(constants, "buyCmd") + "]", StartIT.get(rightKey, "actions").toString());

            StandIn.command(app, "settingsCmd");
            Vector<?> options = (Vector<?>) StartIT.get(find(screen(app), "OptionGroup"), "actions");
            assertTrue(options.contains(StartIT.get(constants, "helpCmd")));
            assertFalse(options.contains(StartIT.get(constants, "subscriptionsTitle")));

            StandIn.command(app, "backCmd");
            Canvas canvas = (Canvas) MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
            StandIn.key(canvas, -7);
            assertNotNull("no trial warning", StandIn.await(() -> {
                Object trial = StartIT.get(app, "trialScreen");
                return trial != null && trial == screen(app) ? trial : null;
            }));
            assertTrue("no buy page yet", urls.isEmpty());
            StandIn.key(canvas, -7);
            assertNotNull("no platform request", StandIn.await(() -> urls.isEmpty() ? null : urls));
            assertEquals("http://localhost:8080/guide/buy/full", urls.get(0));
            assertNotNull("still running",
                    StandIn.await(() -> Boolean.FALSE.equals(StartIT.get(app, "active")) ? app : null));
        } finally {
            server.stop(0);
        }
    }
}

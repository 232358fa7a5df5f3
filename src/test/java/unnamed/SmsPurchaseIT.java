/*
 * Runs purchases in SMS mode against the local server, whose billing list records each request.
 * The tests run in name order. They subscribe to the sixth line-up program, unsubscribe from the
 * manage list, and check a manage list rebuilt from a later reply. Each step waits for a billing
 * entry or a result text.
 */
package unnamed;

import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sun.net.httpserver.HttpServer;

/**
 * Purchases in SMS mode (Config.smsPurchase set here, as a build of that edition has it): the
 * billing stand-in records the requests and answers, but nothing becomes paid.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SmsPurchaseIT {

    private static Path data;
    private static HttpServer server;
    private static Object app;
    /**
     * Entries the server's billing records, in arrival order; the tests index them as 0, then 1.
     */
    private static List<?> billing;

    @BeforeClass
    public static void startServerAndProgram() throws Exception {
        data = StandIn.data();
        server = StandIn.server(data);
        // The server class is in the default package, so its public static billing field is read
        // by name through reflection.
        billing = (List<?>) Class.forName("GuideServer").getField("billing").get(null);
        app = StandIn.startAccepted();
        // Set right after start, so the flag is on before the first test selects a premium
        // program.
        PremiumIT.config(app, "smsPurchase", true);
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Test
    public void aSubscribeBySmsReachesTheBillingStandInAndThePremiumProgramStaysLocked() throws Exception {
        PremiumIT.select(app, 5);
        assertNotNull("no purchase screen", PremiumIT.shown(app, "premiumScreen"));
        assertEquals("SPORTS\n\nSports+ premium channel: live matches",
                StartIT.get(StartIT.get(app, "premiumInfo"), "text"));
        StandIn.command(app, "subscribeCmd");
        assertNotNull("no subscribe request", StandIn.await(() -> billing.isEmpty() ? null : billing));
        assertEquals("subscribe SPORTS user=1001", billing.get(0));
        assertNotNull("no confirmation",
                StandIn.await(() -> String.valueOf(resultText()).endsWith("Subscribed: Sports+") ? app : null));

        // Selecting the program again still shows the purchase screen and does not play id 601, so
        // the SMS answer alone does not unlock it.
        PremiumIT.select(app, 5);
        assertNotNull("unlocked", PremiumIT.shown(app, "premiumScreen"));
        assertNotEquals(601, PremiumIT.playing(app));
    }

    @Test
    public void bManageSubscriptionsConfirmUnsubscribesBySms() throws Exception {
        StandIn.command(app, "settingsCmd");
        StandIn.command(app, "subscriptionsTitle");
        assertNotNull("no manage list", PremiumIT.shown(app, "manageSubsScreen"));
        assertEquals("[News 24]", StartIT.get(StartIT.get(app, "subsOptions"), "actions").toString());
        // Selects the list's only item and shows its name and description for confirmation.
        StandIn.command(app, "selectCmd");
        assertTrue(String.valueOf(resultText()).startsWith("News 24\n\nThe news channel"));
        // Confirming with the OK key sends the unsubscribe; its entry lands at index 1, after the
        // first test's subscribe.
        PremiumIT.ok();
        assertNotNull("no unsubscribe request", StandIn.await(() -> billing.size() < 2 ? null : billing));
        assertEquals("unsubscribe NEWS user=1001", billing.get(1));
        assertNotNull("no confirmation",
                StandIn.await(() -> String.valueOf(resultText()).endsWith("Cancelled: News 24") ? app : null));
    }

    /** A later reply with other items, one of them without a name: the list follows the reply. */
    @Test
    public void cManageSubscriptionsListsAndConfirmsTheItemsOfTheLatestReply() throws Exception {
        String text = new String(Files.readAllBytes(data), StandardCharsets.UTF_8);
        // The single NEWS line becomes two lines, GONE with an empty name and SPORTS; the file is
        // rewritten in place, so the next manage request sees them.
        Files.write(data, text.replace("manage: NEWS | News 24 | The news channel",
                "manage: GONE | | Gone\nmanage: SPORTS | Sports+ | Live matches").getBytes(StandardCharsets.UTF_8));
        StandIn.command(app, "settingsCmd");
        StandIn.command(app, "subscriptionsTitle");
        final Object options = StartIT.get(app, "subsOptions");
        // Only Sports+ is expected: the nameless GONE item is left out, and News 24 from the
        // earlier reply must be gone.
        assertNotNull("the old list",
                StandIn.await(() -> "[Sports+]".equals(StartIT.get(options, "actions").toString()) ? app : null));
        StandIn.command(app, "selectCmd");
        assertTrue(String.valueOf(resultText()).startsWith("Sports+\n\nLive matches"));
    }

    private static Object resultText() throws Exception {
        Object arrows = StartIT.get(app, "resultArrows");
        // Null until the result screen exists; callers wrap it in String.valueOf, so the waits
        // compare against "null" instead of failing.
        return arrows == null ? null : StartIT.get(arrows, "text");
    }
}

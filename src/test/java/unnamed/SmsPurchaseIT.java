package unnamed;

import static org.junit.Assert.*;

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

    private static HttpServer server;
    private static Object app;
    private static List<?> billing;

    @BeforeClass
    public static void startServerAndProgram() throws Exception {
        server = StandIn.server(StandIn.data());
        billing = (List<?>) Class.forName("GuideServer").getField("billing").get(null);
        app = StandIn.startAccepted();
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
        StandIn.command(app, "selectCmd");
        assertTrue(String.valueOf(resultText()).startsWith("News 24\n\nThe news channel"));
        PremiumIT.ok();
        assertNotNull("no unsubscribe request", StandIn.await(() -> billing.size() < 2 ? null : billing));
        assertEquals("unsubscribe NEWS user=1001", billing.get(1));
        assertNotNull("no confirmation",
                StandIn.await(() -> String.valueOf(resultText()).endsWith("Cancelled: News 24") ? app : null));
    }

    private static Object resultText() throws Exception {
        Object arrows = StartIT.get(app, "resultArrows");
        return arrows == null ? null : StartIT.get(arrows, "text");
    }
}

package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * With no server running, the line-up cannot be loaded and the program ends with its load error
 * text; no roaming or service check follows.
 */
public class ServerDownIT {

    @Test
    public void withTheServerStoppedTheProgramShowsItsLoadErrorText() throws Exception {
        final Object app = StandIn.startAccepted();
        final Object loadErrorText = StartIT.get(StartIT.programClass(app, "Constants"), "loadErrorText");
        assertNotNull("no load error alert",
                StandIn.await(() -> ShutdownIT.alertText(app) == loadErrorText ? app : null));
        Thread.sleep(1000);
        assertEquals("a roaming and service check followed the failed line-up", 0L, StartIT.get(app, "nextRoamingCheck"));
    }
}

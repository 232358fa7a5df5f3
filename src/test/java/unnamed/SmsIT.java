package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.log.Logger;
import org.microemu.log.LoggerAppender;
import org.microemu.log.LoggingEvent;

/**
 * SMS through the program's own classes to the SMS stand-in (stubs/wma), which refuses an address
 * without a phone number as a phone does. ZonesIT sends one that it takes.
 */
public class SmsIT {

    static Object app;

    @BeforeClass
    public static void startProgram() throws Exception {
        app = StartIT.get(StartIT.start(), "eventListener");
    }

    /** Runs the method on the program's worker thread, as its own events run, and waits for it. */
    static void onWorker(final Object target, final Method method, final Object... args) throws Exception {
        final Object[] result = new Object[1];
        method.setAccessible(true);
        Runnable task = new Runnable() {
            public void run() {
                try {
                    method.invoke(target, args);
                    result[0] = "done";
                } catch (Exception e) {
                    result[0] = e;
                }
            }
        };
        StartIT.programClass(app, "EffectHandle").getMethod("post", Runnable.class).invoke(null, task);
        for (int i = 0; i < 50 && result[0] == null; i++) {
            Thread.sleep(100);
        }
        assertEquals("done", result[0]);
    }

    @Test
    public void anSmsTheServiceRefusesIsLoggedAsAnError() throws Exception {
        final Vector lines = new Vector();
        // the emulator hands the program's System.out to its Logger
        Logger.addAppender(new LoggerAppender() {
            public void append(LoggingEvent event) {
                lines.addElement(event.getMessage());
            }
        });
        // the SMS service refuses an address without a phone number (an item without a number)
        onWorker(app, app.getClass().getMethod("sendMessage", String.class, String.class), "VOTE 3", null);
        for (int i = 0; i < 50 && !lines.contains("Analytics error: null VOTE 3 Generic"); i++) {
            Thread.sleep(100);
        }
        assertTrue("the refused SMS was not logged", lines.contains("Analytics error: null VOTE 3 Generic"));
        assertTrue(org.microemu.cldc.sms.Connection.sent.isEmpty());
    }
}

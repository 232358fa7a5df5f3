package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.log.Logger;
import org.microemu.log.LoggerAppender;
import org.microemu.log.LoggingEvent;

/**
 * SMS through the program's own classes to the SMS stand-in (stubs/wma), which keeps each message
 * it is given in org.microemu.cldc.sms.Connection.sent.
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

    static void set(Object target, String field, Object value) throws Exception {
        Field f = target.getClass().getField(field);
        f.set(target, value);
    }

    static String[] lastSms(long waitMs) throws Exception {
        for (long end = System.currentTimeMillis() + waitMs; System.currentTimeMillis() < end; ) {
            if (!org.microemu.cldc.sms.Connection.sent.isEmpty()) {
                return (String[]) org.microemu.cldc.sms.Connection.sent.lastElement();
            }
            Thread.sleep(100);
        }
        return null;
    }

    @Test
    public void aConfirmedTextOfferSendsItsSms15SecondsLater() throws Exception {
        Object item = StartIT.programClass(app, "TextInputItem").newInstance();
        Object text = StartIT.programClass(app, "TextSpec").newInstance();
        set(text, "parts", new String[] {"VOTE 3"});
        set(item, "number", "+4470001");
        set(item, "message", text);
        Object view = StartIT.programClass(app, "TextInputView")
                .getConstructor(item.getClass(), app.getClass()).newInstance(item, app);
        long confirmed = System.currentTimeMillis();
        onWorker(view, view.getClass().getDeclaredMethod("onConfirmed"));
        String[] sms = lastSms(25000);
        assertNotNull("no SMS reached the SMS service", sms);
        assertTrue("sent before 15 s", System.currentTimeMillis() - confirmed >= 15000);
        assertArrayEquals(new String[] {"+4470001", "VOTE 3"}, sms);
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
        // the SMS service refuses a message without a number
        onWorker(app, app.getClass().getMethod("sendMessage", String.class, String.class), "VOTE 3", "");
        for (int i = 0; i < 50 && !lines.contains("Analytics error:  VOTE 3 Generic"); i++) {
            Thread.sleep(100);
        }
        assertTrue("the refused SMS was not logged", lines.contains("Analytics error:  VOTE 3 Generic"));
    }
}

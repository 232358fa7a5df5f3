package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts tvguide.jad as the host does. The emulator loads the program through its own class
 * loader, so the running program is reached by reflection.
 */
public class StartIT {

    static Object get(Object target, String field) throws Exception {
        Class type = target instanceof Class ? (Class) target : target.getClass();
        for (; type != null; type = type.getSuperclass()) {
            try {
                Field f = type.getDeclaredField(field);
                f.setAccessible(true);
                return f.get(target instanceof Class ? null : target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(field);
    }

    static Object call(Object target, String method, Object arg) throws Exception {
        for (Class type = target.getClass(); type != null; type = type.getSuperclass()) {
            for (Method m : type.getDeclaredMethods()) {
                if (m.getName().equals(method) && m.getParameterTypes().length == (arg == null ? 0 : 1)) {
                    m.setAccessible(true);
                    return arg == null ? m.invoke(target) : m.invoke(target, arg);
                }
            }
        }
        throw new NoSuchMethodException(method);
    }

    /** The program's class of this name, as the emulator loaded it. */
    static Class programClass(Object running, String name) throws Exception {
        return running.getClass().getClassLoader().loadClass("unnamed." + name);
    }

    /** Starts the MIDlet and waits for the first screen the program shows. */
    static Object start() throws Exception {
        return start("--rms", "memory", "--appclassloader", "system", "tvguide.jad");
    }

    /** Starts the MIDlet with these emulator arguments and waits for the first screen it shows. */
    static Object start(String... args) throws Exception {
        Headless.main(args);
        for (int i = 0; i < 100; i++) {
            Object current = MIDletBridge.getMIDletAccess() == null ? null
                    : MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
            if (current != null && current.getClass().getName().equals("unnamed.GameCanvas")) {
                Object viewport = get(current, "viewport");
                if (viewport != null && get(viewport, "screen") != null) {
                    return get(viewport, "screen");
                }
            }
            Thread.sleep(100);
        }
        return null;
    }

    @Test
    public void aFirstStartShowsTheTermsScreen() throws Exception {
        Object screen = start();
        assertNotNull("no screen was shown", screen);
        Class constants = programClass(screen, "Constants");
        Object app = get(screen, "eventListener");
        assertEquals("GuideApp", app.getClass().getSimpleName());
        assertSame(get(get(app, "bootstrap"), "termsScreen"), screen);
        Object menu = call(screen, "getMenu", null);
        assertEquals(Boolean.TRUE, call(menu, "hasCommand", get(constants, "exitCmd")));
        assertEquals(Boolean.TRUE, call(menu, "hasCommand", get(constants, "okCmd")));
    }
}

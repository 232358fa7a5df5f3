package unnamed;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;

import org.microemu.MIDletBridge;

import com.sun.net.httpserver.HttpServer;

/**
 * For the *IT tests of the server jobs: starts the stand-in server (stubs/server/GuideServer, in
 * the default package, so reached by reflection) on the JAD's port, and drives the running program.
 */
final class StandIn {

    private StandIn() {
    }

    /** A copy of stubs/server/guide-data.txt with each {from, to} pair replaced. */
    static Path data(String... fromTo) throws Exception {
        String text = new String(Files.readAllBytes(Paths.get("stubs/server/guide-data.txt")), StandardCharsets.UTF_8);
        for (int i = 0; i + 1 < fromTo.length; i += 2) {
            text = text.replace(fromTo[i], fromTo[i + 1]);
        }
        Path file = Files.createTempFile("guide-data", ".txt");
        Files.write(file, text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Starts the stand-in on port 8080 (tvguide.jad's serverUrl) with this data file. */
    static HttpServer server(Path data) throws Exception {
        return (HttpServer) Class.forName("GuideServer").getMethod("start", int.class, String.class)
                .invoke(null, 8080, data.toString());
    }

    /**
     * Starts the program, accepts the terms (Down to the box, Fire ticks it, right soft key OK)
     * and returns GuideApp once its start-up is complete.
     */
    static Object startAccepted() throws Exception {
        Object screen = StartIT.start();
        final Object app = StartIT.get(screen, "eventListener");
        Canvas canvas = (Canvas) MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
        key(canvas, canvas.getKeyCode(Canvas.DOWN));
        key(canvas, canvas.getKeyCode(Canvas.FIRE));
        key(canvas, -7);
        await(new Callable<Object>() {
            public Object call() throws Exception {
                return StartIT.get(app, "bootstrap") == null ? app : null;
            }
        });
        return app;
    }

    static void key(Canvas canvas, int keyCode) throws Exception {
        java.lang.reflect.Method pressed = canvas.getClass().getDeclaredMethod("keyPressed", int.class);
        pressed.setAccessible(true);
        pressed.invoke(canvas, keyCode);
    }

    /** Runs the task on the program's worker thread (EffectHandle) and waits for it. */
    static void onWorker(Object app, final Runnable task) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        StartIT.programClass(app, "EffectHandle").getMethod("post", Runnable.class).invoke(null, new Runnable() {
            public void run() {
                try {
                    task.run();
                } finally {
                    done.countDown();
                }
            }
        });
        done.await(10, TimeUnit.SECONDS);
    }

    /** GuideApp.commandAction(null, action) on the worker; the action is a Constants field's name. */
    static void command(final Object app, String constant) throws Exception {
        onWorker(app, commandTask(app, constant));
    }

    /** The task that command runs on the worker. */
    static Runnable commandTask(final Object app, String constant) throws Exception {
        final Object action = StartIT.get(StartIT.programClass(app, "Constants"), constant);
        return new Runnable() {
            public void run() {
                try {
                    for (java.lang.reflect.Method m : app.getClass().getMethods()) {
                        if (m.getName().equals("commandAction")) {
                            m.invoke(app, null, action);
                        }
                    }
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        };
    }

    /** Waits up to 10 s for a non-null value. */
    static Object await(Callable<Object> value) throws Exception {
        for (int i = 0; i < 100; i++) {
            Object v = value.call();
            if (v != null) {
                return v;
            }
            Thread.sleep(100);
        }
        return null;
    }
}

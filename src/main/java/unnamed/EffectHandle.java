package unnamed;

import java.util.Vector;

/**
 * The engine's single worker thread. Posted and scheduled Runnables run on it one at a time, in
 * the order of their due time and, for equal times, in the order they were queued. All UI work,
 * timers, key events and replies run here.
 */
public final class EffectHandle implements Runnable {

    /** Held while a task runs; painting takes it too, so it never sees a half-done change. */
    static final Object LOCK = new Object();

    private static final Vector queue = new Vector();
    private static Thread worker;
    private static long sequence;

    private final Runnable task;
    private final long due;
    private final long order;

    private EffectHandle(Runnable task, long due, long order) {
        this.task = task;
        this.due = due;
        this.order = order;
    }

    /**
     * Runs the task on the worker thread after every task already due.
     */
    public static void post(Runnable task) {
        schedule(task, 0L);
    }

    /**
     * Runs the task on the worker thread once the delay has passed.
     */
    public static EffectHandle schedule(Runnable task, long delayMs) {
        synchronized (queue) {
            EffectHandle handle = new EffectHandle(task, System.currentTimeMillis() + delayMs, sequence++);
            int i = queue.size();
            while (i > 0 && ((EffectHandle) queue.elementAt(i - 1)).after(handle)) {
                i--;
            }
            queue.insertElementAt(handle, i);
            if (worker == null) {
                worker = new Thread(new EffectHandle(null, 0L, 0L));
                worker.start();
            }
            queue.notify();
            return handle;
        }
    }

    private boolean after(EffectHandle other) {
        return due > other.due || (due == other.due && order > other.order);
    }

    /**
     * Ends the worker thread and drops the tasks not yet run; the next post starts a new one.
     */
    static void stop() {
        synchronized (queue) {
            worker = null;
            queue.removeAllElements();
            queue.notify();
        }
    }

    /**
     * The worker loop; only the worker's own instance runs it, until stop().
     */
    public void run() {
        while (true) {
            EffectHandle next;
            synchronized (queue) {
                if (worker != Thread.currentThread()) {
                    return;
                }
                if (queue.isEmpty()) {
                    waitOn(0L);
                    continue;
                }
                next = (EffectHandle) queue.firstElement();
                long wait = next.due - System.currentTimeMillis();
                if (wait > 0) {
                    waitOn(wait);
                    continue;
                }
                queue.removeElementAt(0);
            }
            synchronized (LOCK) {
                try {
                    next.task.run();
                } catch (Throwable t) {
                    // One failing task must not stop the worker.
                    Transition.log("Task failed", t, next.task);
                }
            }
        }
    }

    private static void waitOn(long ms) {
        try {
            queue.wait(ms);
        } catch (InterruptedException e) {
        }
    }
}

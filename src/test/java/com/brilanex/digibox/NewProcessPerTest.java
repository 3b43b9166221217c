package com.brilanex.digibox;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The tests share one JVM, but each stands for a new run of the app. Before a test starts, the
 * java.util.Timers that earlier tests' apps left waiting are cancelled, as the end of their
 * process would have: the SDK's registration retries (every 5 s while their server is gone, with
 * their own app's ids) and its session and scan ticks. Registered with surefire in pom.xml.
 */
public class NewProcessPerTest extends RunListener {

    @Override
    public void testStarted(Description description) throws Exception {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // new Timer() names its thread Timer-N; the JDK's own timers have other names.
            if (thread.getClass().getName().equals("java.util.TimerThread") && thread.getName().startsWith("Timer-")) {
                cancel(thread);
            }
        }
    }

    /** What Timer.cancel() does, reached through the timer's thread. */
    private static void cancel(Thread timerThread) throws ReflectiveOperationException {
        Object queue = field(timerThread, "queue").get(timerThread);
        Method clear = queue.getClass().getDeclaredMethod("clear");
        clear.setAccessible(true);
        synchronized (queue) {
            field(timerThread, "newTasksMayBeScheduled").setBoolean(timerThread, false);
            clear.invoke(queue);
            queue.notify();
        }
    }

    private static Field field(Thread thread, String name) throws NoSuchFieldException {
        Field f = thread.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}

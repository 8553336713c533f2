/*
 * Tests timing and loading helpers: Alarm firing and cancellation, Timeout interrupting a thread,
 * StopWatch splitting a millisecond span into units, Profile's average, and ClassSlurper loading
 * compiled classes that implement an interface from a folder.
 */
package de.sytato.core;

import static org.junit.jupiter.api.Assertions.*;

import de.sytato.profiling.Profile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import javax.tools.ToolProvider;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CoreTest {

    @Test
    void alarmWakesListenerAndCancelStopsIt() throws Exception {
        // A short check interval keeps alarm delivery well inside the poll timeouts below.
        Alarm.setCheckinterval(20);
        BlockingQueue<Object> woken = new ArrayBlockingQueue<>(4);
        new Alarm(woken::add, 50, "first", true);
        Alarm cancelled = new Alarm(woken::add, 50, "second", true);
        cancelled.cancel();
        assertEquals("first", woken.poll(5, TimeUnit.SECONDS));
        // The cancelled alarm must never deliver its object.
        assertNull(woken.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    void alarmsStillFireAfterAListenerThrows() throws Exception {
        Alarm.setCheckinterval(20);
        BlockingQueue<Object> woken = new ArrayBlockingQueue<>(4);
        // The listener throws, and the later alarm must still be delivered, so one failing
        // listener does not stop the alarm checking.
        new Alarm(o -> { throw new IllegalStateException("listener fails"); }, 10, null, true);
        Thread.sleep(200);
        new Alarm(woken::add, 10, "after", true);
        assertEquals("after", woken.poll(5, TimeUnit.SECONDS));
    }

    @Test
    void timeoutInterruptsThread() throws Exception {
        Alarm.setCheckinterval(20);
        new Timeout(50, Thread.currentThread());
        // The sleep is interrupted after the timeout runs out and throws InterruptedException.
        assertThrows(InterruptedException.class, () -> Thread.sleep(5000));
    }

    @Test
    void stopWatchSplitsExactlyOneSecond() {
        StopWatch w = new StopWatch();
        // 1000 ms splits into 1 s and 0 ms.
        w.difference = 1000;
        w.evaluated_difference();
        assertEquals(1, w.getseconds());
        assertEquals(0, w.getmillis());
    }

    @Test
    void stopWatchCarriesFullUnitsAndForgetsTheLastSpan() {
        StopWatch w = new StopWatch();
        // 3600000 ms is exactly 1 h with no minutes or seconds; the second evaluation must reset
        // hours to 0 rather than add to them.
        w.difference = 3600000;
        w.evaluated_difference();
        assertEquals(1, w.gethours());
        assertEquals(0, w.getminutes());
        assertEquals(0, w.getseconds());
        w.difference = 1000;
        w.evaluated_difference();
        assertEquals(0, w.gethours());
        assertEquals(1, w.getseconds());
    }

    @Test
    void profileAverageKeepsTheFraction() {
        Profile p = new Profile("x");
        p.calls = 2;
        p.accTime = 7;
        // 7 over 2 calls gives 3.5, so the division keeps the fraction instead of truncating to 3.
        assertEquals(3.5, p.getAverage());
    }

    @Test
    void classSlurperLoadsPluginsWithAndWithoutPackage(@TempDir Path dir) throws Exception {
        Files.createDirectories(dir.resolve("src/plug"));
        Files.writeString(dir.resolve("src/Flat.java"),
            "public class Flat implements de.sytato.core.AlarmListener { public void wakeup(Object o) {} }");
        Files.writeString(dir.resolve("src/plug/Packed.java"),
            "package plug; public class Packed implements de.sytato.core.AlarmListener { public void wakeup(Object o) {} }");
        Files.writeString(dir.resolve("src/plug/Other.java"), "package plug; public class Other {}");
        // Compiles the three sources into dir with the test classpath so they can implement
        // AlarmListener; a return of 0 means compilation succeeded.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
            "-cp", System.getProperty("java.class.path"), "-d", dir.toString(),
            dir.resolve("src/Flat.java").toString(), dir.resolve("src/plug/Packed.java").toString(),
            dir.resolve("src/plug/Other.java").toString()));
        String iface = AlarmListener.class.getName();
        // Without a package only the top-level folder is searched, and Other is skipped because it
        // does not implement the interface.
        Object[] flat = ClassSlurper.loadClasses(dir.toString(), iface);
        assertEquals("Flat", flat[0].getClass().getName());
        Object[] packed = ClassSlurper.loadClasses(dir.toString(), iface, "plug");
        assertEquals(1, packed.length);
        assertEquals("plug.Packed", packed[0].getClass().getName());
        // Pointing at the sources folder, which holds no compiled classes, raises CoreException.
        assertThrows(CoreException.class, () -> ClassSlurper.loadClasses(dir.resolve("src").toString(), iface));
    }
}

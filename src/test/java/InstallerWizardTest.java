/*
 * Drives a Swing installer wizard from start to finish by clicking its buttons and check boxes on
 * the event dispatch thread, and separately tests jarextract, which unpacks one folder of a jar
 * while moving a progress bar. start shows the wizard and completes result with whatever
 * WizardDisplayer.showWizard returns. The helpers find components by walking the showing dialog's
 * component tree, and loops poll every 100 ms for windows or buttons to appear. After each test,
 * restore puts back user.home and user.dir, deletes the payload folders written next to the test
 * classes, and disposes every window so the next test starts with no dialog.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.plaf.basic.BasicFileChooserUI;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.netbeans.api.wizard.WizardDisplayer;

class InstallerWizardTest {
    @TempDir Path tmp;
    /**
     * Captured when the test object is built, so restore can put back the two properties that the
     * install test points into the temporary folder.
     */
    final String home = System.getProperty("user.home"), dir = System.getProperty("user.dir");
    final List<Path> payload = new ArrayList<>();
    /**
     * Completed on the event thread when showWizard returns; tests wait up to 5 s on it and expect
     * null after Close or Cancel.
     */
    final CompletableFuture<Object> result = new CompletableFuture<>();

    @AfterEach
    void restore() throws Exception {
        System.setProperty("user.home", home);
        System.setProperty("user.dir", dir);
        for (Path p : payload)
            try (var files = Files.walk(p)) {
                // Sorting paths in reverse puts every file before its parent folder
                // (Time/sub/a.txt before Time/sub before Time), so each folder is already empty
                // when it is deleted.
                files.sorted((a, b) -> b.compareTo(a)).forEach(f -> f.toFile().delete());
            }
        EventQueue.invokeAndWait(() -> { for (Window w : Window.getWindows()) w.dispose(); });
    }

    @Test
    void installsProgramModelsAndLauncher() throws Exception {
        // run unpacked: the payload sits in the classes folder the installer runs from
        Path classes = new File(MyProvider.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toPath();
        write(classes.resolve("Time/sub/a.txt"), "program");
        write(classes.resolve("Model/m.txt"), "model");
        // Registered so restore removes both folders from the classes folder even if the test
        // fails.
        payload.add(classes.resolve("Time"));
        payload.add(classes.resolve("Model"));
        Path prog = Files.createDirectories(tmp.resolve("my prog")), models = tmp.resolve("home");
        Files.createDirectories(models.resolve("Desktop"));
        // With user.dir and user.home inside the temporary folder, the models and the Desktop
        // launcher land where the final assertions look for them.
        System.setProperty("user.dir", tmp.toString());
        System.setProperty("user.home", models.toString());

        start();
        click("Next >");
        // Box 0 on this step is the license acceptance; Next stays disabled without it.
        onEdt(() -> boxes().get(0).doClick());
        click("Next >");
        onEdt(() -> boxes().get(2).doClick());          // desktop launcher
        click("Next >");                                // Choose Directory, models not wanted yet
        // invokeLater returns without waiting for the click to finish, so this thread can poll for
        // the file chooser and approve it while the click is still in progress.
        EventQueue.invokeLater(() -> button(new Strings().getDBut()).doClick());   // the program folder's chooser
        // Polls up to 100 × 100 ms, about 10 s, for a file chooser to show.
        for (int i = 0; i < 100 && onEdt(this::chooser) == null; i++)
            Thread.sleep(100);
        JFileChooser fc = onEdt(this::chooser);
        assertTrue(fc.isDirectorySelectionEnabled());
        onEdt(() -> fc.setSelectedFile(prog.toFile()));
        // Runs the chooser UI's approve action directly, the same as pressing Open with the folder
        // set above.
        onEdt(() -> ((BasicFileChooserUI) fc.getUI()).getApproveSelectionAction().actionPerformed(null));   // Open
        // Going back to the options step to tick models must keep the program folder already
        // chosen, since the summary is checked for it.
        click("< Back");
        onEdt(() -> boxes().get(1).doClick());          // models
        click("Next >");
        click("Next >");                                // Installing
        // Finish is enabled only once installing has finished; this waits up to 10 s.
        for (int i = 0; i < 100 && !onEdt(() -> button("Finish").isEnabled()); i++)
            Thread.sleep(100);
        click("Finish");
        String summary = onEdt(() -> all(dialog()).stream().filter(c -> c instanceof JTextArea)
                .map(c -> ((JTextArea) c).getText()).findFirst().get());
        // The summary text is passed as the failure message so a mismatch shows what the wizard
        // reported.
        assertTrue(summary.contains(prog.toString()) && summary.contains(models.toString()), summary);
        click("Close");
        assertNull(result.get(5, TimeUnit.SECONDS));

        assertEquals("program", Files.readString(prog.resolve("sub/a.txt")));
        assertEquals("model", Files.readString(models.resolve("m.txt")));
        File[] launchers = models.resolve("Desktop").toFile().listFiles((d, n) -> n.endsWith(".desktop"));
        assertEquals(1, launchers.length);
        // The quote and separator after prog show that the launcher runs a jar located inside the
        // chosen program folder.
        assertTrue(Files.readString(launchers[0].toPath()).contains("Exec=java -Xms32m -Xmx512m -jar \"" + prog + File.separator));
    }

    @Test
    void licenseBlocksNextUntilAccepted() throws Exception {
        start();
        click("Next >");
        // With the license not accepted Next is disabled, so the click below has no effect and the
        // License step stays shown.
        assertFalse(onEdt(() -> button("Next >").isEnabled()));
        click("Next >");
        onEdt(() -> boxes().get(0).doClick());          // still on the License step: its box is there
        assertTrue(onEdt(() -> button("Next >").isEnabled()));
        onEdt(() -> boxes().get(0).doClick());
        assertFalse(onEdt(() -> button("Next >").isEnabled()));
        click("Cancel");
        assertNull(result.get(5, TimeUnit.SECONDS));
    }

    @Test
    void modelsFolderRowFollowsTheModelsOptionOnEachVisit() throws Exception {
        start();
        click("Next >");
        onEdt(() -> boxes().get(0).doClick());
        click("Next >");
        click("Next >");                                // Choose Directory, models not wanted
        // Counts visible buttons labelled with getDBut: one row for the program folder alone, then
        // two once models is ticked, so the page is rebuilt on each visit.
        assertEquals(1, onEdt(this::visibleChoosers));
        click("< Back");
        onEdt(() -> boxes().get(1).doClick());          // models
        click("Next >");
        assertEquals(2, onEdt(this::visibleChoosers));
        click("Cancel");
    }

    private long visibleChoosers() {
        return all(dialog()).stream().filter(c -> c instanceof AbstractButton && c.isVisible()
                && new Strings().getDBut().equals(((AbstractButton) c).getText())).count();
    }

    @Test
    void extractsOnlyThePartFromAJarAndAlwaysEndsAt100() throws Exception {
        Path jar = tmp.resolve("setup.jar");
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
            // Only one of the three entries lies under Time; each entry holds its own name as
            // content, so an extracted file can be traced back to its entry.
            for (String name : new String[] {"Main.class", "Time/App/App.jar", "Model/m.txt"}) {
                out.putNextEntry(new JarEntry(name));
                out.write(name.getBytes());
            }
        }
        JProgressBar pb = new JProgressBar();
        jarextract t = new jarextract(jar.toString(), tmp.resolve("out").toString(), pb, "Time");
        t.start();
        t.join();
        // The Time prefix is stripped, so Time/App/App.jar lands at out/App/App.jar, and App is
        // the only item under out.
        assertEquals("Time/App/App.jar", Files.readString(tmp.resolve("out/App/App.jar")));
        assertEquals(1, tmp.resolve("out").toFile().list().length);
        assertEquals(100, pb.getValue());
        pb.setValue(0);
        // A jar that does not exist still leaves the bar at 100, so progress always reaches the
        // end even when extraction fails.
        t = new jarextract(tmp.resolve("missing.jar").toString(), tmp.resolve("out").toString(), pb, "Model");
        t.start();
        t.join();
        assertEquals(100, pb.getValue());
    }

    private void start() throws Exception {
        // Posted rather than run and waited for, so start returns while the wizard is open; result
        // completes only when showWizard returns.
        EventQueue.invokeLater(() -> result.complete(WizardDisplayer.showWizard(
                new MyProvider(new Strings()).createWizard(), new Rectangle(100, 100, 655, 390))));
        // Waits up to 10 s for a showing JDialog.
        for (int i = 0; i < 100 && onEdt(this::dialog) == null; i++)
            Thread.sleep(100);
    }

    private static void write(Path p, String text) throws Exception {
        Files.createDirectories(p.getParent());
        Files.writeString(p, text);
    }

    /**
     * The FutureTask has already run by the time invokeAndWait returns, so get does not block; an
     * exception from the callable is rethrown wrapped in ExecutionException.
     */
    private static <T> T onEdt(Callable<T> c) throws Exception {
        FutureTask<T> f = new FutureTask<>(c);
        EventQueue.invokeAndWait(f);
        return f.get();
    }

    private static void onEdt(Runnable r) throws Exception {
        EventQueue.invokeAndWait(r);
    }

    private void click(String text) throws Exception {
        onEdt(() -> button(text).doClick());
    }

    /**
     * Returns the first showing JDialog, or null when there is none, which the polling loop in
     * start relies on.
     */
    private JDialog dialog() {
        for (Window w : Window.getWindows())
            if (w.isShowing() && w instanceof JDialog) return (JDialog) w;
        return null;
    }

    /**
     * Searches every showing window rather than only dialog(), so the chooser is found whichever
     * window holds it.
     */
    private JFileChooser chooser() {
        for (Window w : Window.getWindows())
            if (w.isShowing())
                for (Component c : all(w))
                    if (c instanceof JFileChooser) return (JFileChooser) c;
        return null;
    }

    /**
     * get throws NoSuchElementException when no button has this text, which fails the test at that
     * step.
     */
    private AbstractButton button(String text) {
        return (AbstractButton) all(dialog()).stream()
                .filter(c -> c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())).findFirst().get();
    }

    /**
     * Boxes come back in component-tree order; the tests rely on that order, with index 1 as
     * models and index 2 as the launcher on the options step.
     */
    private List<JCheckBox> boxes() {
        List<JCheckBox> boxes = new ArrayList<>();
        for (Component c : all(dialog()))
            if (c instanceof JCheckBox) boxes.add((JCheckBox) c);
        return boxes;
    }

    /**
     * Depth-first, with each container listed before its children.
     */
    private static List<Component> all(Container parent) {
        List<Component> list = new ArrayList<>();
        for (Component c : parent.getComponents()) {
            list.add(c);
            if (c instanceof Container) list.addAll(all((Container) c));
        }
        return list;
    }
}

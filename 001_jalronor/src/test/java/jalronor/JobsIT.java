/*
 * End-to-end tests of the installer. The wizard runs in this JVM and is driven through Swing: the
 * tests poll for a showing, enabled component and click it on the event thread. The silent modes
 * run the built jar as a separate process through InstallerFiles.run. Each test gets a fresh home
 * folder that user.home points to, in this JVM and in the child process alike, and the system path
 * file is removed before and after so that no earlier install is found. Pages are awaited for up
 * to 20 seconds. The checks cover the files written, permissions, the path file, the silent log
 * and the list on the result page.
 */
package jalronor;

import static jalronor.InstallerFiles.JAR;
import static jalronor.InstallerFiles.read;
import static jalronor.InstallerFiles.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import jalronor.gui.EditorPanePanel;
import jalronor.gui.InfoPanel;
import jalronor.gui.InputDirPanel;
import jalronor.gui.MainFrame;
import jalronor.gui.OptionPanel;
import jalronor.gui.RadioPanel;
import jalronor.gui.ResultPanel;
import jalronor.gui.StartPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The jobs of the installer, run on the built jar and its shipped jalronor/jalronor.xml:
 * the wizard in this JVM (as an applet, so that closing it does not end the JVM), the
 * silent modes as java -jar.
 */
public class JobsIT {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File home;
    private File dest;
    private String userHome;

    /**
     * user.home is redirected before any wizard starts, since the tests expect the default install
     * folder to be home/abevjava and the user files to go under home.
     */
    @Before
    public void setUp() throws Exception {
        home = tmp.newFolder("home");
        dest = new File(home, "abevjava");
        userHome = System.getProperty("user.home");
        System.setProperty("user.home", home.getPath());
        InstallerFiles.removeSystemPathFile();
    }

    /**
     * Every window is disposed on the event thread so that a wizard or dialog left open cannot be
     * found by the next test's searches; only then is user.home restored.
     */
    @After
    public void tearDown() throws Exception {
        for (final Window w : Window.getWindows()) {
            SwingUtilities.invokeAndWait(w::dispose);
        }
        System.setProperty("user.home", userHome);
        InstallerFiles.removeSystemPathFile();
    }

    @Test
    public void wizardInstall() throws Exception {
        File data = new File(home, "abevjava_adatok");
        dest.mkdirs(); // the folders the pages offer exist: no dialog asks to make them
        data.mkdirs();
        toRadioPage();
        next(InputDirPanel.class);
        next(OptionPanel.class); // the install page has run in between
        next(InputDirPanel.class);
        next(ResultPanel.class);

        // The readme's contents show the copy step ran, and the execute flag on bin/indit.sh shows
        // the script step ran.
        assertEquals("Minta termék a jalronor telepítőhöz.\nIndítás: abevjava.sh\n", read(new File(dest, "olvassel.txt")));
        assertTrue(Files.getPosixFilePermissions(new File(dest, "bin/indit.sh").toPath()).contains(PosixFilePermission.OWNER_EXECUTE));
        assertEquals("#!/bin/sh\nexec \"" + dest + "/bin/indit.sh\" \"$@\"\n", read(new File(dest, "abevjava.sh")));
        assertTrue(new File(dest, "naplo").isDirectory());
        // The path file records the install folder as abevjava.path; pathFile chooses /etc or the
        // user's folder by whether /etc is writable.
        assertEquals("abevjava.path=" + dest + "\n", read(InstallerFiles.pathFile(home)));
        // uninstall.lst names each installed file on its own line; removal later works from this
        // list.
        assertTrue(read(new File(dest, "uninstall.lst")).contains(new File(dest, "bin/indit.sh") + "\n"));
        // the user's part
        assertEquals("prop.usr.root=" + data + "\n", read(new File(home, ".abevjava/felhasznalo.properties")));
        assertTrue(new File(data, "minta/minta.txt").isFile());
        assertTrue(new File(data, "mentesek").isDirectory());
        assertTrue(read(new File(home, ".local/share/applications/abevjava.desktop")).contains("Exec=" + dest + "/abevjava.sh"));
        assertEquals("export ABEVJAVA_PATH=\"" + dest + "\"\n", read(new File(home, ".profile")));

        // The result page's text area lists the files written, from the program part and from the
        // user part alike.
        String list = resultText();
        assertTrue(list, list.contains(new File(dest, "olvassel.txt") + "\n"));
        assertTrue(list, list.contains(new File(data, "minta/minta.txt") + "\n"));
    }

    @Test
    public void wizardRemoval() throws Exception {
        // A silent install comes first, so that the radio page offers removal. After removal, the
        // whole install folder and the path file must be gone.
        assertEquals(0, run(home, "-s"));
        assertTrue(new File(dest, "olvassel.txt").isFile());

        toRadioPage();
        click(find(JRadioButton.class, "Eltávolítás")); // offered: the product is installed
        next(ResultPanel.class);

        assertFalse(dest.exists());
        assertFalse(InstallerFiles.pathFile(home).exists());
        assertTrue(resultText().contains(new File(dest, "olvassel.txt") + "\n"));
    }

    @Test
    public void silentInstall() throws Exception {
        // The silent log is read as ISO-8859-2. Two "Sikeresen lefutott" lines stand for the two
        // jobs run without -u, and .profile is not written because the environment variable
        // belongs to the user part.
        assertEquals(0, run(home, "-s"));

        assertTrue(new File(dest, "olvassel.txt").isFile());
        assertTrue(new File(dest, "abevjava.sh").isFile());
        assertEquals("abevjava.path=" + dest + "\n", read(InstallerFiles.pathFile(home)));
        String log = read(new File(home, "abevjava_silent_install.log"), "ISO-8859-2");
        assertTrue(log, log.contains("ENYK_PATH:" + dest + "\n"));
        assertEquals(log, 2, log.split("Sikeresen lefutott").length - 1); // the copy and the settings
        assertFalse(new File(home, ".profile").exists());
    }

    @Test
    public void silentInstallStopsWhenTheCopyFails() throws Exception {
        // The process still exits with 0, but neither the launcher script nor the path file may
        // appear once the copy has failed.
        InstallerFiles.write(new File(dest, "bin"), "x", "UTF-8"); // a file where a folder must go

        assertEquals(0, run(home, "-s"));
        assertFalse(new File(dest, "abevjava.sh").exists());
        assertFalse(InstallerFiles.pathFile(home).exists());
    }

    @Test
    public void silentInstallWithUserPart() throws Exception {
        // -u adds the user part as a third successful job; with no data folder chosen, the user
        // root is the install folder itself.
        assertEquals(0, run(home, "-s", "-u"));

        assertTrue(new File(dest, "olvassel.txt").isFile());
        assertEquals("prop.usr.root=" + dest + "\n", read(new File(home, ".abevjava/felhasznalo.properties")));
        assertTrue(new File(dest, "eKuldes").isDirectory());
        assertTrue(read(new File(home, ".local/share/applications/abevjava.desktop")).contains("Exec=" + dest + "/abevjava.sh"));
        assertEquals("export ABEVJAVA_PATH=\"" + dest + "\"\n", read(new File(home, ".profile")));
        String log = read(new File(home, "abevjava_silent_install.log"), "ISO-8859-2");
        assertEquals(log, 3, log.split("Sikeresen lefutott").length - 1);
    }

    @Test
    public void cancelRemovesWhatTheRunWrote() throws Exception {
        // Here dest does not exist yet, so pressing Tovább brings up a dialog, and Igen creates
        // the folder; once the option page is showing, the install step has already written
        // bin/indit.sh.
        toRadioPage();
        next(InputDirPanel.class);
        click(find(JButton.class, "Tovább"));
        click(find(JButton.class, "Igen")); // the folder does not exist yet: make it
        find(OptionPanel.class, null);
        assertTrue(new File(dest, "bin/indit.sh").isFile());

        click(find(JButton.class, "Mégse"));
        click(find(JButton.class, "Igen")); // "Valóban ki akar lépni?"
        // The frame closes on its own after the confirmation, so its disappearance is polled for
        // up to 20 seconds before checking that the written folder was removed.
        long end = System.currentTimeMillis() + 20000;
        while (search(MainFrame.class, null) != null && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertEquals(null, search(MainFrame.class, null));
        assertFalse(dest.exists());
    }

    @Test
    public void productNeedsItsMainProgramInstalled() throws Exception {
        File jar = new File(tmp.getRoot(), "termek.jar");
        Files.copy(JAR.toPath(), jar.toPath());
        // The cast picks the Path, ClassLoader overload of newFileSystem, and closing the zip file
        // system writes the changed XML back into the copied jar.
        try (FileSystem fs = FileSystems.newFileSystem(jar.toPath(), (ClassLoader) null)) {
            Path xml = fs.getPath("jalronor/jalronor.xml");
            Files.write(xml, new String(Files.readAllBytes(xml), "UTF-8").replace("MAINPROGRAM=\"true\"", "MAINPROGRAM=\"false\"").getBytes("UTF-8"));
        }
        SwingUtilities.invokeLater(() -> new MainLogic(jar.toURI(), JalroNor.PAR_PARFILE, true, new String[0]).exec());
        click(find(JButton.class, "OK")); // "A keretprogramot kell először telepítenie..."
        // This empty task runs only after the events posted before it, the OK click included, have
        // been handled, so the check below sees the state after the dialog closed.
        SwingUtilities.invokeAndWait(() -> { });

        assertEquals(null, search(MainFrame.class, null));
    }

    /** starts the wizard as JalroNor does, and goes on to the install or remove page */
    private void toRadioPage() throws Exception {
        // The wizard is built on the event thread, the same way JalroNor starts it, from the built
        // jar with the default parameter file name and no arguments.
        SwingUtilities.invokeAndWait(() -> new MainLogic(JAR.toURI(), JalroNor.PAR_PARFILE, true, new String[0]).exec());
        find(StartPanel.class, null);
        next(InfoPanel.class);
        next(EditorPanePanel.class);
        next(RadioPanel.class);
    }

    /** presses Tovább and waits for the page */
    private void next(Class<? extends Component> page) throws Exception {
        click(find(JButton.class, "Tovább"));
        find(page, null);
    }

    private String resultText() throws Exception {
        return find(JTextArea.class, null, find(ResultPanel.class, null)).getText();
    }

    /**
     * invokeLater instead of invokeAndWait: a click can open a modal dialog, and doClick would not
     * return until it closed, which would leave the test thread waiting forever.
     */
    private static void click(AbstractButton button) {
        SwingUtilities.invokeLater(button::doClick);
    }

    private static <T extends Component> T find(Class<T> type, String text) throws Exception {
        return find(type, text, null);
    }

    /** waits for a showing, enabled component of the type (with the text, in the container) */
    private static <T extends Component> T find(Class<T> type, String text, Container in) throws Exception {
        // Polls every 100 ms for up to 20 seconds. fail throws, so the null after it is never
        // returned.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            T found = search(type, text, in);
            if (found != null) {
                return found;
            }
            Thread.sleep(100);
        }
        fail("nem jelent meg: " + type.getSimpleName() + " " + text);
        return null;
    }

    private static <T extends Component> T search(Class<T> type, String text) throws Exception {
        return search(type, text, null);
    }

    /**
     * The tree is walked on the event thread, where Swing changes component state; compareAndSet
     * keeps the first match found across all windows.
     */
    private static <T extends Component> T search(final Class<T> type, final String text, final Container in) throws Exception {
        final AtomicReference<T> found = new AtomicReference<T>();
        SwingUtilities.invokeAndWait(() -> {
            Container[] roots = in == null ? Window.getWindows() : new Container[] {in};
            for (Container root : roots) {
                found.compareAndSet(null, searchIn(type, text, root));
            }
        });
        return found.get();
    }

    /**
     * A depth-first walk that skips hidden components together with their children. When a text is
     * given, the match is cast to AbstractButton to compare labels, so a text only fits button
     * types.
     */
    private static <T extends Component> T searchIn(Class<T> type, String text, Component c) {
        if (!c.isShowing()) {
            return null;
        }
        if (type.isInstance(c) && c.isEnabled() && (text == null || text.equals(((AbstractButton) c).getText()))) {
            return type.cast(c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T found = searchIn(type, text, child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

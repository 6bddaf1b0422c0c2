package jalronor.gui;

import static jalronor.InstallerFiles.read;
import static jalronor.InstallerFiles.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import jalronor.testOutput;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** FileUtil as the todo pages use it; the OS dependent cases expect Linux */
public class FileUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private FileUtil fu = new FileUtil();
    private Hashtable params = new Hashtable();
    private Vector written = new Vector();

    @Before
    public void setUp() {
        fu.setParams(params);
    }

    @Test
    public void replaceTokensAndGetTokens() throws Exception {
        params.put("DIR", "C:\\Program Files\\abev");

        // Known tokens are replaced and their backslashes become slashes, so C:\Program Files\abev
        // gives C:/Program Files/abev, while the unknown {NINCS} stays untouched.
        assertEquals("C:/Program Files/abev/{NINCS}/x", fu.replaceTokens("{DIR}/{NINCS}/x", params));
        params.put("SHARE", "\\\\szerver\\c$\\abev");
        // A UNC value \\szerver\c$\abev becomes //szerver/c$/abev, and its $ is kept as it is.
        assertEquals("//szerver/c$/abev/x", fu.replaceTokens("{SHARE}/x", params));
        // getTokens returns the names between the two delimiters, in order.
        assertEquals(Arrays.asList("A", "B"), fu.getTokens("x{A}y{B}z", '{', '}'));
    }

    @Test
    public void createFileSkipsAnotherOsAndHonoursNorewrite() throws Exception {
        File other = new File(tmp.getRoot(), "win.txt");
        // A job for os "win" is skipped on Linux: no file is made.
        fu.createFile(file(other, "win", "txt", "x"), written, new testOutput());
        assertFalse(other.exists());

        File kept = new File(tmp.getRoot(), "marad.txt");
        write(kept, "régi\n", "UTF-8");
        Hashtable ht = file(kept, "all", "txt", "új");
        // norewrite names a parameter; when that parameter is "true", an existing file stays as it
        // is and nothing is added to written.
        ht.put("norewrite", "MARAD");
        params.put("MARAD", "true");
        fu.createFile(ht, written, new testOutput());
        assertEquals("régi\n", read(kept));
        assertTrue(written.isEmpty());
    }

    @Test
    public void createFileAppendsALog() throws Exception {
        File log = new File(tmp.getRoot(), "napló.log");
        params.put("N", "1");
        fu.createFile(file(log, "all", "log", "első {N}"), written, new testOutput());
        params.put("N", "2");
        // The log filetype appends, so each call adds a line with the token value current at the
        // time of that call.
        fu.createFile(file(log, "all", "log", "első {N}"), written, new testOutput());

        assertEquals("első 1\nelső 2\n", read(log));
    }

    @Test
    public void scriptGetsPostfixAndExecuteFlag() throws Exception {
        File script = new File(tmp.getRoot(), "indit");
        // The script filetype adds the handler's .sh postfix to the name, sets the execute flag,
        // and records the postfixed path in written.
        fu.createFile(file(script, "linux", "script", "#!/bin/sh"), written, new testOutput());

        File sh = new File(tmp.getRoot(), "indit.sh");
        assertEquals("#!/bin/sh\n", read(sh));
        assertTrue(Files.getPosixFilePermissions(sh.toPath()).contains(PosixFilePermission.OWNER_EXECUTE));
        assertEquals(Arrays.asList(sh), written);
    }

    @Test
    public void dollarLineWritesAListParameter() throws Exception {
        File list = new File(tmp.getRoot(), "uninstall.lst");
        params.put("LISTA", new Vector(Arrays.asList(new File("/a/b.txt"), new File("/a/c.txt"))));
        // A line that is just ${NAME} expands a Vector parameter into one line per element.
        fu.createFile(file(list, "all", "txt", "${LISTA}"), written, new testOutput());

        assertEquals("/a/b.txt\n/a/c.txt\n", read(list));
    }

    @Test
    public void removeRDirsRemovesEmptyFoldersOnly() throws Exception {
        File root = tmp.newFolder("termek");
        new File(root, "a/b").mkdirs();
        write(new File(root, "c/f.txt"), "x", "UTF-8");

        // a/b is emptied out and removed, and then a; c stays because it still holds f.txt.
        fu.removeRDirs(root);

        assertFalse(new File(root, "a").exists());
        assertTrue(new File(root, "c/f.txt").exists());
    }

    private Hashtable file(File name, String os, String type, String line) {
        Hashtable ht = new Hashtable();
        ht.put("filename", name.getPath());
        ht.put("os", os);
        ht.put("filetype", type);
        ht.put("charset", "UTF-8");
        ht.put("lines", new Vector(Arrays.asList(line)));
        return ht;
    }
}

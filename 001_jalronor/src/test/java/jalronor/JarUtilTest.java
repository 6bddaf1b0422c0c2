/*
 * Unit tests for JarUtil, which extracts jar entries into folders given by the "copies" list of
 * the global parameters and reports through an IReport. Each test builds a small jar in a
 * temporary folder, passes a parameter Hashtable, calls run() directly on the test thread, and
 * then checks the extracted files, the file list written back into the parameters, and the
 * reported result or the error code.
 */
package jalronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JarUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Of the three entries only termek/a.txt lies under the jardir prefix: masik/b.txt is outside
     * it, and termek/../c.txt would step out of the destination. So exactly one file must arrive
     * and nothing may land in the temporary root.
     */
    @Test
    public void extractsOnlyEntriesUnderACopiesPrefix() throws Exception {
        File jar = tmp.newFile("termek.jar");
        JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
        for (String name : new String[] {"termek/a.txt", "masik/b.txt", "termek/../c.txt"}) {
            out.putNextEntry(new JarEntry(name));
            out.write(name.getBytes("UTF-8"));
            out.closeEntry();
        }
        out.close();
        File dest = tmp.newFolder("cel");
        Hashtable copy = new Hashtable();
        copy.put("jardir", "termek/");
        // The {CEL} token in destdir is resolved from the CEL entry of the same global table,
        // pointing the extraction at dest.
        copy.put("destdir", "{CEL}/");
        Hashtable gp = new Hashtable();
        gp.put("CEL", dest.getPath());
        // copies is a Vector of Hashtables, one per jardir-to-destdir mapping.
        gp.put("copies", new Vector(Arrays.asList(copy)));

        JarUtil ju = new JarUtil(jar.toURI());
        ju.setParams(gp);
        ju.setReport(new testOutput());
        ju.run();

        assertEquals("termek/a.txt", InstallerFiles.read(new File(dest, "a.txt")));
        // The extracted files are stored back into the passed table as File objects under
        // parameter.option.install.filelist.
        assertEquals(Arrays.asList(new File(dest, "a.txt")), gp.get("parameter.option.install.filelist"));
        assertEquals(1, dest.list().length);
        assertFalse(new File(tmp.getRoot(), "c.txt").exists());
    }

    /**
     * Without a copies entry, run reports false with a message that begins with the code (15020),
     * and the util is left stopped.
     */
    @Test
    public void runWithoutCopiesReportsTheFailure() throws Exception {
        File jar = tmp.newFile("ures.jar");
        new JarOutputStream(new FileOutputStream(jar)).close();
        // The one-element array lets the anonymous report hand its result out of the callback.
        final String[] result = {null};
        JarUtil ju = new JarUtil(jar.toURI());
        ju.setParams(new Hashtable());
        ju.setReport(new testOutput() {
            public void setResult(boolean ok, String msg, Hashtable data) {
                result[0] = ok + " " + msg;
            }
        });
        ju.run();

        assertTrue(result[0], String.valueOf(result[0]).startsWith("false (15020)"));
        assertTrue(ju.isStopped());
    }

    /**
     * The constructor already fails for a jar that does not exist, with a message that begins with
     * (15000).
     */
    @Test
    public void missingJarRaises15000() {
        try {
            new JarUtil(new File(tmp.getRoot(), "nincs.jar").toURI());
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("(15000)"));
        }
    }
}

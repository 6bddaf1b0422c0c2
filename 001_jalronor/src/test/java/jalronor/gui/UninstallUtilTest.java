/*
 * Tests UninstallUtil: it reads a list of paths, deletes each listed file that exists and then the
 * list itself, and removes the empty folders under the install path, which it finds through the
 * variable named by install.path.var. Files not on the list stay. user.home is pointed at a
 * temporary folder for the run and restored in finally.
 */
package jalronor.gui;

import static jalronor.InstallerFiles.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import jalronor.testOutput;

import java.io.File;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UninstallUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void removesListedFilesTheListAndEmptyFolders() throws Exception {
        String userHome = System.getProperty("user.home");
        System.setProperty("user.home", tmp.newFolder("home").getPath());
        try {
            File dir = tmp.newFolder("termek");
            File listed = new File(dir, "bin/a.txt");
            write(listed, "a", "UTF-8");
            new File(dir, "ures").mkdirs();
            File own = new File(dir, "sajat/b.txt");
            write(own, "b", "UTF-8");
            File list = new File(dir, "uninstall.lst");
            write(list, listed + "\n" + new File(dir, "nincs.txt") + "\n", "UTF-8");
            Hashtable gp = new Hashtable();
            gp.put("install.path.var", "ENYK_PATH");
            gp.put("ENYK_PATH", dir.getPath());

            UninstallUtil uu = new UninstallUtil(gp);
            uu.setUninstallfile(list.getPath());
            uu.setReport(new testOutput());
            uu.run();

            // Only files actually deleted are recorded, in order: the listed file, then the list.
            // nincs.txt does not exist, so it is left out.
            assertEquals(Arrays.asList(listed, list), gp.get("parameter.option.install.filelist"));
            assertFalse(list.exists());
            // bin is removed once a.txt is gone, and ures was empty already; sajat stays because
            // it still holds b.txt.
            assertFalse(new File(dir, "bin").exists());
            assertFalse(new File(dir, "ures").exists());
            assertTrue(own.exists());
        } finally {
            System.setProperty("user.home", userHome);
        }
    }
}

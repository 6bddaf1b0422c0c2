package jalronor;

import static jalronor.InstallerFiles.run;
import static jalronor.InstallerFiles.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * How MainLogic finds an earlier install: the path file in the system or the user's folder,
 * in each charset it tries. The folder it names holds no needed file of &lt;installedpage&gt;:
 * that still counts as installed, so the install path becomes DESTINATIONDIR and a silent
 * run installs there.
 */
public class MainLogicIT {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File home;

    @Before
    public void setUp() throws Exception {
        home = tmp.newFolder("home");
        // A path file in the system folder would point the install elsewhere, so each test starts
        // without one.
        InstallerFiles.removeSystemPathFile();
    }

    @After
    public void tearDown() {
        // The system path file lies outside the temporary folder, so it has to be removed here as
        // well.
        InstallerFiles.removeSystemPathFile();
    }

    @Test
    public void pathFileInUserFolderInUtf8WithBom() throws Exception {
        File target = tmp.newFolder("célkönyvtár");
        write(new File(home, ".abevjava/abevjavapath.cfg"), "\uFEFFabevjava.path=" + target + "\n", "UTF-8");

        assertEquals(0, run(home, "-s"));
        assertTrue(new File(target, "olvassel.txt").isFile());
    }

    @Test
    public void pathFileWithoutTheKeyIsPassedOver() throws Exception {
        write(new File(home, ".abevjava/abevjavapath.cfg"), "masik.kulcs=x\n", "UTF-8");

        assertEquals(0, run(home, "-s"));
        // With no abevjava.path key the file is ignored and the install goes to abevjava under the
        // home folder.
        assertTrue(new File(home, "abevjava/olvassel.txt").isFile());
    }

    @Test
    public void pathFileInSystemFolderInIso88592() throws Exception {
        // Skips rather than fails where the system folder cannot be written.
        assumeTrue(InstallerFiles.SYSTEM_PATH_FILE.getParentFile().canWrite());
        File target = tmp.newFolder("telepítés");
        // A comment line comes first, and the accented path is only read right if the file is
        // decoded as ISO-8859-2.
        write(InstallerFiles.SYSTEM_PATH_FILE, "# régi telepítés\nabevjava.path=" + target + "\n", "ISO-8859-2");

        assertEquals(0, run(home, "-s"));
        assertTrue(new File(target, "olvassel.txt").isFile());
    }
}

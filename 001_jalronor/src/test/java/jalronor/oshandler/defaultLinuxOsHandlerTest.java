/*
 * Exercises the Linux OS handler against a temporary folder: an unset environment variable reads
 * back as an empty string, a desktop icon call writes a .desktop entry under
 * .local/share/applications, and an environment-variable call appends an export line to a profile
 * file.
 */
package jalronor.oshandler;

import static jalronor.InstallerFiles.read;
import static jalronor.InstallerFiles.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class defaultLinuxOsHandlerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private defaultLinuxOsHandler handler = new defaultLinuxOsHandler();

    @Test
    public void unsetVariableIsEmpty() {
        assertEquals("", handler.getEnvironmentVariable("JALRONOR_NINCS_ILYEN_VALTOZO"));
    }

    @Test
    public void desktopEntryAndExportLine() throws Exception {
        String userHome = System.getProperty("user.home");
        File home = tmp.newFolder("home");
        // Points user.home at the temporary folder so anything the handler derives from it stays
        // inside; the finally block restores it for later tests.
        System.setProperty("user.home", home.getPath());
        try {
            handler.createDesktopIcon(home.getPath(), "abevjava", "Minta", "/opt/a/abevjava.sh", "-x", "/opt/a", "");
            String entry = read(new File(home, ".local/share/applications/abevjava.desktop"));
            assertTrue(entry, entry.startsWith("[Desktop Entry]\n"));
            // Exec joins the script and its argument with a single space.
            assertTrue(entry, entry.contains("\nExec=/opt/a/abevjava.sh -x\nPath=/opt/a\n"));

            File profile = new File(home, ".profile");
            write(profile, "# régi\n", "UTF-8");
            handler.createEnvironmentVariable(home.getPath(), profile.getPath(), "ABEVJAVA_PATH", "/opt/a");
            // The earlier profile line is kept, and the export is appended with its value quoted.
            assertEquals("# régi\nexport ABEVJAVA_PATH=\"/opt/a\"\n", read(profile));
        } finally {
            System.setProperty("user.home", userHome);
        }
    }
}

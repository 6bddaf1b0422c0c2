/*
 * Checks that InputDirPanel finishes only for a writable folder: an empty destdir fails and the
 * temporary root passes. setParams is called again after each change, since the panel reads the
 * page table there.
 */
package jalronor.gui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InputDirPanelTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void onlyAWritableFolderFinishesThePage() throws Exception {
        InputDirPanel panel = new InputDirPanel(new Hashtable());
        Hashtable page = new Hashtable();
        page.put("resultkey", "DESTINATIONDIR");

        page.put("destdir", "");
        panel.setParams(page);
        assertFalse(panel.isFinished(false));

        page.put("destdir", tmp.getRoot().getPath());
        panel.setParams(page);
        assertTrue(panel.isFinished(false));
    }
}

/*
 * JUnit test that opens the JAR at a fixed local path through JarUtil and prints, via list, the
 * summed uncompressed size of its entries.
 */
package jalronor;

import jalronor.gui.DebugInfo;

import java.io.File;

import junit.framework.TestCase;

public class testExtracting extends TestCase {
    public static final String TJARNAME="D:\\Dev\\java\\jarinstaller\\jarinstaller\\jars\\abevlogic_v1.0.jar";
    public static final String TRELEASE="abevlogic_v1_0";
    public static final String TDESTDIR="D:\\Dev\\java\\jarinstaller\\jarinstaller\\newdir";
    public testExtracting() {
    }

    public void testExtract() {
        try {
            File f=new File(TJARNAME);
            JarUtil ju=new JarUtil(f.toURI());
            DebugInfo.showMessage("size ="+ju.list());
        }
        catch(Exception ex) {
            ex.printStackTrace();
            // A failure to open the JAR becomes a test failure carrying the exception message.
            fail(ex.getMessage());
        }
    }
}

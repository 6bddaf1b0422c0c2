/*
 * JUnit test that builds a JarUtil from the URI of a jar at a fixed absolute path and prints what
 * its list call returns, failing on any exception.
 */
package jalronor;

import jalronor.gui.DebugInfo;

import java.io.File;

import junit.framework.TestCase;

public class testExtracting extends TestCase {
   public static final String  TJARNAME = "D:\\devuser\\Developer\\java\\jarinstaller\\jarinstaller\\jars\\abevlogic_v1.0.jar";
   public static final String  TRELEASE = "abevlogic_v1_0";
   public static final String  TDESTDIR = "D:\\devuser\\Developer\\java\\jarinstaller\\jarinstaller\\newdir";
   public void testExtract(){
       try{
           File file = new File( TJARNAME );
           JarUtil ju = new JarUtil(file.toURI());
           DebugInfo.showMessage("size =" + ju.list());

       } catch(Exception e){
           // Any exception is printed, then reported as a test failure carrying its message.
           e.printStackTrace();
           fail(e.getMessage());
       }
   }


}

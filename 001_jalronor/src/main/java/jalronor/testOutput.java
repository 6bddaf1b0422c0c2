/*
 * Reports the start and end of each file's processing by passing messages to
 * DebugInfo.showMessage; setResult ignores what it receives.
 */
package jalronor;

import jalronor.gui.DebugInfo;
import jalronor.gui.IReport;

import java.util.Hashtable;

public class testOutput implements IReport {

    @Override
    public  void inFormStart(String file, String destDir, long size){
        // For file a.txt, directory out and size 10 this shows Start:a.txt-out-10.
        DebugInfo.showMessage("Start:" + file + "-" + destDir + "-" + size);
    }

    @Override
    public  void inFormEnd(String file, String destDir, long size){
        DebugInfo.showMessage("End:" + file + "-" +  destDir + "-" + size);
    }

    @Override
    public void setResult(boolean result, String msg, Hashtable data){
    }


}

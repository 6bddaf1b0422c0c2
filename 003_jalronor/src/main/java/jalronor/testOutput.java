/*
 * Reports start and end events through DebugInfo.showMessage as prefix-key-element-size text;
 * setResult ignores its arguments.
 */
package jalronor;

import jalronor.gui.DebugInfo;
import jalronor.gui.IReport;

import java.util.Hashtable;

public class testOutput implements IReport {
  public testOutput() {
  }
  public void inFormStart(String key, String jarElem, long size) {
      // For key "a", element "b.class" and size 12, this shows "Start:a-b.class-12".
      DebugInfo.showMessage("Start:"+key+"-"+jarElem+"-"+size);
  }
  public void inFormEnd(String key,String jarElem, long size) {
      DebugInfo.showMessage("End:"+key+"-"+jarElem+"-"+size);
  }
    public void setResult(boolean ok, String text, Hashtable files) {
    }}

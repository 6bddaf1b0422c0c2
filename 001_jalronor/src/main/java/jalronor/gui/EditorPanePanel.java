/*
 * Shows a step with a title label above a read-only scrolling editor pane that loads a document
 * from the program's resources. The constructor keeps the shared settings table, takes the
 * Resource loader from it and builds the layout. guiRefresh applies sizes, colours and fonts from
 * that table. setParams picks the first parameter entry whose key is switched on in the shared
 * table, shows its info text and loads its document into the pane. The step is always active,
 * starts and finishes at once and returns no result.
 */
package jalronor.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

public class EditorPanePanel extends StepPanel {
  /**
   * Shared settings table: it supplies the Resource loader, the GUI colours, fonts and sizes, and
   * the Boolean switches that setParams tests.
   */
  Hashtable gp;
  JLabel info_lab = new JLabel("");
  JScrollPane scroll_pane = new JScrollPane();
  JEditorPane editor_pane = new JEditorPane();
  String info = "";
  String docname;
  Resource resources;
  URL url;
  
  public EditorPanePanel(Hashtable params) {
    gp = params;
    resources = (Resource)gp.get("parameter.option.resources");
    try {
      createElements();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void createElements() throws Exception {

    this.setLayout(new GridBagLayout());
    GridBagConstraints gridbag = new GridBagConstraints();

    gridbag.gridx = 0;
    gridbag.gridy = 0;
    gridbag.gridwidth = 1;
    gridbag.gridheight = 1;
    gridbag.weightx = 0;
    gridbag.weighty = 0;
    gridbag.anchor = GridBagConstraints.WEST;
    gridbag.fill = GridBagConstraints.CENTER;
    gridbag.insets = new Insets(0, 20, 0, 10);
    add(info_lab, gridbag);
    gridbag.gridy = 1;
    gridbag.weightx = 1;
    gridbag.insets = new Insets(5, 20, 0, 10);
    scroll_pane.setPreferredSize(new Dimension(400, 150));
    add(scroll_pane, gridbag);
    // The editor is placed in the scroll pane's viewport, so a long document scrolls inside the
    // fixed 400x150 area.
    scroll_pane.getViewport().add(editor_pane, null);
    editor_pane.setEditable(false);
    refresh();
  }

  @Override
  public void guiRefresh() throws Exception {
    this.setOpaque(false);
    // The same dimension is used for minimum, maximum and preferred size, which pins the panel to
    // one fixed size.
    this.setMinimumSize((Dimension)gp.get("gui.dimension.steppanel"));
    this.setMaximumSize((Dimension)gp.get("gui.dimension.steppanel"));
    this.setPreferredSize((Dimension)gp.get("gui.dimension.steppanel"));
    this.setBackground((Color)gp.get("gui.color.bgrnd"));
    info_lab.setFont((Font)gp.get("gui.font.msg"));
    info_lab.setForeground((Color)gp.get("gui.color.title"));
    info_lab.setBackground((Color)gp.get("gui.color.bgrnd"));
    editor_pane.setForeground((Color)gp.get("gui.color.fgrnd"));
    editor_pane.setAutoscrolls(true);
  }
  
  @Override
  public boolean isActivate() {
    return true;
  }

  @Override
  public void setParams(Hashtable params) {
    info = "";
    docname ="";
    Vector pp = (Vector)params.get("parameters");
    int i = 0;
    // i is incremented before the body runs, so elementAt(i-1) walks entries 0..size-1. The loop
    // ends after the first matching entry that sets a non-empty info. For example, with entries [A
    // off, B on with info "x", C on], the loop stops at B.
    while(i++<pp.size()&&info.length()==0) {
      Hashtable pht = (Hashtable)pp.elementAt(i-1);
      String key = (String)pht.get("key");
      // The key must map to a Boolean in the shared table. Entries whose key is absent or false
      // are skipped.
      if (gp.containsKey(key)&&((Boolean)gp.get(key)).booleanValue()) {
        info = (String)pht.get("info");
        docname = (String)pht.get("docname");
      }
    }
    // An "option.installed.msg" document replaces any document chosen above, whether or not an
    // entry matched.
    if (gp.containsKey("option.installed.msg")) {
    	docname=(String)gp.get("option.installed.msg");
    }
    info_lab.setText(info);
    try {
      // An empty name or the literal text "null" loads nothing, so the pane keeps its earlier
      // content.
      if (docname.length()!=0&&docname.compareTo("null")!=0) {
        url = resources.getResource(docname);
        editor_pane.setPage(url);
      }
    }
    catch (Exception e) {
      // Any failure here, including a null document name, blanks the pane so that a previous
      // document is not left showing.
      editor_pane.setText("");
      e.printStackTrace();
    }
    validate();
    refresh();
  }

  @Override
  public boolean start(Hashtable start_params) {
    return true;
  }

  @Override
  public boolean isFinished(boolean stop) {
    return true;
  }

  @Override
  public Hashtable end() {
    return null;
  }
}

/*
 * Shows the outcome of an install or uninstall: a message label above a read-only scrolling text
 * area. setParams reads the result flag from the shared params table and picks a success or error
 * caption key. It then fills the text Vector with either the installed file paths or one error
 * message. write copies that Vector into the text area, and both guiRefresh and setParams move the
 * caret back to the top.
 */
package jalronor.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Eredmény főpanel
 */
public class ResultPanel extends StepPanel {
    /**
     * Shared table read by key for colors, fonts, panel size and the install outcome.
     */
    Hashtable params;

  JLabel info_lab = new JLabel("");

  JScrollPane text_pane = new JScrollPane();
  JTextArea text_area = new JTextArea();

  /**
   * Backing list of displayed lines, refilled by setParams and rendered by write.
   */
  Vector text;

  /**
   * Stays null until setParams picks a caption.
   */
  String info;
    
  public ResultPanel(Hashtable p) {

    params = p;
 
    try {
        createElements();
    } catch (Exception e) {
        e.printStackTrace();
    }
  }

  /**
   * Elemek létrehozása és paraméterezése
   * @throws Exception 
   */
  public void createElements() throws Exception {

    text_pane.setPreferredSize(new Dimension(400, 150));

    this.setLayout(new GridBagLayout());

    GridBagConstraints gbc = new GridBagConstraints();

    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 0;
    gbc.weighty = 0;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.CENTER;
    gbc.insets = new Insets(0,20,0,10);
    this.add(info_lab, gbc);

    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 1;
    gbc.weighty = 0;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.CENTER;
    gbc.insets = new Insets(5,20,0,10);
    this.add(text_pane, gbc);

    // The text area becomes the viewport view, so long file lists scroll.
    text_pane.getViewport().add(text_area, null);

    text_area.setEditable(false);
    text_area.setAutoscrolls(true);

    // Must exist before setParams calls removeAllElements.
    text = new Vector(200);
    
    guiRefresh();
  }

  /**
   * Kinézeti beállítás
   * @throws Exception 
   */
  public void guiRefresh() throws Exception {

    this.setOpaque(false);

    this.setMaximumSize(
      (Dimension)params.get("gui.dimension.steppanel")
    );
    this.setPreferredSize(
      (Dimension)params.get("gui.dimension.steppanel")
    );
    this.setMinimumSize(
      (Dimension)params.get("gui.dimension.steppanel")
    );
    
    this.setBackground((Color)params.get("gui.color.bgrnd"));

    info_lab.setFont((Font)params.get("gui.font.msg"));
    info_lab.setForeground((Color)params.get("gui.color.title"));
    info_lab.setBackground((Color)params.get("gui.color.bgrnd"));

    text_area.setLineWrap(false);
    text_area.setForeground((Color)params.get("gui.color.fgrnd"));

    info_lab.setText(info);

    // Re-renders whatever text already holds, so a refresh keeps the content.
    write();
    
    text_area.setCaretPosition(0);
    this.validate();
  }

  /**
   * Aktiválható
   * @return true
   */
  public boolean isActivate() {
    return true;
  }

  /**
   * Megkapja az INI fájl tartalmát és a csomagoló által küldött infókat is...
   * @param settings Hashtable az INI fájlból
   */
  public void setParams(Hashtable settings) {

    // The result entry must be present and a Boolean; a missing key gives null, and unboxing it
    // throws NullPointerException.
    boolean result = ((Boolean)params.get("parameter.option.install.result")).booleanValue();

    // Caption keys are looked up in settings; for example, a true result with
    // INSTALLTYPE.UNINSTALL set to true selects "uninsok".
    String successCaption = "insok";
    String errorCaption = "inserror";
    
    // The uninstall captions apply only when the key exists and its value is true.
    if (params.containsKey("INSTALLTYPE.UNINSTALL"))
	if (((Boolean)params.get("INSTALLTYPE.UNINSTALL")).booleanValue()){
	
	    // eltávolítás esetén más feliratok
	    successCaption = "uninsok";
	    errorCaption = "uninserror";
	}
    
    // Clearing both the display and the list keeps repeated calls from adding to old lines.
    text_area.setText("");
    text.removeAllElements();
    
    if (result){
      // sikeres
      info = (String)settings.get(successCaption);
	    
      // Must be a Vector of File; each path becomes one line, so two files give two lines.
      Vector files = (Vector)params.get("parameter.option.install.filelist");

      for (int c = 0; c < files.size(); c++){

        File f = (File)files.elementAt(c);
        text.add(f.getPath());
      }
    }
    else{
      // sikertelen
      info = (String)settings.get(errorCaption);
      
      // A single line on failure; write casts each element to String, so this value must be a
      // String.
      text.add(params.get("parameter.option.install.errmsg"));
      
    }

    info_lab.setText(info);

    write();

    text_area.setCaretPosition(0);
    this.validate();
  }
  
  /**
   * Beleírja a listába, amit visszakapott
   */
  private void write(){

    text_area.removeAll();
    text_area.setText("");

    // valodi rajzolás
    if (text != null){

      for (int c = 0; c < text.size(); c++){

        String line = (String)text.elementAt(c);

	// Every line, the last included, ends with a newline.
	text_area.append(line + "\n");
      }
    }
  }

  /**
   * Összetett eljárás indítása.
   * @param p
   * @return true
   */
  public boolean start(Hashtable p) {
    return true;
  }

  /**
   * "Végzett"
   * @param b nem használt
   * @return true
   */
  public boolean isFinished(boolean b) {
    return true;
  }

  /**
   * Kilépéskor mit adjon vissza ha kell
   * @return null
   */
  public Hashtable end() {
    return null;
  }
}

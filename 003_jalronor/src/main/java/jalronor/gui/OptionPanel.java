package jalronor.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

/**
 * Check box-os panel (többválasztás)
 */
public class OptionPanel extends StepPanel implements ActionListener {

    // megjelenített elemek száma
    public static final int ELEMENTS_COUNT = 5;
  
  // INI fájl paraméterei
  Hashtable params;

  // check box lista (Vector)
  Vector checkBoxList;

  // választási lehetőségeket tartalmazó Vector, benne check box-ok neve, kulcsa és feltételei
  Vector lines;

  JLabel info_lab = new JLabel("");
  String info = "";

  FileUtil fileUtil;
    
  /**
   * Konstruktor
   * @param p Hashtable az INI fájlból
   */  
  public OptionPanel(Hashtable p){
    this.params = p;
    fileUtil = new FileUtil();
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

    this.setLayout(null);

    checkBoxList = new Vector();

    this.add(info_lab);
    info_lab.setBounds(23,0,200, 24);

    // There are always exactly 5 rows. setParams indexes checkBoxList directly, so a "parameters"
    // list longer than 5 throws.
    for (int line = 0; line < ELEMENTS_COUNT; line++){
      checkBoxList.add(createChkBox(line));
    }

    guiRefresh();
  }

  /**
   * Check box létrehozása, egyéb eseményre iratkozik fel
   * @param line hányadik sorban legyen
   * @return check box
   */
  private JCheckBox createChkBox(int line){

    JCheckBox chk = new JCheckBox("");

    this.add(chk);

    // Rows are 24 px apart starting at y=50: row 0 at 50, row 4 at 146.
    chk.setBounds(23,50 + line*24,250, 24);
    chk.setSelected(true);
    // Hidden until setParams fills the row. end() reports only visible rows, so unused rows are
    // left out of the result.
    chk.setVisible(false);
    chk.addActionListener(this);
    // The row index is stored as the action command, but actionPerformed ignores it.
    chk.setActionCommand(String.valueOf(line));
    
    return chk;
  }
  
  /**
   * Kinézeti beállítások
   * @throws Exception 
   */
  public void guiRefresh() throws Exception {

    this.setOpaque(false);

    this.setMaximumSize((Dimension)params.get("gui.dimension.steppanel"));
    this.setPreferredSize((Dimension)params.get("gui.dimension.steppanel"));
    this.setMinimumSize((Dimension)params.get("gui.dimension.steppanel"));

    this.setBackground((Color)params.get("gui.color.bgrnd"));

    info_lab.setFont((Font)params.get("gui.font.msg"));
    info_lab.setForeground((Color)params.get("gui.color.title"));
    info_lab.setBackground((Color)params.get("gui.color.bgrnd"));

    info_lab.setText(info);
    
    for (int op = 0; op < checkBoxList.size(); op++){

      JCheckBox chk = (JCheckBox)checkBoxList.elementAt(op);

      chk.setOpaque(false);

      chk.setFont((Font)params.get("gui.font.msg"));

      chk.setForeground((Color)params.get("gui.color.title"));

      chk.setBackground((Color)params.get("gui.color.bgrnd"));
    }

    this.validate();
  }

  /**
   * "Mindig aktív" a panel
   * @return true
   */
  public boolean isActivate() {
    return true;
  }

  /**
   * Paraméterekkel tölti fel a panelt.
   * Beállítja a check box-ok címkéjét, az állapotot, valamint kell-e illetve
   * melyik van alapból beállítva
   * @param settings Hashtable az INI panel szekciójából
   */
  public void setParams(Hashtable settings) {

    info = (String)settings.get("info");
    info_lab.setText(info);

    // Must be a Vector of Hashtables, with element c describing checkbox c.
    lines = (Vector)settings.get("parameters");

    for (int c = 0; c < lines.size(); c++) {

      Hashtable line = (Hashtable)lines.elementAt(c);

      JCheckBox chk = (JCheckBox)checkBoxList.get(c);
      
      // A Boolean already stored in params under the row's key overrides the default checked
      // state.
      if (params.containsKey(line.get("key")))
        // ha van→kapcsolóé az állapot
        chk.setSelected((Boolean)params.get(line.get("key")));
      else
        // jelöltre állítás
        chk.setSelected(true);
      
      chk.setText((String)line.get("title")); // megjelenített név
      chk.setVisible(true); // látszik
      // With "nomust", the box can be changed only if params contains the named key.
      if (line.containsKey("nomust"))
        chk.setEnabled(params.containsKey(line.get("nomust")));
      else
        chk.setEnabled(true);
      // "notselected" overrides the earlier state: the box is unchecked whenever params contains
      // the named key.
      if (line.containsKey("notselected"))
        chk.setSelected(!params.containsKey(line.get("notselected")));
      // Applied last, so it overrides the rules above. After token replacement the resulting key
      // must exist in params, otherwise the box is disabled and unchecked. If replaceTokens fails,
      // the earlier state is kept.
      if(line.containsKey("need")){
          try {
              if(!params.containsKey(fileUtil.replaceTokens((String)line.get("need"), params))){
                  chk.setEnabled(false);
                  chk.setSelected(false);
              }
          } catch (Exception e) {
          }
      }
    }
  }
    
  /**
   * Összetett művelet indítása. Üres, nem használt
   * @param p
   * @return true
   */
  public boolean start(Hashtable p){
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
   * Kilépéskor megvizsgálja, melyek voltak beállítva, illetve láthatóak és az azokban lévő
   * kulccsal vissza adja
   * @return Hashtable, kulcs a sor kulcsa, érték a kapcsoló állapota
   */
  public Hashtable end() {

 
    Hashtable result = new Hashtable();

    for (int option = 0; option < checkBoxList.size(); option++){

      JCheckBox chk = (JCheckBox)checkBoxList.elementAt(option);
      
      // Disabled but visible boxes are still reported with their checked state.
      if (chk.isVisible()){

	// Index option in lines matches checkbox option. Hashtable rejects a null key, so every shown
	// row needs "key".
	result.put(
          ((Hashtable)lines.get(option)).get("key"),
          chk.isSelected()
        );
      }
    }

    return result;
  }

  /**
   * Eseménykezelő, nem csinál semmit
   * @param e az esemény
   */
  public void actionPerformed(ActionEvent e) {
    
  }
}

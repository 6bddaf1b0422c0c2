package jalronor.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

/**
 * Rádiógombos panel
 */
public class RadioPanel extends StepPanel implements ActionListener {

    // megjelenített elemek száma
    public static final int ELEMENTS_COUNT = 5;
  
  // INI fájl paraméterei
  Hashtable params;

  // rádiógomb lista (Vector)
  Vector radioButtonList;

  // gombok csoportosítása
  ButtonGroup buttonGroup;

  // választási lehetőségeket tartalmazó Vector, benne rádiógombok neve, engedélyező és eredmény kulcsa
  Vector lines;

  JLabel info_lab = new JLabel("");
  String info = "";
    
  /**
   * Konstruktor
   * @param p Hashtable az INI fájlból
   */  
  public RadioPanel(Hashtable p){
    this.params = p;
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

    radioButtonList = new Vector();

    this.add(info_lab);
    info_lab.setBounds(23,0,200, 24);

    buttonGroup = new ButtonGroup();

    // Always 5 buttons, and setParams assumes no more than 5 lines.
    for (int line = 0; line < ELEMENTS_COUNT; line++){
      radioButtonList.add(createRadioButton(line));
    }

    guiRefresh();
  }

  /**
   * Rádiógomb létrehozása, egyéb eseményre iratkozik fel
   * @param line hányadik sorban legyen
   * @return rádiógomb
   */
  private JRadioButton createRadioButton(int line){

    JRadioButton radio = new JRadioButton("");

    this.add(radio);

    radio.setBounds(23,50 + line*24,250, 24);
    // Every button is set selected before it joins the group. ButtonGroup deselects a selected
    // button added to a group that already has a selection, so only row 0 starts selected.
    radio.setSelected(true);
    radio.setVisible(false);
    radio.addActionListener(this);
    radio.setActionCommand(String.valueOf(line));

    // The group keeps at most one button selected, so end() yields at most one true value.
    buttonGroup.add(radio);

    return radio;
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
    
    for (int op = 0; op < radioButtonList.size(); op++){

      JRadioButton chk = (JRadioButton)radioButtonList.elementAt(op);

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
   * Beállítja a rádiógombok címkéjét és azt, hogy engedélyezettek-e
   * @param settings Hashtable az INI panel szekciójából
   */
  public void setParams(Hashtable settings) {

    info = (String)settings.get("info");
    info_lab.setText(info);

    lines = (Vector)settings.get("parameters");

    for (int c = 0; c < lines.size(); c++) {

      Hashtable line = (Hashtable)lines.elementAt(c);

      JRadioButton chk = (JRadioButton)radioButtonList.get(c);

      // A button is enabled only if params contains its "enablekey". The selection itself is not
      // changed, so row 0 can stay selected while disabled.
      if (params.containsKey(line.get("enablekey")))
        // ha van engedélyező kulcs, engedélyezés
        chk.setEnabled(true);
      else
        // tiltás
        chk.setEnabled(false);
      
      chk.setText((String)line.get("title")); // megjelenített név
      chk.setVisible(true); // látszik
      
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
   * Kilépéskor megvizsgálja, melyik volt bekapcsolva, illetve láthatóak és az azokban lévő
   * eredmény kulccsal vissza adja
   * @return Hashtable, kulcs az eredmény kulcsa, érték a kapcsoló állapota
   */
  public Hashtable end() {

 
    Hashtable result = new Hashtable();

    for (int option = 0; option < radioButtonList.size(); option++){

      JRadioButton chk = (JRadioButton)radioButtonList.elementAt(option);
      
      // Results are keyed by "result", not by "enablekey". Each visible row needs a non-null
      // "result" for Hashtable.put.
      if (chk.isVisible()){

	result.put(
          ((Hashtable)lines.get(option)).get("result"),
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

package jalronor.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JRootPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

/**
 * A lábléc:elvetés, vissza, tovább és telepítés nyomógombokkal
 */
public class NavPanel extends StepPanel implements ActionListener{

  private INavigation navigation;
  private Hashtable params;
    
  /**
   * Decides whether the forward button calls navigation.end() or navigation.fwd(); only
   * setLastPage changes it.
   */
  boolean lastPage = false;

  private JButton btnCancel = new JButton();
  private JButton btnBack = new JButton();
  private JButton btnFwd = new JButton();

  private JSeparator sep = new JSeparator(SwingConstants.HORIZONTAL);
    
  Component strut;

  /**
   * Konstruktor
   * @param navigation INavigation interface implementáltja
   * @param params globális paraméterek
   */
  public NavPanel(INavigation navigation, Hashtable params) {

    this.navigation = navigation;
    this.params = params;
    
    try {
        // Any exception here is printed and swallowed, so the panel may be left partly built.
        // Params must hold "rootpane" as a JRootPane and the button texts and colours used below.
        createElements();
    } catch (Exception e) {
        e.printStackTrace();
    }
  }

  /**
   * Engedi/tiltja a nyomógombokat
   * @param cancel megszakítás
   * @param back vissza
   * @param fwd tovább
   */
  public void enableButtons(boolean cancel, boolean back, boolean fwd) {
    btnCancel.setEnabled(cancel);
    btnBack.setEnabled(back);
    btnFwd.setEnabled(fwd);
  }

  /**
   * Elemek létrehozása és paraméterezése
   * @throws Exception 
   */
  public void createElements() throws Exception {

    // The strut is only 8 px wide. With weightx 2 and a horizontal fill it takes the largest share
    // of spare width, which pushes Back and Forward to the right edge.
    strut = Box.createHorizontalStrut(8);

    this.setLayout(new GridBagLayout());

    GridBagConstraints gbc = new GridBagConstraints();

    // The buttons span rows 1-2, below the separator in row 0. Extra width is split by weightx
    // 1:2:1:1. For example, 500 spare px gives the strut column 200 px and each button column 100
    // px.
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.gridwidth = 1;
    gbc.gridheight = 2;
    gbc.weightx = 1;
    gbc.weighty = 0;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = new Insets(5,15,5,0);
    this.add(btnCancel, gbc);
    
    gbc.gridx = 1;
    gbc.gridy = 2;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 2;
    gbc.weighty = 0;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = new Insets(5,50,0,50);
    this.add(strut, gbc);
    

    gbc.gridx = 2;
    gbc.gridy = 1;
    gbc.gridwidth = 1;
    gbc.gridheight = 2;
    gbc.weightx = 1;
    gbc.weighty = 0;
    // Back is anchored EAST so it stays next to Forward when its column widens.
    gbc.anchor = GridBagConstraints.EAST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = new Insets(5,0,5,5);
    this.add(btnBack, gbc);
    
    gbc.gridx = 3;
    gbc.gridy = 1;
    gbc.gridwidth = 1;
    gbc.gridheight = 2;
    gbc.weightx = 1;
    gbc.weighty = 0;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = new Insets(5,0,5,15);
    this.add(btnFwd, gbc);
    
    // The separator spans all four columns in row 0, above the buttons.
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.gridwidth = 4;
    gbc.gridheight = 1;
    gbc.weightx = 1;
    gbc.weighty = 0;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = new Insets(3,10,0,10);
    this.add(sep, gbc);
    
    
    // feliratok
    btnCancel.setText((String)params.get("btn.text.cancel"));
    btnBack.setText((String)params.get("btn.text.back"));
    btnFwd.setText((String)params.get("btn.text.fwd"));

    // eseménykezelők regisztrálása
    btnCancel.addActionListener(this);
    btnBack.addActionListener(this);
    btnFwd.addActionListener(this);

    EtchedBorder b = new EtchedBorder();
    sep.setBorder(b);
    // a "Tovább" az alapértelmezett gomb
    btnFwd.setDefaultCapable(true);
    ((JRootPane)params.get("rootpane")).setDefaultButton(btnFwd);
    // kirajzolás
    guiRefresh();
  }

  /**
   * Programozott kinézet beállítás
   * @throws Exception 
   */
  public void guiRefresh() throws Exception {

    this.setOpaque(false);

    // gombok
    btnCancel.setMaximumSize(new Dimension(95, 27));
    btnCancel.setMinimumSize(new Dimension(95, 27));
    btnCancel.setPreferredSize(new Dimension(95, 27));
    btnBack.setMaximumSize(new Dimension(95, 27));
    btnBack.setMinimumSize(new Dimension(95, 27));
    btnBack.setPreferredSize(new Dimension(95, 27));
    btnFwd.setMaximumSize(new Dimension(95, 27));
    btnFwd.setMinimumSize(new Dimension(95, 27));
    btnFwd.setPreferredSize(new Dimension(95, 27));

    // A width of 0 is enough because the horizontal fill stretches the separator across the grid.
    sep.setPreferredSize(new Dimension(0,1));

    btnFwd.setForeground((Color)params.get("gui.color.btn"));
    btnBack.setForeground((Color)params.get("gui.color.btn"));
    btnCancel.setForeground((Color)params.get("gui.color.btn"));


    strut.setBackground((Color)params.get("gui.color.bgrnd"));
    this.setBackground((Color)params.get("gui.color.bgrnd"));

    //méretek utólagos beállítása
    this.setMinimumSize(new Dimension(100,30));
    // Keeps the height the layout computed but asks for only 100 px of width, so the enclosing
    // container decides the width.
    this.setPreferredSize(new Dimension(100,(int)this.getPreferredSize().getHeight()));
  }

  /**
   * Mindig aktív panel
   * @return true vissza
   */
  public boolean isActivate() {
    return true;
  }
    
  /**
   * Paraméterek adása a panelnek. Üres, nem használt
   * @param p 
   */
  public void setParams(Hashtable p){
  }
    
  /**
   * Összetett művelet indítása. Üres, nem használt
   * @param p
   * @return true vissza
   */
  public boolean start(Hashtable p){
    return true;
  }

  /**
   * Utolsó panel kezelése
   * @param end főprogram utolsó panelt jelző értéke
   * @param existsBack savan-e olyan panel, ahová vissza lehet menni?
   */
  public void setLastPage(boolean end, boolean existsBack) {
    this.lastPage = end;

    // On the last page Cancel is always disabled and Forward always enabled. On other pages the
    // enabled states are left as they were, and only the label is restored.
    if (lastPage) {
      // utolsó panel esetén nincs elvetés, a tovább engedélyezett,
      // vissza csak akkor, ha van hová
      if (existsBack)
          enableButtons(false, true, true);
      else
          enableButtons(false, false, true);
      
      btnFwd.setText((String) params.get("btn.text.done")); // Telepitve
    
    } else
       btnFwd.setText((String) params.get("btn.text.fwd")); // Tovabb
       
  }

  /**
   * Jelzi, hogy a panel "lefutott". Üres.
   * @param isLast utolsó lépés-e?
   */
  public boolean isFinished(boolean isLast) {
    return true;
  }
    
  /**
   * Jelzi, hogy kilépéskor mit adjon vissza
   * @return null
   */
  public Hashtable end(){
    return null;
  }

  /**
   * Az eseményeket lefogja
   * @param e az esemény
   */
  public void actionPerformed(ActionEvent e) {

    // Sources are compared by reference, so only these three buttons are handled.
    if (e.getSource() == btnCancel) { // elvetés
      navigation.cancel();
    } else if (e.getSource() == btnBack) { // visszalépés
      navigation.back();
    } else if (e.getSource() == btnFwd) { // tovább
      // On the last page Forward finishes the run instead of stepping.
      if (lastPage)
        navigation.end();
      else
        navigation.fwd();
    }
  }
  
}

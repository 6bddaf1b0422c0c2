package jalronor.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JProgressBar;

/** <p>Osztály, ami végrehajtja az eltávolítást
 *
 */
public class UnInstallPanel extends StepPanel implements IReport {
  Hashtable gp;
  public static final String ERROR_AT_DELETE_FILE = "Hiba az állomány törlése során.";
  JLabel lblInfo = new JLabel();
  JLabel zippedFile = new JLabel();
  JLabel extractedFile = new JLabel();
  JProgressBar progressBar = new JProgressBar();
  INavigation navigation;
  URI sourcefile;
  String destDir, info, jarinstallerdir;  boolean insresult = false; // Igaz, ha sikerült az eltávolítás
  String errmsg = "";

  int pbvalue = 0;

  FileUtil fu;
  UninstallUtil unfu;
  Thread unfuThread;
  String uninstallfile;
  Vector removeFileList;
  Vector deletedFiles;
  Vector errFiles;

  /** <p>UnInstallPanel
   *
   * @param params Hashtable
   */
  public UnInstallPanel(Hashtable params) {
    gp = params;

      // These values are read once at construction, so later changes in gp are not seen.
      // navigation is needed by exec's error path and by setResult.
      sourcefile =(URI) gp.get("parameter.option.sourcefile");
      destDir = (String) gp.get("DESTINATIONDIR");
      jarinstallerdir = (String) gp.get("parameter.dir.jalronor");
      navigation = (INavigation) gp.get("navigation.frameid");

      try {
        createElements();
      } catch (Exception e) {
          e.printStackTrace();
      }
  }

  /** <p>createElements
   *
   * @throws Exception
   */
  public void createElements() throws Exception {
    setOpaque(false);

    //
    // Felületi komponensek attributumainak a beállítása
    //

    // Az információ mezo attributumainak a beállítása
    lblInfo.setFont((Font) gp.get("gui.font.title"));
    lblInfo.setOpaque(false);
    zippedFile.setFont((Font) gp.get("gui.font.msg.small"));
    zippedFile.setOpaque(false);
    extractedFile.setFont((Font) gp.get("gui.font.msg.small"));
    extractedFile.setOpaque(false);

    // Progressbar attributumainak a beállítása
    progressBar.setForeground((Color) gp.get("gui.color.progress"));
    progressBar.setDoubleBuffered(true);
    progressBar.setOpaque(false);

    // Felületi komponensek táblázatban történõ elhelyezése
    setLayout(new GridBagLayout());
    GridBagConstraints gridbag = new GridBagConstraints();
    gridbag.gridx = 0;
    gridbag.gridy = 0;
    gridbag.gridwidth = 1;
    gridbag.gridheight = 1;
    gridbag.weightx = 1.0;
    gridbag.weighty = 0.0;
    gridbag.anchor = GridBagConstraints.WEST;
    gridbag.fill = GridBagConstraints.HORIZONTAL;
    gridbag.insets = new Insets(10, 20, 10, 10);
    add(lblInfo, gridbag);

    gridbag.gridy = 1;
    gridbag.weightx = 1.0;
    gridbag.insets = new Insets(30, 20, 10, 10);;
    add(zippedFile, gridbag);

    gridbag.gridy = 2;
    gridbag.insets = new Insets(15, 20, 10, 10);;
    add(extractedFile, gridbag);

    gridbag.gridy = 3;
    gridbag.insets = new Insets(40, 20, 10, 20);
    progressBar.setPreferredSize( new Dimension( 150, 20));
    add(progressBar, gridbag);

    refresh();
    // Elkészült gui elemek attributumainak beállítása
    guiRefresh();
  }


  /** <p>guiRefresh
   *
   * @throws Exception
   */
  public void guiRefresh() throws Exception {

    // Panel attributumok beállítása
    setBackground((Color) gp.get("gui.color.bgrnd"));
    setMaximumSize((Dimension) gp.get("gui.dimension.steppanel"));
    setPreferredSize((Dimension) gp.get("gui.dimension.steppanel"));
    setMinimumSize((Dimension) gp.get("gui.dimension.steppanel"));

    // Felületi komponensek attributumainak a beállítása
    lblInfo.setForeground((Color) gp.get("gui.color.fgrnd"));
    zippedFile.setForeground((Color) gp.get("gui.color.fgrnd"));
    extractedFile.setForeground((Color) gp.get("gui.color.fgrnd"));
    // A refresh clears both status labels and empties the bar.
    zippedFile.setText("");
    extractedFile.setText("");
    progressBar.setValue(0);

    validate();
  }

  /** <p>isActivate
   *
   * @return boolean
   */
  public boolean isActivate() {
    // After a successful removal this panel is skipped.
    return ! insresult; // Csak akkor jelenjen meg, ha nem volt még eltávolítva
  }

  /** <p>setParams
   * Adatkiadas a globalis adat tarbol
   * @param params Hashtable
   */
  public void setParams(Hashtable params) {
      info = (String) params.get("info");
      uninstallfile = (String) params.get("uninstallfile");
      lblInfo.setText( info);
      validate();
  }

  /** <p>start
   *
   * @param start_params Hashtable
   * @return boolean
   */
  public boolean start(Hashtable start_params) {
    return exec();
  }

  /** <p>exec
   *
   * @return boolean
   */
  private boolean exec() {
    try {
             // Segédobjektum elkészítése
             fu = new FileUtil();

             // Fájlnév rendben tesze
             String uninst = fu.replaceTokens( uninstallfile, gp);

             // Felolvassuk az allománylistát
             removeFileList = readUninstallFile( uninst);

             // A progressbar attributumainak a beállításs
             progressBar.setMaximum( removeFileList.size());

             // Indulásko beállítások
             insresult = false;
             unfu = new UninstallUtil(gp);
             unfu.setUninstallfile( uninst);
             unfu.setReport( this);

             // Eltávolító szál indítása
             unfuThread = new Thread( unfu);
             // Removal runs on a separate thread. The value returned right after start reflects
             // insresult at that moment; the final result arrives through setResult.
             unfuThread.start();

                    }
         catch (Exception e) {
             // If the list cannot be read or the name cannot be expanded, the message is kept and
             // navigation moves on at once; end then reports failure.
             errmsg = e.getMessage();
             navigation.fwd(); // Azonnal tovább
         }
        return insresult;
    }

  /**
   * Az uninstall file felolvasása
   *
   * @param file Az uninstall állomány neve
   * @return Az allományok listája
   * @throws Exception
   */
  private Vector readUninstallFile( String file) throws Exception {
          BufferedReader br = null;

         try {
            Vector out = new Vector();

            // The list is read as UTF-8, one entry per line, with empty lines kept as entries.
            br = new BufferedReader( new InputStreamReader( new
              FileInputStream( file), "UTF-8"));

            String line;
            while( (line = br.readLine()) != null ) {
               out.add( line);
            }
            br.close();
            return out;
         }
         catch (Exception e) {
             try {
                if (br!= null) br.close();
             }
             catch (IOException e1) {  ; }
         // The reader is closed before the original exception is passed up to exec.
         throw e;
         }
  }


  /** <p>isFinished
   * A gombok megjelenítése
   * @param stop boolean
   * @return boolean
   */
  public boolean isFinished(boolean stop) {

      // Kilépés gombot választottak
      if (stop)
      {
          // When stopping, the worker is asked to stop and is polled every two seconds until it
          // reports stopped. The step then returns true regardless.
          if (unfuThread != null && unfuThread.isAlive()) {
              unfu.stop(); // Szal megállítása
              // Megvárjuk amíg a szal megáll
              while( !unfu.isStopped())
                 sleep( 2000);
              unfuThread = null;
          }
          return true;
      }

      // Without stop the step always allows moving on.
      return true;
  }

  /**
   * Várakozás az i erteke millisec-ig
   * @param i az értéke millisec-ben
   */
  private void sleep( long i) {
      try {
          // An interrupt only ends the current wait early and is otherwise ignored.
          Thread.sleep( i);
      } catch (InterruptedException ex) { }
  }

  /**
   * Adatok átadása a lábléci objektumoknak
   *
   * @return eredmény adatok
   */
  public Hashtable end() {

      // Már nem kell ez a paraméter
      gp.remove("option.installed.msg");


      Hashtable result = new Hashtable();

      result.put("parameter.option.install.result", new Boolean( insresult));
      // An error message is supplied only when removal failed.
      if (! insresult)
          result.put("parameter.option.install.errmsg", errmsg);
      return result;
  }

  /**
   * Egy lépés indulásának az üzenete
   *
   * @param msg üzenet
   * @param info információ
   * @param size méret
   */
  public void inFormStart( String msg, String info, long size)
  {
      zippedFile.setText( msg);
      extractedFile.setText( info);

      // GUI frissítése
      validate();
  }

  /**
   * Egy lépés végének az üzenete, utána a progressbar frissítés
   *
   * @param msg üzenet
   * @param info információ
   * @param size a progressbar növelésének értéke
   */
  public void inFormEnd( String msg, String info, long size) {

      // Progress bar állítás
      pbvalue += (int) size;
      progressBar.setValue( pbvalue);

      // GUI frissítése
      validate();
    }

  /**
   * Beállítja az eltávolítási eredményt
   *
   * @param result igaz, ha sikerült
   * @param msg üzenet
   * @param data eltávolítás adatai, nem használt
   */
  public void setResult(boolean result, String msg, Hashtable data) {
      insresult = result;
      errmsg = msg;
      // Reporting the result also advances navigation to the next step.
      navigation.fwd(); // Az eltávolítás befejezõdött, továbblépés

  }
}

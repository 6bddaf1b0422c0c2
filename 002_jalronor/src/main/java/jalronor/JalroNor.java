package jalronor;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * A jalronor modul belépési pontja. Megállapítja a futó JAR file helyét,
 * és elindítja a telepítési logikát.
 */
public class JalroNor {
  /** Telepítési segédfileokat tartalmazó könyvtár neve */
  public static final String JARINSTALLERDIR  = "jalronor";

  /** A jalronor modul működését leíró XML file neve */
  public static final String PAR_PARFILE     = "jalronor.xml";
  
  /** Parancssori argumentum: csendes mód */
  public static final String ARG_SILENT_MODE = "-s";

  public static final String VERSION         = "jalronor v 1.0.5";
  
  private boolean isapplet = false;
  private ErrorHandler err;
  private String[] args    = null;

  
  public JalroNor(String[] args) {
    this.args = args;
  }

  public static void main(String[] args) {
    System.out.println("Version = "+VERSION);
    JalroNor ji = new JalroNor(args);
    ji.exec();
  }

  public void exec() {
    err = new ErrorHandler(false);
    
    // The code source location is the JAR or class directory this class was loaded from, and
    // MainLogic uses it to find the archive it installs from.
    URL url = getClass().getProtectionDomain().getCodeSource().getLocation();
    URI uri = null;
    try {
      // If the location string is not a valid URI, error 15030 is logged and the installation
      // never starts.
      uri = new URI(url.toString());
    } catch (URISyntaxException e) {
      err.errAdmin("15030", "Hibás hivatkozás", e, url);
      return;
    }
    
    log(uri);
    
    MainLogic logic = new MainLogic(uri, PAR_PARFILE, isapplet, args);
    logic.exec();
  }
  
  private void log(Object msg) {
    System.out.println(msg.toString());
  }

}

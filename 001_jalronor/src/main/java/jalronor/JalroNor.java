package jalronor;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * Convenience class for the packed jar installer Calling with absolute path for
 * jar file, and the location of the xml configuration file to use.
 * 
 */
public class JalroNor {

  public static final String JARINSTALLERDIR = "jalronor";
  public static final String PAR_PARFILE = "jalronor.xml";
  public static final String ARG_SILENT_MODE = "-s";
  public static final String ARG_SILENT_MODE_EXT_USER = "-u";

  public static final String VERSION = "jalronor v 1.0.19";

  /**
   * Never set to true in this class; it is passed unchanged to MainLogic.
   */
  private boolean isapplet = false;
  private ErrorHandler err;
  private String[] args;

  /**
   * Starter for JarInstller Enviroment
   * 
   * @param args
   */
  public static void main(String[] args) {
    System.out.println("Version = " + VERSION);
    JalroNor ji = new JalroNor(args);
    ji.exec();
  }

  public JalroNor(String args[]) {
    this.args = args;
  }

  /**
   * Execution of the tool with parameters.
   */
  public void exec() {

    err = new ErrorHandler(false);

    // Útvonal a jalronor ellenőrzéséhez
    URL url = getClass().getProtectionDomain().getCodeSource().getLocation();
    URI uri = null;
    try {
      // The code-source location is turned into a URI. If its text is not a valid URI, error 15030
      // is reported and nothing runs.
      uri = new URI(url.toString());
    } catch (URISyntaxException e) {
      err.errAdmin("15030", "Hibás hivatkozás", e, url);
      return;
    }
    log(uri);

    // Normál executálási mód
    MainLogic logic = new MainLogic(uri, PAR_PARFILE, isapplet, args);
    // Runs with jalronor.xml as the parameter file name and the raw command-line arguments.
    logic.exec();

  }

  private void log(Object msg) {

    System.out.println(msg.toString());

  }

}

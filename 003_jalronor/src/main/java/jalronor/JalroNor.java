/*
 * Starts the installer as a standalone program through main or as an applet, and either way exec
 * opens a fixed-size MainFrame. The frame gets the location the class was loaded from as a URI,
 * the parameter file name, the applet flag and the command-line arguments. In applet mode, init
 * sets the flag before start calls exec.
 */
package jalronor;

import jalronor.gui.MainFrame;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import javax.swing.JApplet;

public class JalroNor extends JApplet {
    public static final String JARINSTALLERDIR = "jalronor";
    public static final String PAR_PARFILE = "jalronor.xml";
    public static final String ARG_SILENT_MODE = "-s";
    private boolean isapplet = false;
    private ErrorHandler err;
    private String[] args;

    public JalroNor(String[] args) {
        this.args = args;
    }

    /**
     * Applet indításhoz
     */
    public JalroNor() {
    }

    public static void main(String[] args) {
        JalroNor ji = new JalroNor(args);
        ji.exec();
    }

    public void exec() {
        err = new ErrorHandler(false);
        URL url = getClass().getProtectionDomain().getCodeSource().getLocation();
        URI uri = null;
        try {
            uri = new URI(url.toString());
        }
        catch (URISyntaxException ex) {
            // If the location cannot be parsed as a URI, the error is reported and no window
            // opens.
            err.errAdmin("15030", "Hibás hivatkozás", ex, url);
            return;
        }
        MainFrame fr = new MainFrame(uri, PAR_PARFILE, this.isapplet, this.args);
        fr.setResizable(false);
        fr.setVisible(true);
    }

    /**
     * Applet indítás esetén
     */
    public void init() {
        isapplet = true;
    }


    public void start() {
        exec();
    }

    public void stop() {
    }

    public void destroy() {
    }
}

/*
 * Opens the installer's MainFrame for a source URI and parameter table, with a fixed size. It can
 * be driven directly through exec(), or by the applet lifecycle, where init() switches to applet
 * mode and start() then shows the frame.
 */
package jalronor;

import jalronor.gui.MainFrame;

import java.net.URI;
import java.util.Hashtable;

import javax.swing.JApplet;

/**
 * Convenience class for the packed jar installer
 * 
 */
public class JalroNorGUI extends JApplet {

  private boolean isapplet = false;
  private URI source;
  private Hashtable params;

  public JalroNorGUI(URI source, boolean isApplet, Hashtable params) {
    this.source = source;
    this.isapplet = isApplet;
    this.params = params;
  }

  public void exec() {

    MainFrame frame = new MainFrame(source, isapplet, params);
    frame.setResizable(false);
    frame.setVisible(true);

  }

  /*
   * (non-Javadoc)
   * 
   * @see java.applet.Applet#init()
   */
  public void init() {

    // init() runs before start(), so the frame built in exec() is created in applet mode.
    isapplet = true;

  }

  /*
   * (non-Javadoc)
   * 
   * @see java.applet.Applet#start()
   */
  public void start() {

    exec();

  }

  /*
   * (non-Javadoc)
   * 
   * @see java.applet.Applet#stop()
   */
  public void stop() {

  }

  /*
   * (non-Javadoc)
   * 
   * @see java.applet.Applet#destroy()
   */
  public void destroy() {

  }
}

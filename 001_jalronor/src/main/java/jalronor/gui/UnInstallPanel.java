/*
 * Swing wizard step that runs an uninstall: it reads the token-resolved uninstall list, then hands
 * the same path to an UninstallUtil worker thread. Through the IReport callbacks the worker
 * updates two status labels and the progress bar, and its final setResult call stores the outcome
 * and moves the wizard forward. Fonts, colours, sizes, paths and the navigation object all come
 * from the shared parameter table, so it must hold those keys before the panel is built. The
 * expected order is setParams, then start, with isFinished used to cancel and end to collect the
 * result.
 */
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

/**
 * Uninstall panel
 *
 */

public class UnInstallPanel extends StepPanel implements IReport
{
	/**
	 * Shared parameter table: read for settings and paths, and changed by end().
	 */
	Hashtable gp;
	public static final String ERROR_AT_DELETE_FILE = "Hiba az állomány törlése során.";
	
 // GUI components
    
  JLabel lblInfo = new JLabel();
  JLabel zippedFile = new JLabel();
  JLabel extractedFile = new JLabel();
  JProgressBar progressBar = new JProgressBar();

  // Globals
  INavigation navigation;
  
  URI sourcefile;  
  String destDir;
  String info;
  String jarinstallerdir;
  boolean insresult = false;
  String errmsg = "";
  /**
   * Running total of the sizes reported by inFormEnd; UninstallUtil reports 1 per deleted file, so
   * this counts deletions.
   */
  int pbvalue = 0;
  
  FileUtil fu;
  UninstallUtil unfu;
  Thread unfuThread;
  String uninstallfile;
  Vector removeFileList;
  Vector deletedFiles;
  Vector errFiles;	


  public UnInstallPanel(Hashtable params) 
  {
  	gp = params;
  	sourcefile = (URI) gp.get("parameter.option.sourcefile");
  	destDir = (String)(gp.get("DESTINATIONDIR"));
  	jarinstallerdir = (String) gp.get("parameter.dir.jalronor");
  	navigation = (INavigation) gp.get("navigation.frameid");
    try  {
      createElements();
    }
    catch(Exception e)  {
      e.printStackTrace();
    }
  }

  /**
   *  Construct the visual elements.
   */

  public void createElements() throws Exception {
     setOpaque(false);

     lblInfo.setFont((Font)gp.get("gui.font.title"));
     lblInfo.setOpaque(false);
     
     zippedFile.setFont((Font)gp.get("gui.font.msg.small"));
     zippedFile.setOpaque(false);
     extractedFile.setFont((Font)gp.get("gui.font.msg.small"));
     extractedFile.setOpaque(false);
     
     progressBar.setForeground((Color)gp.get("gui.color.progress"));
     progressBar.setDoubleBuffered(true);
     progressBar.setOpaque(false);

     setLayout(new GridBagLayout());
     GridBagConstraints gridbag = new GridBagConstraints();

     gridbag.gridx = 0;
     gridbag.gridy = 0;
     gridbag.gridwidth = 1;
     gridbag.gridheight = 1;
     gridbag.weightx = 1;
     gridbag.weighty = 0;
     gridbag.anchor = GridBagConstraints.WEST;
     gridbag.fill = GridBagConstraints.HORIZONTAL;
     gridbag.insets = new Insets(10,20,10,10);
     add(lblInfo, gridbag);
     
     gridbag.gridy = 1;
     gridbag.weightx = 1;
     gridbag.insets = new Insets(30,20,10,10);
     add(zippedFile, gridbag);
     
     gridbag.gridy = 2;
     gridbag.insets = new Insets(15,20,10,10);
     add(extractedFile, gridbag);
     
     gridbag.gridy = 3;
     gridbag.insets = new Insets(40,20,10,20);
     progressBar.setPreferredSize(new Dimension(150,20));
     add(progressBar, gridbag);     
     
     refresh();
     guiRefresh();
  }

  /**
   * Set visual elements
   */
  
  public void guiRefresh() throws Exception
  {
  	setBackground((Color)gp.get("gui.color.bgrnd"));
  	setMaximumSize((Dimension)gp.get("gui.dimension.steppanel"));
  	setPreferredSize((Dimension)gp.get("gui.dimension.steppanel"));
  	setMinimumSize((Dimension)gp.get("gui.dimension.steppanel"));
  	
  	lblInfo.setForeground((Color)gp.get("gui.color.fgrnd"));
  	zippedFile.setForeground((Color)gp.get("gui.color.fgrnd"));
  	extractedFile.setForeground((Color)gp.get("gui.color.fgrnd"));
  	
  	zippedFile.setText("");
  	extractedFile.setText("");
  	progressBar.setValue(0);
  		
  	validate();
  }
  
  public boolean isActivate()
  {
  	// The step stays active until a successful uninstall has set insresult.
  	return !insresult;
  }

  public void setParams(Hashtable params)
  {
  	info = (String) params.get("info");
  	uninstallfile = (String) params.get("uninstallfile");
  		
  	lblInfo.setText(info);

  	validate();
  }

  /**
   * Start uninstalling
   */
  
  public boolean start(Hashtable start_params)
  {
		return exec();  	
  }

  private boolean exec()
  {
  	try 
  	{  		
  		fu = new FileUtil();

  		// Resolves tokens in the uninstall-file path against gp; the worker gets the same resolved
  		// path.
  		String uninst = fu.replaceTokens(uninstallfile,gp);
  		removeFileList = readUninstallFile(uninst);
  		// One progress step per listed line, for example a 40-line list gives a maximum of 40,
  		// filled one unit per successful delete.
  		progressBar.setMaximum(removeFileList.size());
  		insresult = false;
  		unfu = new UninstallUtil(gp);
  		unfu.setUninstallfile(uninst);
  		unfu.setReport(this);
  		unfuThread = new Thread(unfu);
  		// start() returns before the deletions run, so the real result arrives later through
  		// setResult.
  		unfuThread.start();
  	}
		catch(Exception e) 
		{
			errmsg = e.getMessage();
			navigation.fwd();
		}    
  	// After the worker starts this is the false set above; if setup threw, navigation has already
  	// moved forward with errmsg set.
  	return insresult;
  }
      
	/**
	 * Reads the file as UTF-8, one entry per line, blank lines included. The reader is closed on
	 * success and on failure, and the original exception is rethrown.
	 */
	private Vector readUninstallFile(String file) throws Exception
	{
		BufferedReader br = null;
		
		try {
			Vector out = new Vector();
			br = new BufferedReader(new InputStreamReader(new FileInputStream(file),"UTF-8"));
			String line;
			
			while ((line = br.readLine()) != null) 
				out.add(line);
			
			br.close();
			return out;
		}
		catch(Exception e) {
			try {
				if (br!=null) 
					br.close();
			} 
			catch (IOException ioe) {}
			
			throw e;
		}
	}
   
	
  /**
   * Test uninstall finished 
   */

  public boolean isFinished(boolean stop)
  {
  	if (stop) 
  	{
  		// Cancelling asks the worker to stop, then polls every two seconds until it flags itself
  		// stopped; the method returns true in every case.
  		if (unfuThread != null && unfuThread.isAlive()) 
  		{
  			unfu.stop();
  			while (!unfu.isStopped()) 
  				sleep(2000L);

  			unfuThread = null;
  		}  		
  		
  		return true;
  	}
  	
  	return true;
  }
  
  private void sleep(long time) 
  {
  	try { Thread.sleep(time); }
  	catch(InterruptedException e) {  }
  }
  
  /**
   * Return uninstall result
   */
  
  public Hashtable end()
  {
  	// Remove parameters added during installation
  	gp.remove("option.installed.msg");

  	// Write uninstall result to parameters
  	Hashtable result = new Hashtable();
  	// The result holds a Boolean flag, plus the error message only when the uninstall failed.
  	result.put("parameter.option.install.result",new Boolean(insresult));
  	if (!insresult) result.put("parameter.option.install.errmsg",errmsg);
  	return result;
  }

  /**
   * Reporting of uninstall
   */

	public void inFormStart(String msg, String info, long size) 
	{
		zippedFile.setText(msg);
		extractedFile.setText(info);
    validate();
	}    
	
	public void inFormEnd(String msg, String info, long size) 
	{
		// The cast narrows the long size to int before adding it to the bar value.
		pbvalue = pbvalue + (int) size;
		progressBar.setValue(pbvalue);
    validate();
	}   	
	
	public void setResult(boolean result, String msg, Hashtable data)
	{
		// Called from the worker thread when it finishes or fails, which advances the wizard.
		insresult = result;
		errmsg = msg;
		navigation.fwd();
	}
	

	
}

/*
 * Wizard step that runs the user-defined part of an installation. A FileUtil worker thread gets
 * the user file and directory lists from the shared parameter table, plus the shared result lists
 * it fills. Each message the worker reports is appended to a read-only text area and kept in a
 * vector so the text can be redrawn. The worker's setResult call records the outcome and moves the
 * wizard forward. A "done" key written into the table by end() makes isActivate skip the step
 * afterwards, and USERINSTALL set to false skips the work entirely.
 */
package jalronor.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Panel which runs the parts of 
 * the installation has been created by the user.
 */

public class UserToDoPanel extends StepPanel implements IReport
{
	Hashtable gp;
	
  /**
   * files and dirs stay null when the table lacks "userfiles" or "userdirectories"; resultfiles
   * and resultdirs are the table's shared install lists.
   */
  Vector files=null, dirs=null, resultfiles=null, resultdirs=null, actresults=null;
  
 // GUI components
    
  JLabel lblInfo = new JLabel();
  JScrollPane text_pane = new JScrollPane();
  JTextArea text_area = new JTextArea();

  // Globals
  INavigation navigation;
  
  String destDir;
  String info;
  String jarinstallerdir;

  boolean insresult = false;
  String errmsg = "";

  FileUtil fu;
  Thread fuThread;
  /**
   * Holds every reported message so write() can rebuild the text area after a refresh.
   */
  Vector text;
  /**
   * Parameter key marking this step as finished, taken from setParams' "done" entry.
   */
  String donekey;

  public UserToDoPanel(Hashtable params) 
  {
  	gp = params;
  	if (gp.containsKey("userfiles"))	files = (Vector) gp.get("userfiles");
  	if (gp.containsKey("userdirectories"))	dirs = (Vector) gp.get("userdirectories");
  	destDir = (String)(gp.get("DESTINATIONDIR"));
  	jarinstallerdir = (String) gp.get("parameter.dir.jalronor");
  	navigation = (INavigation) gp.get("navigation.frameid");
  	initDataStore();
  	
    try  {
      createElements();
    }
    catch(Exception e)  {
      e.printStackTrace();
    }
  }

  /**
   * Initialize datastore's file and directory lists
   */
    
  private void initDataStore()
  {
  	// Reuses lists already in the table so entries from earlier steps keep building up. Otherwise
  	// it creates the lists and stores them so later steps see the same objects.
  	if (gp.containsKey("parameter.option.install.filelist"))	
  		resultfiles = (Vector) gp.get("parameter.option.install.filelist");
		else	{
			resultfiles = new Vector();
			gp.put("parameter.option.install.filelist",resultfiles);
		}
				
		if (gp.containsKey("parameter.option.install.dirlist"))	
  		resultdirs = (Vector) gp.get("parameter.option.install.dirlist");
		else	{
			resultdirs = new Vector();
			gp.put("parameter.option.install.dirlist",resultdirs);
		}    	
  }
  	
  /**
   *  Construct the visual elements.
   */

  public void createElements() throws Exception {
     setOpaque(false);

     lblInfo.setFont((Font)gp.get("gui.font.title"));
     lblInfo.setOpaque(false);
     
     text_pane.setPreferredSize(new Dimension(400,150));

     // Layout
     setLayout(new GridBagLayout());
     GridBagConstraints gridbag = new GridBagConstraints();

     /*******************************************/
     
     // Sor 	
     gridbag.gridx = 0;
     gridbag.gridy = 0;
     gridbag.gridwidth = 1;
     gridbag.gridheight = 1;
     gridbag.weightx = 0;
     gridbag.weighty = 0;
     gridbag.anchor = GridBagConstraints.WEST;
     gridbag.fill = GridBagConstraints.CENTER;
     gridbag.insets = new Insets(0,20,0,10);
     add(lblInfo, gridbag);

     /*******************************************/
     
     // Sor 
     gridbag.gridx = 0;
     gridbag.gridy = 1;
     gridbag.gridwidth = 1;
     gridbag.gridheight = 1;
     gridbag.weightx = 1;
     gridbag.weighty = 0;
     gridbag.anchor = GridBagConstraints.WEST;
     gridbag.fill = GridBagConstraints.CENTER;
     gridbag.insets = new Insets(5,20,0,10);
     add(text_pane, gridbag);
        
     text_area.setEditable(false);
     text_pane.getViewport().add(text_area, null);
     text_area.setAutoscrolls(true);
     
     // Created before guiRefresh, whose write() call skips the loop only while text is null.
     text = new Vector(200);
     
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
  	text_area.setLineWrap(false);
  	text_area.setForeground((Color)gp.get("gui.color.fgrnd"));
  	// Rebuilds the area from text; caret position 0 then scrolls the view back to the top.
  	write();

  	text_area.setCaretPosition(0);
  	validate();
  }
  
  private void write()
  {
  	text_area.removeAll();
  	text_area.setText("");
  	
  	if (text!=null) {
  	  for(int i=0; i<text.size(); i++) {  	
  			String st = (String) text.elementAt(i);
  			text_area.append(st + '\n');
  	  }	
  	}
  }
  
  public boolean isActivate()
  {
  	// Run only if step has not been finished yet
  	if (donekey!=null && gp.containsKey(donekey))
  		return false;
  	else
  		return true;
  }

  public void setParams(Hashtable params)
  {
  	info = (String) params.get("info");
  	// Without a "done" entry donekey is null, so isActivate always returns true and end() writes
  	// no flag.
  	donekey = (String) params.get("done");
  	lblInfo.setText(info);
  	
  	validate();
  }

  /**
   * Run user's major steps.
   */
  
  public boolean start(Hashtable start_params)
  {
  	// User doesn't want to install
  	if (gp.containsKey("USERINSTALL") && !(Boolean) gp.get("USERINSTALL"))
  	{
  		// A Boolean false under USERINSTALL skips the worker and reports success at once, which
  		// also advances navigation.
  		setResult(true,null,null);
  		return true;
  	}
  	else
  		return exec();
  }

  /**
   * Run user's selected parts
   * in a worker thread
   */

  private boolean exec()
  {
  	try 
  	{  		
  		insresult = false;
  		fu = new FileUtil();

  		fu.setDestdir(destDir);
  		fu.setFiles(files);
  		fu.setDirs(dirs);
  		fu.setReport(this);
  		fu.setResultfiles(resultfiles);
  		fu.setResultdirs(resultdirs);
  		fu.setParams(gp);
  		// All worker settings are applied before the thread is started.
  		fu.setUsertodo(true);

  		// Start this thread
  		fuThread = new Thread(fu);
  		fuThread.start();
  	}
		catch(Exception e) {
			errmsg = e.getMessage();
			navigation.fwd();
		}    
  	// The worker finishes later, so this returns the false just set unless setup failed.
  	return insresult;
  }
 
  
  /**
   * Return STOP or FINISHED signal
   */

  public boolean isFinished(boolean stop)
  {
  	if (stop) 
  	{
  		// Same cancel handshake as a normal stop: request the stop, then poll every two seconds
  		// until the worker reports it has stopped.
  		if (fuThread.isAlive()) 
  		{
  			fu.stop();
  			while (!fu.isStopped()) 
  				sleep(2000L);

  			fuThread = null;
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
   * Datastore has to be changed
   */
  
  public Hashtable end()
  {
		// The result always carries the ready marker and the boolean result, and the error message
		// when the run failed. The done key is stored so the step is not offered again.
		Hashtable result = new Hashtable();
		result.put("parameter.option.install.ready","");
		result.put("parameter.option.install.result",insresult);
		if (!insresult) result.put("parameter.option.install.errmsg",errmsg);
		
		// This step has ben fininshed
		if (donekey != null) gp.put(donekey,Boolean.TRUE);
		return result;   	
  }

  /**
   * Reporting of installation steps
   */
  
	public void inFormStart(String msg, String info, long size) {
		// Messages go both to the screen and into text, so a later guiRefresh shows them again.
		text_area.append(msg+'\n');
		text.add(msg);
	}    
	
	/**
	 * Completion events are ignored; this panel shows no progress count.
	 */
	public void inFormEnd(String msg, String info, long size) {
  }   
	
	public void setResult(boolean result, String msg, Hashtable data) {
		// Invoked by the worker at the end of its run; the stored values are what end() returns.
		insresult= result;
		errmsg = msg;
		navigation.fwd();
	}
	
}

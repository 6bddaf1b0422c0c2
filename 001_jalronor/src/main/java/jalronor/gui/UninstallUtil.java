package jalronor.gui;

import jalronor.oshandler.IOsHandler;
import jalronor.oshandler.OsFactory;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Utility for uninstalling.
 */

public class UninstallUtil implements Runnable 
{
	/**
	 * Volatile, so a stop request made on the panel's thread is seen by the worker between files.
	 */
	volatile boolean stop = false;
	boolean stopped = false;
	IReport report = null;
	FileUtil fu;
	String uninstallfile;
	Vector removeFileList;
	Vector deletedFiles;
	Vector errFiles;	
	Hashtable gp;
	public static final String ABEVJAVA_CFG = "abevjavapath.cfg";
	
	boolean insresult = false;

  public UninstallUtil(Hashtable gp)
  {
  	this.gp = gp;
  }

	public void setUninstallfile(String uninstallfile)
	{
		this.uninstallfile = uninstallfile;
	}
	
	/**
	 * Set report object
	 */
	
	public void setReport(IReport report)
	{
		this.report = report;
	}	
	
	/**
	 * Uninstall applicatin
	 */
	
	public void run() 
	{		
		// Order matters here. The shared deleted-file list must exist before removeFiles adds to
		// it, and the uninstall file itself is deleted only after every listed file. Any exception
		// ends in a failed result. stopped is set afterwards in every case, so a caller waiting on
		// isStopped resumes only after setResult has run.
		try 
		{  	
			// datastore's file list wil be checked
			initDataStore();
			
			// Uninstall applicatin
			fu = new FileUtil();
  		// Load uninstall files
  		String uninst = fu.replaceTokens(uninstallfile,gp);
  		removeFileList = fu.readFile(uninst);
  		// Remove abevjavapath.cfg files from the VirtualStore, the init directory and %homedir%/.abevjava
  		removeAppIniFiles();
  		
  		// Delete files from filelist
  		errFiles = new Vector();
  		removeFiles(removeFileList,deletedFiles, errFiles);
  		
  		// A missing uninstall file is not an error; only one that still exists after a failed
  		// delete is.
  		File last = new File(uninst);

  		// Delete original uninstall file
  		if (last.delete())
  		  // Store uninstall file's name to datastore's file list
  		  deletedFiles.add(last);
  		else if (last.exists()) errFiles.add(last);
  		
  		// Remove empty subdirectories
  		fu.removeRDirs(new File((String) gp.get(gp.get("install.path.var")))); 

  		// Success means no listed file remained on disk. Files that were already missing count as
  		// success.
  		insresult = errFiles.isEmpty();
  		report.setResult(insresult,insresult ? "" : "Az alábbi állományokat nem sikerült törölni: " + errFiles,null);
		}
		catch(Exception e) 
		{
			report.setResult(false,"Hiba a paraméter állományok beállításánál(" + e.toString() + ")",null);
		}    

		stopped = true;
	}
	
	/**
	 * Datastore's file list must be checked
	 */
	
	private void initDataStore()
	{		
		// Check datastore's file list
		if (gp.containsKey("parameter.option.install.filelist"))
			deletedFiles = (Vector) gp.get("parameter.option.install.filelist");
		else	
		{
			deletedFiles = new Vector();
			// The new list is stored in gp, so the entries recorded here are the ones later steps
			// read.
			gp.put("parameter.option.install.filelist",deletedFiles);
		}
	}
	
	
	/**Remove abevjavapath.cfg files from the VirtualStore, the init directory and %homedir%/.abevjava*/
	private void removeAppIniFiles() 
	{
		IOsHandler oh = OsFactory.getOsHandler();
		
		// All three locations share one try, so an exception in one skips the rest. It is printed
		// and never fails the uninstall.
		try 
		{
			removeUacIniFile(oh);
			
			removeSysIniFile(oh);
			
			removeUserIniFile(oh);			
		}
		catch(Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Remove ABEVJAVA_CFG from C:\Users\<user>\AppData\Local\VirtualStore\Windows
	 * @param oh
	 */
	
	private void removeUacIniFile(IOsHandler oh)
	{
		String localAppData = oh.getEnvironmentVariable("LOCALAPPDATA");
		// Runs only when LOCALAPPDATA is set and non-empty. The path is built with Windows
		// backslashes.
		if (localAppData!=null && localAppData.length()>0) 
		{
			localAppData = localAppData + "\\VirtualStore\\Windows";
			
			File dir = new File(localAppData);
			if (dir.exists() && dir.isDirectory()) 
			{
				File iniFile = new File(dir.getAbsolutePath() + "\\" + ABEVJAVA_CFG);
				
				deleteIniFile(iniFile);
			}
		}		
	}
	
	/**
    * Remove ABEVJAVA_CFG from %initdir%
	 * @param oh
	 */
	
	private void removeSysIniFile(IOsHandler oh)
	{
		File iniFile = new File(oh.getInitDir() + "/" + ABEVJAVA_CFG);
		deleteIniFile(iniFile);
	}
	
	/**
	 * Remove ABEVJAVA_CFG from %homedir%
	 * @param oh
	 */
	
	private void removeUserIniFile(IOsHandler oh)
	{
		File iniFile = new File(oh.getUserHomeDir() + "/.abevjava/" + ABEVJAVA_CFG);
		deleteIniFile(iniFile);
	}
    
	/**
	 * Delete ini file
	 * @param iniFile
	 */
	
	private void deleteIniFile(File iniFile) 
	{
		System.out.println("iniFile=" + iniFile);
		// The delete result is only printed. A cfg file that could not be deleted is not added to
		// errFiles.
		if (iniFile.exists()) {
			System.out.println("Exists");
			System.out.println("Deleted=" + iniFile.delete());
		} 
		else System.out.println("Not exists");
	}
	
	/**
	 * Delete files 
	 * 
	 */
	
	private void removeFiles(Vector input, Vector output, Vector errFiles) throws Exception
	{
		// kifel be kell írni (értesítéssel), hogy mely fájlokat nem lehet törkölni!!!
		Vector fnv = new Vector();
		
		// Every entry, directories included, is reported to inFormStart, but inFormEnd follows
		// only a successful removal. Directories are skipped, and a path already removed earlier
		// in the list is not removed again.
		for(int i=0; i<input.size(); i++) 
		{
			String fn = (String) input.elementAt(i);
			File file = new File(fn);
			// The stop flag is checked once per entry. The exception ends the loop, and run()
			// reports it as a failed result.
			if (stop) throw new Exception("Megszakítva felhasználói beavatkozásra");
			report.inFormStart(file.getPath(),"",1);
			if (!file.isDirectory() && !fnv.contains(fn)) {
			  if (fu.removeFile(file))
			  {
				  output.add(file);
				  fnv.add(fn);
				  report.inFormEnd(file.getPath(),"",1);
			  }
			  else if (file.exists()) errFiles.add(file);
			}
		}
	}
	
	/**
	 * Stopping
	 */
	
	public void stop()
	{
		stop = true;
	}
	
	/**
	 * Stopped
	 */
	
	public boolean isStopped()
	{
		return stopped;
	}
}

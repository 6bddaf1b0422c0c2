/*
 * Performs the file work of an install step and runs on its own thread. The caller sets the
 * parameter table, directory and file descriptions, result vectors and report through the setters,
 * then starts run. run creates directories, then files whose lines have {token} placeholders
 * filled from the parameter table. When usertodo is set it also makes shortcuts, environment
 * variables and user copies. Everything that was created is recorded in the result vectors, and
 * those items are removed again on failure or when stop() has been called. Helpers read property
 * lines, read and copy files, and show messages.
 */
package jalronor.gui;

import jalronor.JarUtil;
import jalronor.oshandler.IOsHandler;
import jalronor.oshandler.OsFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URI;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;

import javax.swing.JOptionPane;

public class FileUtil implements Runnable{
  /**
   * Placeholders are written as {NAME}. A line that starts with "$" is expanded as a structure
   * instead of being printed.
   */
  public final static char SEPARATOR_START = '{';
  public final static char SEPARATOR_END = '}';
  public final static String SEPARATOR_VARIABLE = "$";

  public final static String FILE_TYPE_TXT = "txt";
  public final static String FILE_TYPE_LOG = "log";
  public final static String FILE_TYPE_SCRIPT = "script";
  /**
   * A file whose os value is "all" is written on every platform.
   */
  public final static String SYSTYPE_ALL_PREFIX = "all";
  public final static String SYSTYPE_WINDOWS_PREFIX = "WIN";
  public final static int BUFFER_SIZE = 4096;

  String destdir;
  Vector files;
  Vector dirs;
  IReport report;
  /**
   * These vectors collect the directories and files that were created, which remove() deletes when
   * rolling back.
   */
  Vector resultfiles = null;
  Vector resultdirs = null;
  Hashtable params;
  boolean insresult = false;
  boolean stop = false;
  boolean stopped = false;
  IOsHandler osHandler = OsFactory.getOsHandler();
  private boolean usertodo = false;

public void setUsertodo(boolean usertodo) {
    this.usertodo = usertodo;
  }

  public void setDestdir(String destdir) {
    this.destdir = destdir;
  }

  public void setFiles(Vector files) {
    this.files = files;
  }

  public void setDirs(Vector dirs) {
    this.dirs = dirs;
  }

  public void setReport(IReport report) {
    this.report = report;
  }

  public void setResultfiles(Vector resultfiles) {
    this.resultfiles = resultfiles;
  }

  public void setResultdirs(Vector resultdirs) {
    this.resultdirs = resultdirs;
  }

  public void setParams(Hashtable params) {
    this.params = params;
  }

  /**
   * Files are deleted first, then directories in reverse order of creation. With dirs [a, a/b],
   * a/b is removed before a, so a is already empty when it is reached.
   */
  public void remove(Vector files, Vector dirs) {
  	if (files!=null) {
	    for (int i = 0; i < files.size(); i++) {
	      File file = (File) files.elementAt(i);
	      removeFile(file);
	    }
    }
  	if (dirs!=null) {
	    for (int i = dirs.size() - 1; i > -1; i--) {
	      File file = (File) dirs.elementAt(i);
	      removeFile(file);
	    }
    }
  }

  /**
   * A directory is deleted only when it is empty. A non-empty directory, or any exception, gives
   * false.
   */
  public boolean removeFile(File file) {
    try {
      if (file.isDirectory() && file.listFiles().length > 0) {
        return false;
      }
      else {
        return file.delete();
      }
    }
    catch (Exception e) {
      return false;
    }
  }

  /**
   * Deletes every empty directory in the subtree from the bottom up, and leaves files in place.
   * After the children are handled, the directory is listed again, so a parent whose
   * subdirectories were all removed is also deleted. Any directory gives true, even when nothing
   * could be deleted.
   */
  public boolean removeRDirs(File file) {
    if (!file.isDirectory()) {
      return false;
    }
    File[] files = file.listFiles();
    if (files.length == 0) {
      file.delete();
    }
    else {
      for (int i = 0; i < files.length; i++) {
        File chf = files[i];
        if (chf.isDirectory()) {
          removeRDirs(chf);
        }
      }
      files = file.listFiles();
      if (files.length == 0) {
        file.delete();
      }
    }
    return true;
  }

  public boolean isExist(String path, String fname) {
    try {
      File file = new File(path + File.separator + fname);
      return file.exists();
    }
    catch (Exception e) {
      return false;
    }
  }

  /**
   * Stops at the first directory that cannot be created. Directories made before it stay in
   * resultvect so that run can roll them back.
   */
  public boolean createDirs(Vector dirs, Vector resultvect, IReport report) throws
      Exception {
  	if (dirs==null)
  		return true;
    report.inFormStart((String)params.get("todopanel.dircreate"), "", 0);
    // iteration on directories in properties
    for (int i = 0; i < dirs.size(); i++) {
      String fpar = (String) dirs.elementAt(i);
      if (!createDir(fpar, resultvect, report)) {
        return false;
      }
    }
    return true;
  }

  /**
   * A directory that already exists counts as success and is not recorded, so rollback never
   * removes it. Only the given path is recorded, not any parent directories that mkdirs created
   * along with it.
   */
  public boolean createDir(String dir, Vector resultvect, IReport report) throws
      Exception {
    // replaces tokens in directory names in properties
    File destdir = new File(replaceTokens(dir,params));
    report.inFormStart(destdir.getPath(), "", 0);
    if (destdir.isDirectory()) {
      return true;
    }
    else {
      if (destdir.mkdirs()) {
        resultvect.add(destdir);
        return true;
      }
      else {
        return false;
      }
    }
  }

  /**
   * Always returns true. A failing file is reported by the exception that createFile throws.
   */
  public boolean createFiles(Vector files, Vector resultvect, IReport report) throws
      Exception {
  	if (files==null)
  		return true;
    report.inFormStart((String)params.get("todopanel.filecreate"), "", 0);
    // iteration on file names in properties
    for (int i = 0; i < files.size(); i++) {
      Hashtable fpar = (Hashtable) files.elementAt(i);
      createFile(fpar, resultvect, report);
    }
    return true;
  }

  public void createFile(Hashtable ht, Vector resultvect, IReport report) throws
      Exception {
    String destfile = "";
    String keynorewrite = "";
    String norewrite = "";
    String needErrorHandler="";
    File file=null;
    if (ht==null)
      return;
    try {
      // full path file name to destfile
      destfile = replaceTokens((String) ht.get("filename"),params);
      // "os" and "filetype" must be present. A missing value throws here, and the exception is
      // rethrown below.
      String os = ( (String) ht.get("os")).toLowerCase();
      String filetype = (String) ht.get("filetype");
      String notuninstall = (String)ht.get("notuninstall");
	  if (notuninstall==null)
		notuninstall ="";
      Vector lines = (Vector) ht.get("lines");
      String charsetname = (String) ht.get("charset");
      needErrorHandler = (String)ht.get("error");
      if (needErrorHandler==null)
      	needErrorHandler="";

      if (filetype.compareTo(FileUtil.FILE_TYPE_SCRIPT) == 0) {
        // The platform's script postfix is added before the existence check, so everything below
        // uses the full script name.
        destfile = destfile +  osHandler.getScriptPostfix();
      }

      boolean log = (filetype.compareTo(FileUtil.FILE_TYPE_LOG) == 0);
      boolean txt = (filetype.compareTo(FileUtil.FILE_TYPE_TXT) == 0);
      file = new File(destfile);
	  // Sets ONFILEEXISTS before the lines are written, so this file's own lines can refer to
	  // {ONFILEEXISTS}.
	  params.put("ONFILEEXISTS",file.exists()?"true":"false");

      // the file is not rewritten when the parameter named by "norewrite" is true
      keynorewrite = (String) ht.get("norewrite");

      // "norewrite" names another parameter. For example, with norewrite="KEEPCFG" and
      // KEEPCFG="TRUE", the method returns without writing or recording anything.
      if (keynorewrite != null) {
        norewrite = (String) params.get(keynorewrite);
        if (norewrite != null && norewrite.equalsIgnoreCase("true") ) {
          return;
        }
      }
      // Apart from "all", the lowercased os value must occur as a substring of IOsHandler.OS_NAME.
      // Otherwise the file is skipped.
      if (os.compareTo(FileUtil.SYSTYPE_ALL_PREFIX) != 0) {
        if (IOsHandler.OS_NAME.indexOf(os) == -1) {
          return;
        }
      }
      report.inFormStart(file.getPath(), "", 0);
      // Non-log files are deleted and written again from scratch. Log files are kept and appended
      // to.
      if (!log) {
        removeFile(file);
      }

      // A file type other than txt, log or script writes nothing, but the file is still recorded
      // below.
      if (txt || log) {
        writeFile(file, lines, params, charsetname, log);
      }
      else if (filetype.compareTo(FileUtil.FILE_TYPE_SCRIPT) == 0) {
        writeFile(file, lines, params, charsetname, false);
        setExecuteFlag(file.getPath()); // to be executable
      }
      // Any non-empty notuninstall value keeps the file out of the rollback and uninstall list.
      if (notuninstall.length()==0)
        resultvect.add(file); // used by uninstall process
      return;
    }
    catch (Exception e) {
      // A partly written non-log file is deleted. An existing log file is left alone.
      if (file != null && !FileUtil.FILE_TYPE_LOG.equals(ht.get("filetype"))) {
        removeFile(file);
      }
      // With error="dontsend" the failure is swallowed and the remaining files are still
      // processed.
      if (needErrorHandler.equalsIgnoreCase("dontsend"))
      return;
      else
      throw e;
    }
  }

  public void writeFile(File destfile, Vector lines, Hashtable params,
                        String char_set_name, boolean append) throws Exception {
    System.out.println("write file destfile = "+destfile.getAbsolutePath());
    try {
	System.out.println("write file destfile = "+destfile.getCanonicalPath());
    } catch (IOException e) {
        e.printStackTrace();
    }
    PrintWriter pw =null;
    try {
      // The file is opened in append mode only for logs, using the charset from the file
      // description.
      pw = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(destfile,append),char_set_name)));
      // iteration on strings in the lines vector
      for (int i = 0; i < lines.size(); i++) {
        String str = (String) lines.elementAt(i);
        if (str.startsWith(FileUtil.SEPARATOR_VARIABLE)) {
          writeStructure(str,params,pw);
        }
        else {
          pw.println(replaceTokens(str,params));
        }
      }
      pw.flush();
      pw.close();
      // PrintWriter swallows I/O errors, so checkError after close is the only way a failed write
      // is detected. That case throws an IOException naming the path.
      if (pw.checkError()) {
        throw new IOException("Hiba a file írása során: " + destfile.getPath());
      }
    }
    catch (Exception e) {
      try {
	    if (pw!=null)
	    	pw.close();
      } catch (Exception iex) {
      }
      throw e;
    }
  }
  
  /**
   * Only the placeholders are used. The "$" and any text outside the braces are not written. For
   * example, "${cp}" with cp = Vector [a, b] writes the lines "a" and "b". A Hashtable value
   * writes one key=value line per entry, in enumeration order.
   */
  private void writeStructure(String str, Hashtable ht, PrintWriter pw) throws Exception {
	Vector tv = getTokens(str,SEPARATOR_START,SEPARATOR_END);
	
    for (int i=0;i<tv.size();i++) {
      String token =(String)tv.elementAt(i);
	    if (ht.containsKey(token)) {
    		if (ht.get(token) instanceof Vector)
    		  write((Vector)ht.get(token),pw);
    		if (ht.get(token) instanceof Hashtable)
    		  write((Hashtable)ht.get(token),pw);
          }
    }

  }
  private void write(Vector v,PrintWriter pw) {
  	for (int i=0;i<v.size();i++) {
  		Object s = v.elementAt(i);
  		pw.println(s.toString());
  }
  }
  private void write(Hashtable h,PrintWriter pw) {
	Enumeration en = h.keys();
	while (en.hasMoreElements()) {
		Object key = en.nextElement();
		pw.println(key.toString()+"="+h.get(key).toString());
	}
  }

  /**
   * Every {token} occurrence is replaced with the trimmed parameter value, with its backslashes
   * turned into slashes. The braces are escaped for the regex, and quoteReplacement stops "$" or
   * "\" in the value from acting as group references. An unknown token is reported through
   * DebugInfo and left in place. For example, "{DEST}/bin" with DEST = "C:\app " gives
   * "C:/app/bin".
   */
  public String replaceTokens(String str, Hashtable ht) throws Exception{
    Vector tv = getTokens(str,SEPARATOR_START,SEPARATOR_END);
	
    for (int i=0;i<tv.size();i++) {
      String token =(String)tv.elementAt(i);
      String ftoken = "\\"+SEPARATOR_START +token +"\\"+SEPARATOR_END;
      if (!ht.containsKey(token)) {
      	DebugInfo.showMessage("Hiányzó paraméter: "+token);
      }
      else {
        String repl = (String)ht.get(token);
        repl = repl.trim();
        str = str.replaceAll(ftoken.trim(),Matcher.quoteReplacement(convert(repl).trim()));
      }
    }
	return str;
  }

  public String convert(String str) {
	// The regex "\\\\" matches one backslash, so each backslash becomes a single "/".
	return str.replaceAll("\\\\","/");
  }

  // collects the texts found between a start and an end separator character
  public Vector getTokens(String str, char token_s, char token_e) {
    // Start and end characters are treated alike, and each text between two separators that close
    // a pair is collected. For "{A}x{B}": at 0, e is set to -1; at 2, s=0>e, so "A" is added; at
    // 4, s=2 is not greater than e=2, so s=4; at 6, "B" is added.
    StringBuffer sb = new StringBuffer(str);
    Vector results = new Vector();
    int s=0;
    int e=0;
    for (int i=0;i<sb.length();i++) {
      if (sb.charAt(i)==token_s||sb.charAt(i)==token_e) {
        if (i==0)
          e=-1;
        else {
          if (s>e) {
            e=i;
            results.add(sb.substring(s+1,e));
            s=i;
          }
          else
            s=i;
        }
      }
    }
    return results;
  }

  public void setExecuteFlag(String filename) throws Exception {
    // executable rights given through the OS handler
    osHandler.setExecuteFlag("\""+filename+"\"");
  }

  /**
   * Every desktop and menu field is filled from the parameters first. A shortcut is created only
   * when its ISCREATE…SHORTCUT parameter is present and Boolean true.
   */
  private void createIcon() throws Exception {
	String tmpdir = (String)params.get("DESTINATIONDATADIR");
	Hashtable desktop = (Hashtable)params.get("desktop");
	String name = replaceTokens((String)desktop.get("name"),params);
	String description = replaceTokens((String)desktop.get("description"),params);
	String target = replaceTokens((String)desktop.get("target"),params);
	String arguments = replaceTokens((String)desktop.get("arguments"),params);
	String workingDirectory = replaceTokens((String)desktop.get("workingDirectory"),params);
	String icon = replaceTokens((String)desktop.get("icon"),params);
	DebugInfo.showMessage("((Boolean) params.get(\"ISCREATEDESKTOPSHORTCUT\")).booleanValue()) = " + params.get("ISCREATEDESKTOPSHORTCUT") );
	if (params.containsKey("ISCREATEDESKTOPSHORTCUT") && ((Boolean) params.get("ISCREATEDESKTOPSHORTCUT")).booleanValue()) {
		osHandler.createDesktopIcon(tmpdir, name, description, target, arguments, workingDirectory, icon);
	}
	
	Hashtable menu = (Hashtable)params.get("menu");
	name = replaceTokens((String)menu.get("name"),params);
	description = replaceTokens((String)menu.get("description"),params);
	target = replaceTokens((String)menu.get("target"),params);
	arguments = replaceTokens((String)menu.get("arguments"),params);
	workingDirectory = replaceTokens((String)menu.get("workingDirectory"),params);
	icon = replaceTokens((String)menu.get("icon"),params);
	
  	  if (params.containsKey("ISCREATEMENUSHORTCUT") && ((Boolean) params.get("ISCREATEMENUSHORTCUT")).booleanValue()) {
          osHandler.createMenuItem(tmpdir, name, description, target, arguments, workingDirectory, icon);
  	  }
  }  

  /**
   * Returns the text after the first "=" on the first line that starts with key followed, after
   * optional whitespace, by "=". For example, key "port" and the line "port = 8080" give "8080",
   * while "portx=1" does not match. A missing file or no match gives "".
   */
  public String getProperty(String installPath,String filename, String key) {
	BufferedReader br = null;
	String value = "";
	try {
		File file = new File(installPath+File.separator+filename);
		if (file.exists()) {
			br = new BufferedReader(new FileReader(file));
			for (String line = br.readLine(); line!=null; line = br.readLine() ) {
				if (line.startsWith(key) && line.substring(key.length()).trim().startsWith("=")) {
					value = line.substring(line.indexOf("=")+1,line.length());
					break;
				}
			}
			br.close();
		}
		return value.trim();
	}
	catch (Exception ex) {
		try {
			if (br!=null)
				br.close();
		}
		catch (IOException ioex) {
		}
		return value;
	}
  }

  /**
   * Each entry's file and var are filled from the parameters. The variable is created only when it
   * does not already hold that value.
   */
  private boolean addEnvironmentVariable() throws Exception  {
	String tmpdir = (String)params.get("DESTINATIONDATADIR");
	Vector env = (Vector)params.get("userenvvariables");
  	for (int i=0;i<env.size();i++) {
  		Hashtable variable = (Hashtable)env.elementAt(i);
  		String file = (String)variable.get("file");
  		String key = (String)variable.get("key");
  		String var = (String)variable.get("var");
  		if (!existEnvironmentVariable(tmpdir,replaceTokens(file,params),key,replaceTokens(var,params)))
  			osHandler.createEnvironmentVariable(tmpdir,replaceTokens(file,params),key,replaceTokens(var,params));
  	}
  	return true;
  }
  
  /**
   * Both values have "/" turned into "\" and are compared ignoring case. For example, current
   * "c:\APP" and value "C:/app" give true. An unset or empty variable gives false.
   */
  public boolean existEnvironmentVariable(String tmpdir, String inuserfile, String key, String value) {
  	String inVar = value.replace('/','\\');
  	boolean result = false;
  	String previous = osHandler.getEnvironmentVariable(key);
  	if (previous!=null&&previous.length()>0&&previous.replace('/','\\').equalsIgnoreCase(inVar))
  		result = true;
  	return result;
  }
  /**
   * Extraction runs only when the archive at the source URI has "usercopies" destinations. The
   * method always returns true.
   */
  private boolean copyUserFiles() throws Exception {
    URI sourcefile = (URI)params.get("parameter.option.sourcefile");
    JarUtil jf = new JarUtil(sourcefile);
    jf.setParams(params);
    jf.setReport(report);
    if (jf.readDestinations("usercopies")) {
      jf.initDataStore();
      jf.extract();
    }
    return true;
  }
  @Override
  public void run() {
    try {
    System.gc();
    // Directories are created before files because the files are written into them. Each later
    // step runs only if the one before it succeeded.
    insresult = createDirs(dirs, resultdirs, report);
    if (insresult)
      insresult = createFiles(files, resultfiles, report);
    if (usertodo&&insresult) {
    	createIcon();
    	addEnvironmentVariable();
    	copyUserFiles();
    }

    // stop() is checked only after all steps are done. If it was called meanwhile, everything
    // created is removed, but the success flag is still reported.
    if (!insresult||stop) {
      remove(resultfiles, resultdirs);
    }
    report.setResult(insresult, "", null);
    }
    catch (Exception e) {
      remove(resultfiles,resultdirs);
      e.printStackTrace();
      report.setResult(false,"Hiba a paraméter állományok beállításánál("+e.toString() +")", null);
    }
    // This is reached after both success and failure, so isStopped() tells a waiting caller that
    // run has ended.
    stopped = true;
  }
  public void stop() {
    stop = true;
  }
  public boolean isStopped() {
    return stopped;
  }

  /**
   * Returns all lines without their line terminators. On failure the reader is closed and the
   * exception rethrown.
   */
  public Vector readFile(String file) throws Exception {
	BufferedReader br = null;
	try {
	    Vector out = new Vector();
  	    br = new BufferedReader(new FileReader(file));
	    String line = null;
	    while ((line=br.readLine())!=null) {
	      out.add(line);
	    }
	    br.close();
  	    return out;
	}
	catch (Exception e) {
		try {
			if (br!=null)
				br.close();
		}
		catch (IOException ioe) {
		}
	  throw e;
	}
  }
  /**
   * Copies in 4096-byte chunks. On failure it closes both streams, deletes the partial target and
   * returns false.
   */
  public boolean copyFile(File sourceFile, File destFile) {
  	BufferedOutputStream ofi = null;
  	BufferedInputStream ifi = null;
  	try {
  		ifi = new BufferedInputStream(new FileInputStream(sourceFile));
  		ofi = new BufferedOutputStream(new FileOutputStream(destFile));
  		byte[] b = new byte[BUFFER_SIZE];
  		int lrb=0;
  		while ( ( lrb=ifi.read(b,0,BUFFER_SIZE) ) != -1 )
			ofi.write(b,0,lrb);
		ofi.flush();
  	    ofi.close();
  	    ifi.close();
  	    return true;
  	}
  	catch (Exception e) {
		try {
			if (ifi!=null)
			  ifi.close();
		} catch (Exception iex) {
		}
		try {
		  if (ofi!=null)
		    ofi.close();
		} catch (Exception iex) {
		}
		removeFile(destFile);
  		return false;
  	}
  }
  public void showMessage(String message) {
    JOptionPane.showMessageDialog(MainFrame.getRPane(),message);
  }
}

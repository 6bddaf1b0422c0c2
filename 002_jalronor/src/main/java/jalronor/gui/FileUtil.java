/*
 * Installs a parameterised set of directories and text, log and script files, then optionally
 * desktop and menu shortcuts, environment variables and extra user copies, running the whole job
 * on a thread through run(). Every path and line passes through replaceTokens, which swaps each
 * {key} for the value of that key in the shared params table. Each directory and file it creates
 * is appended to resultdirs or resultfiles, and run uses those lists to delete everything again
 * when a step fails or stop was requested. The setters, params included, must be called before
 * run, because every step reads these fields.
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

// szabványos file struktúrák kezelése
public class FileUtil implements Runnable{
  // paraméterekes fájl írásához, másolásához
  public static final char SEPARATOR_START = '{';
  /**
   * Paired with the opening brace to delimit a placeholder such as {name}; getTokens treats both
   * characters alike.
   */
  public static final char SEPARATOR_END = '}';
  /**
   * A template line that begins with this marker is not printed as text; writeFile passes it to
   * writeStructure, which expands each braced key into a whole list or map.
   */
  public static final String SEPARATOR_VARIABLE = "$";
  /**
   * These filetype values are compared in createFile; any other value writes nothing, though the
   * old file is still deleted.
   */
  public static final String FILE_TYPE_TXT = "txt";
  public static final String FILE_TYPE_LOG = "log";
  public static final String FILE_TYPE_SCRIPT = "script";
  // programból hívott paraméterek
  public static final String SYSTYPE_ALL_PREFIX = "all";
  public static final String SYSTYPE_WINDOWS_PREFIX = "WIN";

  /**
   * Chunk size for copyFile: a 10000-byte file is copied as reads of 4096, 4096 and 1808 bytes.
   */
  public static final int BUFFER_SIZE = 4096;

  String destdir;
  Vector files;
  Vector dirs;
  IReport report;
  /**
   * Created directories and files are appended here, so both lists must be set before run or the
   * add calls fail; run deletes their entries on failure or stop.
   */
  Vector resultfiles = null;
  Vector resultdirs = null;
  Hashtable params;
  /**
   * Result of the directory and file steps, which decides whether the optional steps run and
   * whether a rollback happens.
   */
  boolean insresult = false;
  /**
   * Set by stop() and read only once, after all steps have finished, so a stop request triggers a
   * rollback but does not cut the work short.
   */
  boolean stop = false;
  /**
   * Set at the end of run on both the success and the exception path, so pollers of isStopped see
   * completion either way.
   */
  boolean stopped = false;
  IOsHandler osHandler = OsFactory.getOsHandler();
  /**
   * Enables the shortcut, environment variable and user copy steps after a successful install.
   */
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
   * Files go first so that directories are empty by the time they are tried; directories go in
   * reverse order so that one created later, possibly nested inside an earlier one, is removed
   * before its parent.
   */
  public void remove(Vector files, Vector dirs) {
    if (files != null)
    for(int i = 0 ; i < files.size() ; i++) {
      File file = (File)files.elementAt(i);
      removeFile(file);
    }
    if (dirs != null)
    for(int i = dirs.size()-1 ; i > -1 ; i--) {
      File file = (File)dirs.elementAt(i);
      removeFile(file);
    }
  }

  /**
   * Refuses a non-empty directory and turns any exception into false, so rollback callers can
   * ignore the result.
   */
  public boolean removeFile(File file) {
    try{
      if(file.isDirectory()&&(file.listFiles().length > 0)) {
        return false; //ez nem tud törlődni csak a gyerekek
      }
      return file.delete();
    }catch(Exception e) {
      return false;
    }
  }

  /**
   * Deletes only empty subtrees, depth first; a directory that still holds files stays, along with
   * its ancestors, and the result is true for any directory whatever was deleted.
   */
  public boolean removeRDirs(File file) {
    if(!file.isDirectory()) return false;
    File[] files  = file.listFiles();
    if(files.length == 0) file.delete();
    else {
      for(int i=0; i<files.length; i++) {
        File chf = files[i];
        if(chf.isDirectory())
          // van aljegyzék, lekresel
          // object referencia felülíródik.
          removeRDirs(chf);
      }
       // object referencia felülíródik.
      files  = file.listFiles();
      if(files.length == 0) file.delete();
    }
    return true;
  }

  public boolean isExist(String path, String fname) {
    try {
      File file = new File(path+File.separator+fname);
      return file.exists();
    }catch(Exception e) {
      return false;
    }
  }

  /**
   * A null list counts as success; the loop stops at the first directory that cannot be made and
   * returns false.
   */
  public boolean createDirs(Vector dirs, Vector resultvect, IReport report) throws Exception{
    if(dirs == null)
      return true;
    report.inFormStart((String)params.get("todopanel.dircreate"), "", 0L);
    for(int i = 0 ; i < dirs.size() ; i++) {
      String fpar = (String)dirs.elementAt(i);
      if(!createDir(fpar, resultvect ,report))
        return false;
    }
    return true;
  }

  /**
   * An existing directory counts as success but is not recorded, so rollback never deletes it;
   * when mkdirs creates missing parents, only the leaf path is recorded.
   */
  public boolean createDir(String dir, Vector resultvect, IReport report) throws Exception{
    File destdir = new File(replaceTokens(dir, params));
    report.inFormStart(destdir.getPath(), "", 0L);
    if(destdir.isDirectory())
      return true;
    if(destdir.mkdirs()) {
      resultvect.add(destdir);
      return true;
    } else
    return false;
  }

  /**
   * Returns true unless createFile throws; files skipped for OS or norewrite do not count as
   * failures.
   */
  public boolean createFiles(Vector files, Vector resultvect, IReport report) throws Exception{
    if(files == null)
      return true;
    report.inFormStart((String)params.get("todopanel.filecreate"), "", 0L);
    for(int i = 0 ; i < files.size() ; i++) {
      Hashtable fpar = (Hashtable)files.elementAt(i);
      createFile(fpar, resultvect, report);
    }
    return true;
  }

  /**
   * The description map supplies the filename, os, filetype, lines, charset, notuninstall,
   * norewrite and error entries; the filename, like every line, goes through replaceTokens.
   */
  public void createFile(Hashtable ht, Vector resultvect, IReport report) throws Exception{
    String destfile = "";
    String keynorewrite = "";
    String norewrite = "";
    String needErrorHandler = "";
    File file = null;
    if(ht == null)
      return;
    try {
      destfile = replaceTokens((String)ht.get("filename"), params);
      String os = ((String)ht.get("os")).toLowerCase();
      String filetype = (String) ht.get("filetype");
      String notuninstall = (String) ht.get("notuninstall");
      if(notuninstall == null) notuninstall = "";
      Vector lines = (Vector) ht.get("lines");
      String charsetname = ( String ) ht.get( "charset" );
      keynorewrite = ( String ) ht.get( "norewrite" );
      // norewrite names a params key: if params holds any value for it, the file is left untouched
      // and nothing is recorded.
      if ( keynorewrite != null ) {
        norewrite = (String)params.get( keynorewrite );
        if ( norewrite != null ) {
          return;
        }
      }
      needErrorHandler = ( String) ht.get( "error" );
      if(needErrorHandler == null) needErrorHandler = "";

      // Handle script
      if (filetype.compareTo(FILE_TYPE_SCRIPT) == 0) {
        // The OS-specific suffix is appended before the file is created, so the recorded path
        // carries it.
        destfile += osHandler.getScriptPostfix();
      }
      boolean log = filetype.compareTo(FILE_TYPE_LOG) == 0;
      boolean txt = filetype.compareTo(FILE_TYPE_TXT) == 0;
      // os is lowercased and must be "all" or occur within IOsHandler.OS_NAME; otherwise the file
      // is skipped silently.
      if((os.compareTo(SYSTYPE_ALL_PREFIX) != 0) && (IOsHandler.OS_NAME.indexOf(os) == -1))
        return;

      // Write to file
      file = new File(destfile);
      report.inFormStart(file.getPath(), "", 0L);
      // Log files are appended to, so they keep their old content; every other type deletes the
      // old file first and is rewritten from scratch.
      if ( !log ) {
        removeFile(file);
      }
      if (txt || log) {
        writeFile(file, lines, params, charsetname, log);
      } else if (   filetype.compareTo(FILE_TYPE_SCRIPT) == 0) {
        writeFile(file, lines, params, charsetname, false);
        setExecuteFlag(file.getPath());
      }
      // Any non-empty notuninstall value keeps the file out of the rollback list.
      if(notuninstall.length() == 0)
        resultvect.add(file);
    } catch (Exception e) {
      // On failure the partly written file is deleted, log files included; an error value of
      // "dontsend", in any case, then swallows the exception, otherwise it reaches run.
      if (file != null) {
        removeFile(file);
      }
      if (needErrorHandler.equalsIgnoreCase( "dontsend" )) {
        return;
      }
      throw e;
    }
  }

  /**
   * The params argument, not the field, supplies the replacements; char_set_name must name a
   * charset the JVM supports, or opening the writer throws.
   */
  public void writeFile(File destfile, Vector lines, Hashtable params, String char_set_name, boolean append) throws Exception {
    System.out.println("write file destfile = " + destfile.getAbsolutePath());
    try {
      System.out.println("write file destfile = " + destfile.getCanonicalPath());
    }
    catch ( IOException e ) {
      e.printStackTrace();
    }
    PrintWriter pw = null;
    try {
      pw = new PrintWriter( new BufferedWriter(new OutputStreamWriter(new FileOutputStream(destfile, append),
                                                                    char_set_name)));
      for(int i = 0 ; i < lines.size() ; i++) {
        String str = (String)lines.elementAt(i);
        if(str.startsWith(SEPARATOR_VARIABLE))
          writeStructure(str, params, pw);
        else
          pw.println(replaceTokens(str, params));
      }
      pw.flush();
      pw.close();
    } catch (Exception e) {
      // The writer is closed and the exception is rethrown, leaving createFile to delete the
      // incomplete file.
      try {
        if (pw != null) {
          pw.close();
        }
      } catch (Exception e2) {

      }
      throw e;
    }

  }

  /**
   * Only values that are a Vector or a Hashtable produce output; missing keys, other value types
   * and any text outside the braces are dropped.
   */
  private void writeStructure(String str, Hashtable ht, PrintWriter pw) throws Exception {
    Vector tv = getTokens(str, SEPARATOR_START, SEPARATOR_END);
    for(int i = 0 ; i < tv.size() ; i++) {
      String token = (String)tv.elementAt(i);
      if(ht.containsKey(token)) {
        if(ht.get(token) instanceof Vector) {
          write((Vector)ht.get(token), pw);
        }
        if(ht.get(token) instanceof Hashtable) {
          write((Hashtable)ht.get(token), pw);
        }
      }
    }
  }

  private void write(Vector v, PrintWriter pw) {
    for(int i = 0 ; i < v.size() ; i++) {
      Object s = v.elementAt(i);
      pw.println(s.toString());
    }
  }

  /**
   * Writes one key=value line per entry, in the Hashtable's enumeration order, which is not
   * sorted.
   */
  private void write(Hashtable h, PrintWriter pw) {
    Enumeration en = h.keys();
    while (en.hasMoreElements()) {
      Object key = en.nextElement();
      pw.println(key.toString() + "=" + h.get(key).toString());
    }
  }

  /**
   * Each value must be a String; it is trimmed, its backslashes become slashes, and
   * quoteReplacement keeps any $ or backslash in it literal, so "{HOME}/bin" with HOME set to
   * "C:\Apps " yields "C:/Apps/bin".
   */
  public String replaceTokens(String str, Hashtable ht) throws Exception{
    Vector tv = getTokens(str, SEPARATOR_START, SEPARATOR_END);
    for(int i = 0 ; i < tv.size() ; i++) {
      String token = (String)tv.elementAt(i);
      // The key itself is not regex-quoted, so a dot in a key such as "a.b" matches any character.
      String ftoken = "\\{"+token+"\\"+SEPARATOR_END;

      // A key missing from the table is only reported, and its placeholder stays in the returned
      // text.
      if(!ht.containsKey(token)){
        DebugInfo.showMessage("Hiányzó paraméter: "+token);
      } else {
        String repl = ((String)ht.get(token)).trim();
        str = str.replaceAll(ftoken.trim(), Matcher.quoteReplacement(convert(repl).trim()));
      }
    }
    return str;
  }

  public String convert(String str) {
    //windows/linux format
    return str.replaceAll("\\\\", "/");
  }

  /**
   * s holds the last delimiter seen and e the end of the last token, so a token is taken only when
   * a delimiter follows an unpaired one; for "{a}x{b}" the brace at 0 sets e to -1, the brace at 2
   * yields "a" and sets s and e to 2, the brace at 4 only moves s, and the one at 6 yields "b".
   */
  public Vector getTokens(String str, char token_s, char token_e) {
    StringBuffer sb = new StringBuffer(str);
    Vector results = new Vector();
    int s = 0;
    int e = 0;
    for(int i = 0 ; i < sb.length() ; i++) {
      if((sb.charAt(i) == token_s) || (sb.charAt(i) == token_e)) {
        if(i == 0)
          e = -1;
        else {
          if(s > e) {
            e = i;
            results.add(sb.substring(s+1, e));
            s = i;
          }
          else
            s = i;
        }
      }
    }
    return results;
  }

  // Set execute access flag for a file path
  public void setExecuteFlag(String filename) throws Exception {
    osHandler.setExecuteFlag(filename);
  }

  // Create icon
  private void createIcon() throws Exception {
    // Desktop icon
    String tmpdir = (String)params.get("DESTINATIONDATADIR");
    Hashtable desktop = (Hashtable)params.get("desktop");
    String name = replaceTokens((String)desktop.get("name"), params);
    String description = replaceTokens((String)desktop.get("description"), params);
    String target = replaceTokens((String)desktop.get("target"), params);
    String arguments = replaceTokens((String)desktop.get("arguments"), params);
    String workingDirectory = replaceTokens((String)desktop.get("workingDirectory"), params);
    String icon = replaceTokens((String)desktop.get("icon"), params);
    DebugInfo.showMessage("((Boolean) params.get(\"ISCREATEDESKTOPSHORTCUT\")).booleanValue()) = " + params.get("ISCREATEDESKTOPSHORTCUT"));

    if ( params.containsKey( "ISCREATEDESKTOPSHORTCUT" ) && ( ( ( Boolean ) params.get( "ISCREATEDESKTOPSHORTCUT" ) ).booleanValue() ) ) {
      osHandler.createDesktopIcon(tmpdir, name, description, target, arguments, workingDirectory, icon);
    }
    // Menu icon
    Hashtable menu = (Hashtable)params.get("menu");
    name = replaceTokens((String)menu.get("name"), params);
    description = replaceTokens((String)menu.get("description"), params);
    target = replaceTokens((String)menu.get("target"), params);
    arguments = replaceTokens((String)menu.get("arguments"), params);
    workingDirectory = replaceTokens((String)menu.get("workingDirectory"), params);
    icon = replaceTokens((String)menu.get("icon"), params);

    if ( params.containsKey( "ISCREATEMENUSHORTCUT" ) && 
        ( ( Boolean ) params.get( "ISCREATEMENUSHORTCUT" ) ).booleanValue() )
      osHandler.createMenuItem(tmpdir, name, description, target, arguments, workingDirectory, icon);
  }


  /**
   * Matches a line that starts with key and whose next non-blank character is '=', so for key
   * "port" the line "port = 8080" yields "8080" while "portal=1" is passed over; a missing file,
   * no match or a read error gives "".
   */
  public String getProperty(String installPath, String filename, String key) {
    String value = "";
    BufferedReader br = null;
    try {
      String line;
      File file = new File(installPath+File.separator+filename);
      if(!file.exists())
        return "";
      br = new BufferedReader(new FileReader(file));
      while ((line = br.readLine()) != null) {
        if (line.startsWith(key) && line.substring(key.length()).trim().startsWith("=")) {
          value = line.substring(line.indexOf("=")+1, line.length());
          br.close();
          return value.trim();
        }
      }
      br.close();
    } catch (Exception e) {
      try {
        if (br != null) {
          br.close();
        }
      } catch (IOException e1) {
      }
    }
    return value;
  }

  /**
   * Each entry of the "userenvvariables" list needs file, key and var; a variable is created only
   * when its current value differs, and the method reports true whenever no exception is thrown.
   */
  private boolean addEnvironmentVariable() throws Exception {
    String tmpdir = (String)params.get("DESTINATIONDATADIR");
    Vector env = (Vector)params.get("userenvvariables");

    for (int i = 0 ; i < env.size(); i++) {
      Hashtable variable = (Hashtable)env.elementAt(i);
      String file = (String)variable.get("file");
      String key = (String)variable.get("key");
      String var = (String)variable.get("var");
      if (!existEnvironmentVariable(tmpdir, replaceTokens(file, params),
                                     key, replaceTokens(var, params))) {
        osHandler.createEnvironmentVariable(tmpdir, replaceTokens(file, params),
                                     key, replaceTokens(var, params));
      }
    }
    return true;
  }

  /**
   * Both sides are compared case-insensitively after turning slashes into backslashes, so "C:/App"
   * matches a current value of "c:\app"; an unset or empty variable never matches.
   */
  public boolean existEnvironmentVariable(String tmpdir, String inuserfile, String key, String value) {
    // compare both values in a common path format
    String inVar = value.replace('/', '\\');
    String previous = osHandler.getEnvironmentVariable(key);
    if (previous != null && previous.length() > 0) {
      if (previous.replace('/', '\\').equalsIgnoreCase(inVar)) {
        return true;
      }
    }
    return false;
  }

  /**
   * When readDestinations returns false there is nothing to copy, and the step still reports
   * success.
   */
  private boolean copyUserFiles() throws Exception{
    URI sourcefile = (URI)params.get("parameter.option.sourcefile");

    JarUtil jf = new JarUtil( sourcefile );
    jf.setParams(params);
    jf.setReport(report);
    if(!jf.readDestinations( "usercopies" ))
      return true;
    jf.initDataStore();
    jf.extract();
    return true;
  }

  /**
   * Files are created only if every directory was made, and the optional steps only after both
   * succeed; an exception from any step lands in the catch branch, which rolls back and reports
   * failure with the exception text.
   */
  public void run() {
    try {
      System.gc();
      insresult = createDirs(dirs, resultdirs, report);
      if(insresult)
        insresult = createFiles(files, resultfiles, report);
      if(usertodo && insresult){
        createIcon();
        addEnvironmentVariable();
        copyUserFiles();
      }
      if(!insresult || stop) {
        remove(resultfiles, resultdirs);
      }
      report.setResult(insresult, "", null);
    } catch (Exception e) {
      remove(resultfiles, resultdirs);
      e.printStackTrace();
      report.setResult(false, "Hiba a paraméter állományok beállításánál("+e.toString()+")", null);
    }
    stopped = true;
  }

  /**
   * Only records the request; run checks it after its work is done and then removes everything it
   * created.
   */
  public void stop() {
    stop = true;
  }

  public boolean isStopped() {
    return stopped;
  }

  // simple string file reader.
  public Vector readFile(String file) throws Exception {
    // Reads with FileReader, that is in the platform default charset; the reader is closed on
    // failure and the exception is rethrown.
    BufferedReader br = null;
    try {
      String str;
      Vector out = new Vector();
      br = new BufferedReader(new FileReader(file));
      while ((str = br.readLine()) != null) {
        out.add(str);
      }
      br.close();
      return out;
    } catch (Exception e) {
      try {
        if (br != null) {
          br.close();
        }
      } catch (IOException e1) {
      }
      throw e;
    }
  }

  /**
   * Overwrites destFile; on any error both streams are closed and the partial destination is
   * deleted before false is returned.
   */
  public boolean copyFile(File sourceFile, File destFile) {
    BufferedOutputStream ofi = null;
    BufferedInputStream ifi = null;
    try {
      ifi = new BufferedInputStream(new FileInputStream(sourceFile));
      ofi = new BufferedOutputStream(new FileOutputStream(destFile));
      byte[] b = new byte[BUFFER_SIZE];
      int lrb = 0;
      while((lrb = ifi.read(b,0,BUFFER_SIZE)) != -1) {
          ofi.write(b,0,lrb);
      }
      ofi.flush();

      ofi.close();
      ifi.close();
      return true;
    }catch(Exception e) {
      try{
        if(ifi != null)
          ifi.close();
      } catch(Exception d) {
        // do nothing.
      }
      try{
        if(ofi != null)
          ofi.close();
      } catch(Exception d) {
        // do nothing.
      }
      removeFile(destFile);
      return false;
    }
  }

  /**
   * Shows a modal message dialog over MainFrame's pane.
   */
  public void showMessage(String message) {
    JOptionPane.showMessageDialog(MainFrame.getRPane(), message);
  }
}

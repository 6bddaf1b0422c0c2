package jalronor;

import jalronor.gui.DebugInfo;
import jalronor.gui.FileUtil;
import jalronor.gui.Resource;
import jalronor.gui.SilentInstall;
import jalronor.oshandler.IOsHandler;
import jalronor.oshandler.OsFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 *wrapper for handling command line and main logic
 */
public class MainLogic {

    /**
     * turns off or on debug in this class
     */
    private boolean debugOn = false;

    /**
     * list of messages that should be shown by GUI
     */
    public static final String MAIN_LOGIC_MESSAGES = "main_logic_messages";
    /**
     *specifies the size of parameters in initialization
     */
    public static final int PARAM_SIZE = 100;

    /**
     * code for showing  relevant package was not installed
     */
    public static final int NOT_INSTALLED = 0;
    /**
     * code for showing  relevant package was installed
     */
    public static final int INSTALLED = 1;
    /**
     * code for showing  relevant package was installed, but some needed files are missing
     */
    public static final int INSTALLED_BUT = -1;

    char NL = '\n';
    IOsHandler osHandler = OsFactory.getOsHandler();
    FileUtil fu = new FileUtil();
    
    private boolean is_applet;
    private URI source;
    private Hashtable params;
    private Resource resource;
    ErrorHandler err;
    boolean silent;
    boolean silentExtUser;
    boolean scMenu = false;
    boolean scDesktop = true;

    private Vector messages = new Vector();





    /**
     *
     * @param args command line arguments forwarded to logic
     * @param source src of jar/paremterfile
     * @param par_file parameter file loaded as resource
     * @param is_applet indicate the run mode
     */
    public MainLogic(URI source, String par_file, boolean is_applet, String[] args){
        this.source = source;
        this.is_applet = is_applet;

        err = new ErrorHandler(debugOn);
        params = new Hashtable(PARAM_SIZE);

        params.put(MAIN_LOGIC_MESSAGES, messages);

        silent = isSetArg(args, JalroNor.ARG_SILENT_MODE);
        silentExtUser = isSetArg(args, JalroNor.ARG_SILENT_MODE_EXT_USER);

        setDinParams(params);
        resource = (Resource)params.get("parameter.option.resources");
        loadParams(par_file);
        appInit(silent);
    }



    /**
     * executes action on demand
     **/
    public void exec(){
        
        if(silent){
            doSilent(scMenu, scDesktop, silentExtUser);
            doClose();
        }else{
            doGui();
        }
    }

    /* check existence of param */
    private boolean isSetArg(String []args, String flag){

        if ( (args == null) || (args.length == 0) ) {
            return false;
        }

        // loops over all args
        for (int i = 0; i < args.length; i++) {
            String arg = args[i]; // retrieves current arg

                 if ( arg.equals(flag) ) {
                     return true;
                 }
        }
        return false;
    }

    /* single execution */
    private void doSilent(boolean scMenu, boolean scDesktop, boolean silentExtUser){
        SilentInstall si = new SilentInstall(params, scMenu, scDesktop);
        si.exec(silentExtUser);
        si.close();
    }


    /* calls run of GUI */
    private void doGui(){
        JalroNorGUI guiIns = new JalroNorGUI(source, is_applet, params);
        guiIns.exec();
    }

    /**
     * close main app
     */
    public void doClose(){
        System.exit(0);
    }

    /**
     * sets current machine specified parameters
     * @param params
     */
    private void setDinParams(Hashtable params){
        params.put("DUMMY", true);  //avoid null values

        params.put("OS_NAME" , System.getProperty("os.name").toUpperCase());
        params.put("OS_ARCH", System.getProperty("os.arch"));
        params.put("OS_VERSION", System.getProperty("os.version"));
        params.put("JAVA_HOME", System.getProperty("java.home"));
        params.put("JAVA_VERSION", System.getProperty("java.version"));
        params.put("USER_NAME", System.getProperty("user.name"));
        params.put("USER_HOME", osHandler.getUserHomeDir());
        params.put("WINDOWS_TMP", osHandler.getEnvironmentVariable("TMP"));

        params.put("parameter.dir.jalronor", JalroNor.JARINSTALLERDIR);
        params.put("parameter.option.resources", new Resource(source, (String)params.get("parameter.dir.jalronor")));
        params.put("parameter.option.sourcefile", source);
        params.put("parameter.option.isapplet",is_applet);
        params.put("and", "&");
        params.put("OS_PREFIX", osHandler.getOsPrefix());
        if( osHandler.canCreateDesktopIcon() ){
            params.put("CANCREATEDESKTOPSHORTCUT", true);
        }
        if( osHandler.canCreateMenuItem() ){
            params.put("CANCREATEMENUSHORTCUT", true);
        }
    }

    /**
     * loads resource file and parameters into the Hashtable
     * extends params with new parameters
     * @param par_file
     */
    private void loadParams(String par_file){
        URL fileURL = resource.getResource(par_file);

        XMLParser parser = new XMLParser(err);
        Hashtable readParams = (Hashtable) parser.parse(fileURL.toString());

        if(readParams != null){
            params.putAll(readParams);
        }
    }


    /**
     * set data store for passing informations to other methods and classes
     * example: parameters, property files, and other options.
     */
    public void appInit(boolean silent)
    {
        initDataStore();

        setRootApplicationDir();
        setUserPropertyFile();

        getPathFile(silent);

        getUserProperties();
        getEnvVariables();
        if ( isInstalled() != NOT_INSTALLED )
        {   
            params.put("ISINSTALLED", true);
            params.putAll(collectData());
            params.put("ROOTSAME", "true");
        }
    }


    private void initDataStore()
    {
        params.put("parameter.option.install.filelist", new Vector());
        params.put("parameter.option.install.dirlist", new Vector());
    }

  /**
   * stores os application dir under the configured key
   */
  private void setRootApplicationDir(){

      String dirname = osHandler.getApplicationDir();
      String key = (String)params.get("parameter.dir.rootapplication");
      params.put(key, dirname);
  }

  /**
   * resolves tokens in the user property file name
   */
  private void setUserPropertyFile(){

      String key = "parameter.file.user.property";
      try{
          params.put(key, fu.replaceTokens((String)params.get(key), params));
      } catch(Exception e){
          params.put(key, "");
      }
  }

  /**
   * sets original install path from system or user path file,
   * or empty string if not existing
   */
  private void getPathFile(boolean silent){

      String userPropertyDir = new File(((String)params.get("parameter.file.user.property"))).getParent();

      String mainprogram = (String)params.get("MAINPROGRAM");
      boolean notMain = (mainprogram == null || mainprogram.length() == 0);
      if(!notMain && !silent){
          createUserDir(userPropertyDir);
      }

      Object[] resa = isSystemInitDirUsable();
      boolean usable         = (Boolean)resa[0];
      boolean pathFileExist  = ((String)resa[1]).length() > 0;

      if (pathFileExist){
        setPathParams(silent, osHandler.getInitDir());
        return;
      }

      //next looking for property file in user dir
      if(getOnlyPathFile(userPropertyDir).length() > 0){
        setPathParams(silent, userPropertyDir);
        return;
      }


      if (usable){
        setPathParams(silent, osHandler.getInitDir());
        return;
      }

      //not exists in system os dir
      //or in user os dir, neither can be used
      File dir = new File(userPropertyDir);
      if ( !dir.exists() ){
          dir.mkdirs();
      }

      setPathParams(silent, userPropertyDir);
  }



  /**
   * gets installation location from user properties
   */
  private void getUserProperties(){
      String file  = (String)params.get("parameter.file.user.property");
      String datadir = "";

      try{
          File rfile = new File(file);
          if(rfile.exists()){
              // loads single or multilanguage location
              // user property file
              datadir = getExistingMultilangDir(rfile, "prop.usr.root");
          }
          params.put("DESTINATIONDATADIR", datadir);
      }
      catch(Exception e){
          params.put("DESTINATIONDATADIR", "");
      }

  }

  private void getEnvVariables(){

      Vector env = (Vector) params.get("userenvvariables");
      if( env == null) return;
      String var = null;
      for(int i = 0; i < env.size(); i++){
          Hashtable variable = (Hashtable)env.elementAt(i);
          String key = (String)variable.get("key");
          var = osHandler.getEnvironmentVariable(key);
          if(var == null){
              var = "";
          }
          params.put(key, var);
      }
  }

   private int isInstalled(){
      Hashtable inspage = (Hashtable)params.get("installedpage");
      String installPath;
      try{
          String pv = (String)inspage.get("installpath");
          if(pv == null || pv.length() == 0){
              return NOT_INSTALLED;
          } else{
            installPath = fu.replaceTokens(pv, params);
          }
      }catch (Exception e){
          return NOT_INSTALLED;
      }

      if(installPath == null || installPath.length() == 0){
          return NOT_INSTALLED;
      }

      Vector neededFiles = (Vector)inspage.get("neededfiles");
      String fname;
      for(int i = 0; i < neededFiles.size(); i++){
          try{
              fname = fu.replaceTokens((String)neededFiles.elementAt(i), params);
          }catch (Exception e){
              return INSTALLED_BUT;
          }

          if ( !fu.isExist(installPath, fname)){
              return INSTALLED_BUT;
          }
      }
      return INSTALLED;
  }

    /**
     * collect data
     * @return install path stored under the destination key
     */
      private Hashtable collectData(){
          Hashtable out = new Hashtable();
          try{
              Hashtable inspage = (Hashtable)params.get("installedpage");
              String installPath = fu.replaceTokens((String)inspage.get("installpath"), params);
              out.put(inspage.get("destkey"), installPath);
              return out;
          }catch (Exception e){
              return out;
          }
      }

  /**
   * create user dir
   * @param path
   */
  private void createUserDir(String path){

      try{
      File dir = new File(path);
      if ( !dir.exists() ){
          dir.mkdirs();
      }
      }catch (Exception e) {}
  }

  private void setPathParams(boolean silent, String rootdir){
      params.put("PATHFILEDIR", rootdir);
      getOriginalPathFile(silent, rootdir);
  }

  /*
   * returns {usable, path}: usable is true if the system dir path file holds a path
   * or the system dir is writable
   */
  private Object[] isSystemInitDirUsable(){
      Object[] result = {false, ""};

      try{
          String rootdir = osHandler.getInitDir();
          String rootfile = (String)params.get("PATHFILENAME");
          String pv = "";

          File rfile = new File(rootdir + File.separator + rootfile);
          if( rfile.exists()  ){
              pv = getOnlyPathFile(rootdir);
              if(pv.length() != 0){
                  result[0] = true;
                  result[1] = pv;
                  return result;
              }
              result[0] = rfile.canWrite();
              return result;
          }

          //to check writable properly to avoid any bug case
          try{
              if( rfile.createNewFile() ){
                System.out.println("File access ok = " + rfile.getAbsolutePath());
                rfile.delete();
                result[0] = true;
                result[1] = "";
                return result;
              }
              else{
                  result[0] = false;
                  return result;
              }
          }
          catch (IOException e) {
                  rfile.delete();
                  result[0] = false;
                  return result;
          }
      }catch (Exception e) {
            result[0] = false;
            return result;
      }
  }

  private void getOriginalPathFile(boolean silent, String rootdir){
      String pathvar = (String)params.get("install.path.var");
      try{
          String pv = getOnlyPathFile(rootdir);
          if(silent){
            params.put(pathvar, pv);
          }else{
            params.put(pathvar, chkFile(pv));
          }
      }
      catch(Exception e){
          params.put(pathvar, "");
      }
  }

  private String getOnlyPathFile(String rootdir){
      String pv = "";
      try{
          String rootfile = (String) params.get("PATHFILENAME");
          File rfile = new File(rootdir + File.separator + rootfile);
          if(rfile.exists()){
              pv = getExistingMultilangDir(rfile, (String)params.get("install.path.varname"));
          }
      }
      catch(Exception e){
          return pv;
      }
      return pv;
  }

  private String getExistingMultilangDir(File rfile, String key){
      String pv  = "";
      try{
          Properties pr1 = new Properties();
          FileInputStream fiStream = null;
          // first it tries to load the file as the a
          // file written by text editor on the current OS.(with native2ascii non used)

          try{
          fiStream = new FileInputStream(rfile.getPath());
          pr1.load(fiStream);
          }catch(Exception e){}
          finally{try{fiStream.close();}catch(IOException e){}}

          // tries again to load with UTF-8 character encoding a maybe non ASCII byte codes.
          Properties pr2 = new Properties();
          loadPropertyFile(rfile, pr2, CHAR_SET_UTF_8);

          // tries again to load with ISO-8859-2 character encoding
          Properties pr3 = new Properties();
          loadPropertyFile(rfile, pr3, CHAR_SET_ISO_8859_2);

          // tries again to load with ISO-8859-1 character encoding the Java specific character enc.
          Properties pr4 = new Properties();
          loadPropertyFile(rfile, pr4, CHAR_SET_ISO_8859_1);
          // gets the value the first file contains a valid directory.

          pv = getValidFilePath(pr3, pr1, pr2, pr4, key);

          return pv;
      }
      catch(Exception e){
          return pv;
      }
  }

  private String getValidFilePath(Properties pr1, Properties pr2, Properties pr3, Properties pr4, String key){


      String pv1  = (String) pr1.get(key);
      if(existsDir(pv1)){
          return pv1;
      }

      String pv2  = (String) pr2.get(key);
      if(existsDir(pv2)){
          return pv2;
      }
      String pv3  = (String) pr3.get(key);
      if(existsDir(pv3)){
          return pv3;
      }
      String pv4 = (String) pr4.get(key);
      if( existsDir(pv4) ){
          return pv4;
      }
      return getValidObject(pv1).toString();
  }

  private boolean existsDir(String fileName){
      if (fileName == null || fileName.length() == 0){
          return false;
      }

      File file = new File(fileName);
      return (file.exists()) && (file.isDirectory());
  }


  private String chkFile(String filename){
      try{
          File pvfile = new File(filename);
          if( pvfile.exists() ){
              return (filename);
          }else{
              return "";
          }
      } catch (Exception e)
      {
          if(debugOn){
            DebugInfo.showMessage("chk path = " + filename);
          }
          return "";
      }
  }

  /************* Property reader NL independent with multi-charset *************/

  /**
   * defines character set UTF-8
  */
  private static final String CHAR_SET_UTF_8 = "UTF-8";

  /**
  * defines character set ISO-8859-2
  */
  private static final String CHAR_SET_ISO_8859_2 = "ISO-8859-2";

  /**
  * defines character set ISO-8859-1
  */
  private static final String CHAR_SET_ISO_8859_1 = "ISO-8859-1";


  /**
   * defines char sequence separator between a properties key and value
   */
  private static final String PROP_SEP = "=";

  /**
   * defines char sequence starting a comment line
   */
  private static final String COMMENT = "#";

   /**
    * loads a property file specified by the first function parameter into a Property
    * object specified by the second parameter.
    * This property loader is independent from the character set of the Property file (UTF-8, ...)
    * and the locale specific character set (NL (New Line) character ... )
    * @param inputFile the property file to load.
    * @return if succeeded or not.
    */
     private boolean loadPropertyFile(File inputFile, Properties pl, String charset)
      {

          // defines text file reader
          BufferedReader br = null;
          boolean ret = true;
          try {
              String utf8_bom  = new String(new byte[] { (byte) 0xef, (byte) 0xbb, (byte) 0xbf }, charset);
              String utf16_bom = String.valueOf('\ufeff');
              String utf16le_bom = String.valueOf('\ufffe');
              String utf32_bom = String.valueOf(new char[] { '\u0000', '\ufeff' } );
              String utf32le_bom = String.valueOf(new char[] { '\ufffe', '\u0000' } );


              boolean first_line = true;
              br = new BufferedReader(new InputStreamReader(
                        new FileInputStream(inputFile.getPath()), charset));

              //while we did not reach the end of the file
              while (true) {
                  String line = br.readLine();
                  if (line == null){
                      break;
                  }

                  //handling BOM
                  if(first_line){
                    if (line.startsWith(utf16_bom)) {
                        line = line.substring(utf16_bom.length());
                    }else if (line.startsWith(utf16le_bom)) {
                        line = line.substring(utf16le_bom.length());
                    }else if (line.startsWith(utf32_bom)) {
                        line = line.substring(utf32_bom.length());
                    }else if (line.startsWith(utf32le_bom)) {
                        line = line.substring(utf32le_bom.length());
                    }else if (line.startsWith(utf8_bom)){
                        line = line.substring(utf8_bom.length());
                    }
                    first_line = false;
                  }

                  //read line and trimm it
                  line = line.trim();


                  //remove empty or comment lines
                  if(line.length() > 0 && !line.startsWith(COMMENT)){
                    String[] prop = line.split(PROP_SEP,2);

                    String[] property = {"",""};
                    //copy the array in order to we dot not need to check the length of before splatting
                    System.arraycopy(prop, 0, property, 0, prop.length);
                    //property[0] (the left side before "=")
                    property[0] = getValidObject(property[0]).toString().trim();
                    //property[1] (the right side after "=")
                    property[1] = getValidObject(property[1]).toString().trim();
                    //sets the property into out property list
                    pl.put(property[0], property[1]);
                  }
              }

          }
          catch(Exception exc){
              ret = false;
          }
          finally {
              try { if (br != null) br.close(); } catch(IOException ioe) {} //silently
          }
          return ret;
      }

    /**
     * returns with the actual object or the empty string "" if the actual variable is null
     * (This way we do not have to check of Nullpointer in the following code lines.)
     *
     * @param o Object the default object to be replaced by empty string.
     * @return Object object or an empty string.
     */
    private Object getValidObject(Object o){
      return (o == null ? "" : o);
    }

}

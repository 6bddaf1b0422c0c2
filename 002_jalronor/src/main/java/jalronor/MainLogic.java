/*
 * Builds one shared parameter table for an installer and hands it to either a silent install or a
 * GUI run. The constructor fills the table in a fixed order: runtime and OS values come first,
 * then entries parsed from an XML parameter file that can overwrite them, then paths read from
 * property files on disk, environment variables and whether an earlier install is found. exec then
 * runs SilentInstall and exits the JVM, or opens JalroNorGUI. Both get the same table, so they see
 * every key set here. Property files are read under several charsets, and a value that names an
 * existing directory is preferred.
 */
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

public class MainLogic{
		
	/**
	 * Nothing in this class assigns this after its initializer. It is passed to ErrorHandler and
	 * gates the debug message in chkFile.
	 */
	private boolean debugOn=false;
	
	// constants
	public static final String MAIN_LOGIC_MESSAGES="main_logic_messages";
	/**
	 * Only the initial capacity of params; the Hashtable grows past it as keys are added.
	 */
	public static final int PARAM_SIZE= 100;
	/**
	 * Results of isInstalled. INSTALLED_BUT means an install path is configured but a needed file
	 * is missing or its name could not be resolved. appInit treats it the same as INSTALLED.
	 */
	public static final int NOT_INSTALLED = 0;
	public static final int INSTALLED = 1;
	public static final int INSTALLED_BUT = -1;
	// OS neutrall new line character
	char NL='\n';	
	IOsHandler osHandler = OsFactory.getOsHandler();
	FileUtil fu = new FileUtil();
	
	// common data store
	private boolean is_applet;
	private URI source;
	/**
	 * Shared store for the whole run. Keys are fixed strings or names read from other entries, and
	 * values include Strings, Booleans, Vectors, Hashtables and the Resource.
	 */
	private Hashtable params;
	private Resource resource;
	ErrorHandler err;
	/**
	 * Only silent comes from the command line. scMenu and scDesktop keep these initial values here
	 * and are passed unchanged to SilentInstall.
	 */
	boolean silent, scMenu=false, scDesktop=true;
	
	/**
	 * The same Vector instance is put into params under MAIN_LOGIC_MESSAGES, so anything that
	 * holds the table can reach it.
	 */
	private Vector messages = new Vector();
	
	private static final String CHAR_SET_UTF_8 = "UTF-8";
	private static final String CHAR_SET_ISO_8859_2 = "ISO-8859-2";
	private static final String CHAR_SET_ISO_8859_1 = "ISO-8859-1";
	private static final String PROP_SEP = "=";
	private static final String COMMENT = "#";
	
	/**
	 * The order of steps matters. setDinParams creates the Resource that loadParams needs to
	 * locate par_file, and appInit depends on keys such as PATHFILENAME and install.path.var that
	 * arrive from the XML.
	 */
	public MainLogic(URI source, String par_file, boolean is_applet, String[] args){

		this.source=source;
		this.is_applet = is_applet;
		err = new ErrorHandler(debugOn);		
		params = new Hashtable(PARAM_SIZE);
		params.put(MAIN_LOGIC_MESSAGES, messages);
		silent=isSetArg(args,JalroNor.ARG_SILENT_MODE);
		setDinParams(params);
		resource = (Resource)params.get("parameter.option.resources");
		loadParams(par_file);		
		appInit(this.silent);
	}
	
	public void exec(){	
		// doClose calls System.exit(0), so in silent mode nothing after exec runs.
		if(silent){
			doSilent(scMenu,scDesktop);
			doClose();
		}else{
			doGui();
		}
	}


	/**
	 * Exact, case-sensitive match against each argument; a null or empty array yields false.
	 */
	private boolean isSetArg(String[] args, String flag){
		if(args==null || args.length==0 ){ return false; }
		for(int i=0;i<args.length;i++){
			String arg=args[i];
			if(arg.equals(flag)){
				return true;
			}
		}
		return false;
	}
	private void doSilent(boolean scMenu, boolean scDesktop){
		SilentInstall si = new SilentInstall(params, scMenu, scDesktop);
		si.exec();
		si.close();
	}	
	private void doGui(){
		JalroNorGUI guiIns = 
		       new JalroNorGUI (source, is_applet, params);
		guiIns.exec();
	}
	public void doClose(){
		System.exit(0);
	}

	/**
	 * CANCREATEDESKTOPSHORTCUT and CANCREATEMENUSHORTCUT are only put when the OS handler allows
	 * them, so a missing key means the feature is unavailable.
	 */
	private void setDinParams(Hashtable params){
		params.put("DUMMY",new Boolean(true));
		params.put("OS_NAME",System.getProperty("os.name").toUpperCase());
		params.put("OS_ARCH",System.getProperty("os.arch"));
		params.put("OS_VERSION",System.getProperty("os.version"));
		params.put("JAVA_HOME",System.getProperty("java.home"));
		params.put("JAVA_VERSION",System.getProperty("java.version"));
		params.put("USER_NAME",System.getProperty("user.name"));
		params.put("USER_HOME",osHandler.getUserHomeDir());
		params.put("WINDOWS_TMP",osHandler.getEnvironmentVariable("TMP"));
		// Must be stored before the next put, because the Resource is built from this entry.
		params.put("parameter.dir.jalronor",JalroNor.JARINSTALLERDIR);
		params.put("parameter.option.resources",
		        new Resource(source,
		         (String)params.get("parameter.dir.jalronor")));
		params.put("parameter.option.sourcefile",source);
		params.put("parameter.option.isapplet",is_applet);	
		params.put("and","&");	
		params.put("OS_PREFIX",osHandler.getOsPrefix());	
		if(osHandler.canCreateDesktopIcon()){
			params.put("CANCREATEDESKTOPSHORTCUT",new Boolean(true));	
		}
		if(osHandler.canCreateMenuItem()){
			params.put("CANCREATEMENUSHORTCUT",new Boolean(true));	
		}
	}
	/**
	 * Parsed entries are copied in with putAll, so an XML key that matches one from setDinParams
	 * replaces it. A null parse result leaves the table unchanged.
	 */
	private void loadParams(String par_file){
			URL fileURL = resource.getResource(par_file);
			XMLParser parser = new XMLParser(err);
			Hashtable readParams =
			    (Hashtable)parser.parse(fileURL.toString());
			if(readParams!=null){
				params.putAll(readParams);
			}
	}
	
	/**
	 * Each step reads keys set by the one before it. The user property file name must be resolved
	 * before getPathFile takes its parent directory and getUserProperties reads it.
	 */
	public void appInit(boolean silent){
		// Adattarolo letrehozasa
		initDataStore();
		// root application dir beallitasa
		setRootApplicationDir();
		setUserPropertyFile();
		// infofiles.path alapjan a fajl, vagy targetdirectory eltarolasa
	   getPathFile(silent);
		// userdir
		getUserProperties();
		// env
		getEnvVariables();
		// installed
		if(isInstalled()!=NOT_INSTALLED){
			// collectData adds the resolved install path under the key named by
			// installedpage.destkey, or adds nothing if resolving fails.
			params.put("ISINSTALLED",new Boolean(true));	
			params.putAll(collectData());
			params.put("ROOTSAME","true");
		}
	}
	
	
	private void initDataStore(){
		// Fresh empty lists replace any lists of the same name that came from the XML.
		params.put("parameter.option.install.filelist",new Vector());
		params.put("parameter.option.install.dirlist",new Vector());
	}
	
	private void setRootApplicationDir(){
		// The entry parameter.dir.rootapplication holds the name of the key to set, not a path.
		// The application dir is stored under that name.
		String dirname = osHandler.getApplicationDir();
		String key = (String)params.get("parameter.dir.rootapplication");
		params.put(key,dirname);
	}
	
	private void setUserPropertyFile(){
		String key = "parameter.file.user.property";
		try{
		 // Cserelni: ${USER_HOME}${/}Documents and Settings.....
		 params.put(key,fu.replaceTokens((String)params.get(key),params));
		}catch(Exception e){
			// A failed token replacement leaves an empty name. In getPathFile, new
			// File("").getParent() is then null, so every user-dir path there is built from null.
			params.put(key,"");
		}	
	}
	
	/**
	 * Chooses PATHFILEDIR in this order: the system init dir if its path file yields a value,
	 * otherwise the user property dir if its path file does. Failing both, it uses the init dir
	 * when that is writable, or else the user property dir, created if needed. The user dir is
	 * created up front only for GUI runs with MAINPROGRAM set.
	 */
	private void getPathFile( boolean silent ){
			String userPropertyDir =
			            (new File((String)params.get("parameter.file.user.property"))
			                 .getParent());
			String mainprogram = (String)params.get("MAINPROGRAM");
			
			// ---------------------------------------
			// folyamat el - keszulnek a user file-ok
			// ---------------------------------------
			// main program is null, vagy ures sztring
			boolean notMain = (mainprogram==null || mainprogram.length()==0);
			if(!notMain && !silent){
			   createUserDir(userPropertyDir);
			}
	      // resa[1] is non-empty only when the path file in the init dir exists and yields a
	      // value.
	      Object[] resa=isSystemInitDirUsable();
	      // 0 szar ha a root nem irhato
	      boolean usable = ((Boolean)resa[0]).booleanValue();
	      // 1 -ben vissza jon a root ha az van
	      boolean pathFileExist = ((String)resa[1]).length()>0;
			// ha sikerult egyet legalabb talalni infoset
			if(pathFileExist){
				setPathParams(silent,osHandler.getInitDir());
			}else{
			// nem sikerult egyet sem talalni infosetet
					if(getOnlyPathFile(userPropertyDir).length()>0){

						setPathParams(silent,userPropertyDir);
					}else
					if(usable){
						// root vissza jott
						setPathParams(silent,osHandler.getInitDir());
					}else{
						// ! root nem irhato !
						File dir = new File(userPropertyDir);
						// The result of mkdirs is not checked; setPathParams runs either way.
						if(!dir.exists()){
							dir.mkdirs();
						}
							setPathParams(silent,userPropertyDir);
					}
			}
	}
	
	/**
	 * DESTINATIONDATADIR becomes the prop.usr.root value from the user property file, or "" when
	 * the file or key is missing.
	 */
	private void getUserProperties(){
		String file =
		   (String)params.get("parameter.file.user.property");
		String datadir="";
		try{
		// exist
		 File rfile = new File(file);
		 if(rfile.exists()){
			datadir =
			    getExistingMultilangDir(rfile,"prop.usr.root");
		 }
		 params.put("DESTINATIONDATADIR",datadir);
		}catch(Exception e){
			params.put("DESTINATIONDATADIR","");	
		}		
	}
	
	/**
	 * userenvvariables is expected to be a Vector of Hashtables, each with a "key" entry naming
	 * the variable. An unset variable is stored as "" rather than left absent.
	 */
	private void getEnvVariables(){	
		Vector env =
		  (Vector)params.get("userenvvariables");	
		if(env==null){ return; }
		String var = null;
		for(int i=0;i<env.size();i++){
			Hashtable variable = (Hashtable)env.elementAt(i);
			String key = (String)variable.get("key");
			var = osHandler.getEnvironmentVariable(key);
			if(var==null){ var=""; }

			params.put(key,var);
		}
	}
	
	/**
	 * Example: installpath "${USER_HOME}/app" resolves to a non-empty path. If any name in
	 * neededfiles is not found under it by fu.isExist, the result is INSTALLED_BUT; if all are
	 * found, INSTALLED. A missing installedpage throws inside the try, which gives NOT_INSTALLED.
	 */
	private int isInstalled(){
		Hashtable inspage =
		        (Hashtable)params.get("installedpage");
		String installPath;
		try{
		 String pv =
		   (String)inspage.get("installpath");
		 if(pv==null || pv.length()==0){ return NOT_INSTALLED; }
		 installPath = fu.replaceTokens(pv,params);
		}catch(Exception e){
			return NOT_INSTALLED;
		}
		if(installPath==null || installPath.length()==0){ return NOT_INSTALLED; }
		// neededfiles vector
		Vector neededFiles = (Vector)inspage.get("neededfiles");
		String fname;
		for(int i=0;i<neededFiles.size();i++){
			try{
			 fname =
			    fu.replaceTokens((String)neededFiles.elementAt(i),params);
			}catch(Exception e){
				return INSTALLED_BUT;
			}
			if(!fu.isExist(installPath,fname)){
				return INSTALLED_BUT;
			}
		}
		return INSTALLED;
	}
	
	private Hashtable collectData(){
		// Any exception leaves the table empty, so appInit's putAll adds nothing.
		Hashtable out = new Hashtable();
		try{
			Hashtable inspage =
			  (Hashtable)params.get("installedpage");
			String installPath =
			  fu.replaceTokens((String)inspage.get("installpath"),params);
			out.put(inspage.get("destkey"),installPath);
		}catch(Exception e){
		}
		return out;
	}
	
	private void createUserDir(String path){
		try{
			File dir = new File(path);
			if(!dir.exists()){
				dir.mkdirs();
			}
		}catch(Exception e){
			// nem sikerult
		}	
	}
	
	private void setPathParams(boolean silent,String rootdir){
		// PATHFILEDIR is set before getOriginalPathFile reads the path file from the same
		// directory.
		params.put("PATHFILEDIR",rootdir);
		// eredeti path kiolvasasa es eltarolasa
		getOriginalPathFile(silent,rootdir);		
	}
	
	// isSystemInitDirUsable
	// 0
	// - Boolean.TRUE ha usable
	// - Boolean.FALSE ha nem usable
	// 1
	// - a talalt path ha az infopage letezik
	// - "" ha nem
	private Object[] isSystemInitDirUsable(){
		// Defaults mean not usable and no path found; each branch overwrites only what it knows.
		Object[] result = new Object[2];
		result[0]=new Boolean(false);
		result[1]="";
      // ---------------------------------
      // system init dir - a root csak ha
      // irhato
      // ---------------------------------
	   try{
	   	String rootdir = osHandler.getInitDir();
			String rootfile = (String)params.get("PATHFILENAME");
			String pv = "";
			File rfile = new File(rootdir+File.separator+rootfile);
			if(rfile.exists()){ 
				 pv = getOnlyPathFile(rootdir);
				 if(pv.length()!=0){ 
				 	result[0]=new Boolean(true);
				 	result[1]=pv;
					return result;
				 }else{
				 	// The path file exists but gives no value, so usability depends only on
				 	// whether the file can be written.
				 	result[0]=new Boolean(rfile.canWrite());
				 	return result;
				 }
			}else{ // file not exist
				try{
					// When the path file is absent, write access is probed by creating it and
					// deleting it again.
					if(rfile.createNewFile()){
						System.out.println("File access ok = "+rfile.getAbsolutePath());
					}else{
						result[0]=new Boolean(false);
					   return result;
					}
					// Deleting the probe file keeps later isSystemInitDirUsable and
					// getOnlyPathFile calls treating the path file as absent.
					rfile.delete();
				}catch(IOException ioe){
					rfile.delete();
					result[0]=new Boolean(false);
				   return result;
				}		  
					result[0]=new Boolean(true);
					result[1]="";
					return result;		
			}
		}catch(Exception e){
			result[0]=new Boolean(false);
			return result;
		}
	}
	
	/**
	 * A silent run stores the raw value. The GUI run stores it only when that path exists,
	 * otherwise "".
	 */
	private void getOriginalPathFile(boolean silent,String rootdir){
		String pathvar = (String)params.get("install.path.var");
		try{
		 String pv = getOnlyPathFile(rootdir);
		 if(silent){
		 	params.put(pathvar,pv);
		 }else{
		 	params.put(pathvar,chkFile(pv));
		 }
		}catch(Exception e){
			params.put(pathvar,"");
		}
	}
	
	/**
	 * Returns "" when the path file is absent, the key has no value, or any step throws.
	 */
	private String getOnlyPathFile(String rootdir){
		String pv = "";
		try{
		 String rootfile = (String)params.get("PATHFILENAME");
		 File rfile = new File(rootdir+File.separator+rootfile);
		 if(rfile.exists()){ 
		 	  pv = getExistingMultilangDir(
		 	              rfile,
		 	               (String)params.get("install.path.varname"));
		 }
		 return pv;
		}catch(Exception e){
			return pv;
		}		
	}
	
	/**
	 * Reads the same file four ways: Properties.load, which decodes as ISO-8859-1 and handles
	 * escapes, and the line-based reader under three charsets. The first read's failures are
	 * swallowed separately so the others still run.
	 */
	private String getExistingMultilangDir(File rfile,String key){
		String pv = "";
		try{
			// default
			Properties pr1 = new Properties();
			try{
			 pr1.load(new FileInputStream(rfile.getPath()));
			}catch(Exception e){}
			// unicod
			Properties pr2 = new Properties();
			loadPropertyFile(rfile, pr2, CHAR_SET_UTF_8);
			// HUN
			Properties pr3 = new Properties();
			loadPropertyFile(rfile, pr3, CHAR_SET_ISO_8859_2);
			// WES
			Properties pr4 = new Properties();
			loadPropertyFile(rfile, pr4, CHAR_SET_ISO_8859_1);
						
			// hogy milyen valtozot adjunk vissza
			// ha mindegyik jo, akkor nem mindegy
			pv = getValidFilePath(pr3,pr1,pr2,pr4,key);
		}catch(Exception e){}
		return pv;
	}
	
	// first value naming an existing directory, otherwise the first one
	private String getValidFilePath(Properties pr1, Properties pr2, Properties pr3, Properties pr4,  String key){
		// As called from getExistingMultilangDir, the tables arrive in the order ISO-8859-2,
		// Properties.load, UTF-8, ISO-8859-1. The fallback is the ISO-8859-2 value, or "" when
		// that key is absent there.
		String pv1 = (String)pr1.get(key);
		if(existsDir(pv1)){ return pv1; }
		String pv2 = (String)pr2.get(key);
		if(existsDir(pv2)){ return pv2; }
		String pv3 = (String)pr3.get(key);
		if(existsDir(pv3)){ return pv3; }
		String pv4 = (String)pr4.get(key);
		if(existsDir(pv4)){ return pv4; }
		return getValidObject(pv1).toString();		
	}
	
	private boolean existsDir(String fileName) {
		// A regular file, a missing path, null or "" all give false.
		if(fileName==null || fileName.length()==0){ return false; }
		File file = new File(fileName);
		if (file.exists() && file.isDirectory()) {
			   return true;
		}
		return false;
	}
		
	/**
	 * Returns the name unchanged when anything exists at that path, whether file or directory, and
	 * "" otherwise or on error.
	 */
	private String chkFile(String filename) {
		String actdir = "";
		try{
			File pvfile = new File(filename);
			if(pvfile.exists()){
				actdir=filename;
			}
		}catch(Exception exp){
			  if(debugOn){
		  		DebugInfo.showMessage("chk path = "+filename);
		  	}
			  actdir = "";
		}
		return actdir;
	}
	/**
	 * Reads key=value lines in the given charset into the properties,
	 * skipping comments and a leading byte order mark.
	 */
	private boolean loadPropertyFile(File inputFile, Properties pl, String charset){
		// Each marker is built as a string so it can be matched against the decoded first line. At
		// most one marker is removed, and only from the first line.
		final String utf8_bom = new String(new byte [] {(byte) 0xef, (byte) 0xbb, (byte) 0xbf}, java.nio.charset.Charset.forName(charset));
		final String utf16be_bom = String.valueOf((char) 0xfeff);
		final String utf16le_bom = String.valueOf((char) 0xfffe);
		final String utf32be_bom = String.valueOf(new char [] {0x0000, 0xfeff});
		final String utf32le_bom = String.valueOf(new char [] {0xfffe, 0x0000});
		BufferedReader br = null;
		try {
			boolean first_line = true;
			br = new BufferedReader(new InputStreamReader(new FileInputStream(inputFile.getPath()), charset));

			String line;
			while ((line = br.readLine()) != null) {	
				if (first_line) {
					if (line.startsWith(utf16be_bom)) {
						line = line.substring(utf16be_bom.length());
					} 
					else
					if (line.startsWith(utf16le_bom)) {
						line = line.substring(utf16le_bom.length());
					} 
					else
					if (line.startsWith(utf32be_bom)) {
						line = line.substring(utf32be_bom.length());
					} 
					else	
					if (line.startsWith(utf32le_bom)) {
						line = line.substring(utf32le_bom.length());
					} 
					else	
					if (line.startsWith(utf8_bom)) {
						line = line.substring(utf8_bom.length());
					}
					first_line = false;
				}
							
				line = line.trim();
				// Blank lines and lines starting with # after trimming are skipped. There is no
				// escape handling, no ':' separator and no line continuation as in
				// Properties.load.
				if (line.length() > 0 && !line.startsWith(COMMENT)) {
					// The limit of 2 splits only at the first "=", so "a=b=c" gives key a and
					// value "b=c". A line without "=" gives that key with an empty value.
					String[] prop = line.split(PROP_SEP, 2);
					String[] property={"",""};
					System.arraycopy(prop,0,property,0,prop.length);
					property[0]=getValidObject(property[0]).toString().trim();
					property[1]=getValidObject(property[1]).toString().trim();
					pl.put(property[0], property[1]);	
				}
			}
			try {
				br.close();
			} catch (IOException e) {				
			}
			return true;
		} catch (Exception e) {
			try {
				if (br != null) br.close();
			} catch (IOException e2) {				
			}
			// Entries read before the failure stay in pl. The callers shown ignore this return
			// value.
			return false;
		}				
	}
	
	/**
	 * Maps null to "", so the toString calls above do not receive null.
	 */
	private Object getValidObject(Object o){
		return o==null ? "" : o;
	}
}

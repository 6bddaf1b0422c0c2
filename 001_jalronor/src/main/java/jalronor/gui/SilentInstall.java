/*
 * Runs an installation with no user interface, driven by the shared params table, and writes each
 * step to a timestamped log file. exec first checks or derives the install directory. It then
 * unpacks the source with JarUtil and applies file and directory settings with FileUtil. For an
 * extended user it also prepares the user and KR directories, shortcut flags and user-level
 * settings. The class is its own IReport, so setResult sets the flag each step returns; call close
 * after exec so the log is flushed.
 */
package jalronor.gui;

import jalronor.JarUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public class SilentInstall implements IReport {
	private static final String CHARSET = "ISO-8859-2";
	public static final String INSTALLDIR = "ENYK_PATH";
	public static final String DESTINATIONDIR = "DESTINATIONDIR";
	public static final String USERDIR = "DESTINATIONDATADIR";
	public static final String KRDIR = "KRDIR";
	public static final String MAINPROGRAM = "MAINPROGRAM";
	public static final String CONST_USER_HOME = "USER_HOME";
	public static final String USER_SUB_DIR = "abevjava";
	public static final String USER_SUB_KR_DIR = "eKuldes";

	/**
	 * Shared with JarUtil and FileUtil; this class also writes derived paths, shortcut flags and
	 * the result vectors into it, so later steps see them.
	 */
	private Hashtable params;
	/**
	 * kk is the 1-24 hour field, so midnight prints as 24.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("[yyyy.MM.dd] [kk:mm:ss]");
	public static final String LOGFILENAME = "abevjava_silent_install.log";
	private String logFile;
	/**
	 * The same Vector object is stored in params under parameter.option.install.filelist and
	 * handed to every FileUtil run; resultdirs works the same way for directories.
	 */
	private Vector resultfiles;
	private Vector resultdirs;
	OutputStreamWriter osw;
	boolean result = false;
	boolean scMenu,scDesktop;

	/**
	 * The log is opened here, so an earlier log at the same path is overwritten as soon as the
	 * object is built.
	 */
	public SilentInstall(Hashtable params,boolean scMenu,boolean scDesktop) {
		this.params = params;
		this.scMenu=scMenu;
		this.scDesktop=scDesktop;
		init();
	}

	private void init() {
		setLogFile();
		initDataStore();
		try {
			osw = new OutputStreamWriter(new FileOutputStream(new File(logFile)), CHARSET);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * params must hold OS_NAME; if it contains "win" in any case, WINDOWS_TMP replaces USER_HOME,
	 * so on Linux with USER_HOME /home/u the log is /home/u/abevjava_silent_install.log.
	 */
	private void setLogFile() {
		String userhome = (String) params.get(CONST_USER_HOME);
		String os = (String) params.get("OS_NAME");
		if (os.toLowerCase().indexOf("win") != -1) {
			userhome = (String) params.get("WINDOWS_TMP");
		}
		logFile = new File(userhome, LOGFILENAME).getAbsolutePath();
	}

	/**
	 * Flushing pushes buffered text to the file; errors are ignored, and a log that never opened
	 * makes this a no-op.
	 */
	public void close() {
		if (osw == null) {
			return;
		}
		try {
			osw.flush();
			osw.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Stops at the first failing step and leaves result false; extUser adds the user directory, KR
	 * directory, shortcut and user settings steps.
	 */
	public void exec(boolean extUser) {
		if (!existInstallDir()) {
			if (!setDefaultInstallDir()) {
				writeLog("Hiba", "Az alapértelmezett telepítési könyvtárat nem sikerült meghatározni.");
				return;
			} else {
				// This re-check creates the derived default directory, since setDefaultInstallDir
				// only stores the path.
				if (!existInstallDir()) {
					writeLog("Hiba", "A telepítési könyvtár nincs definiálva (abevjavapath.cfg)");
					return;
				}
			}
		}

		if (!install()) {
			return;
		}

		if (!toDo()) {
			return;
		}

		if (extUser) {
			if (!setUserDir() || !setKrDir()) {
				return;
			}
			setShortCuts();
			if (!userTodo()) {
				return;
			}
		}

		result = true;
	}

	private boolean existInstallDir() {
		String enyk_path = (String) params.get(INSTALLDIR);
		// Logged before checking, so a missing entry appears as ENYK_PATH:null.
		writeLog(INSTALLDIR, enyk_path);
		if (enyk_path == null || enyk_path.length() == 0) {
			return false;
		}

		return createDir(enyk_path);
	}

	/**
	 * For APPLICATIONDIR /opt/app, /opt/app/abevjava is stored as both ENYK_PATH and
	 * DESTINATIONDIR, so the later FileUtil runs copy there.
	 */
	private boolean setDefaultInstallDir() {
		String apppath = (String) params.get("APPLICATIONDIR");
		if (apppath == null || apppath.length() == 0) {
			return false;
		}

		String enyk_path = new File(apppath, USER_SUB_DIR).getAbsolutePath();
		params.put(INSTALLDIR, enyk_path);
		params.put(DESTINATIONDIR, enyk_path);
		return true;
	}

	/**
	 * With no DESTINATIONDATADIR, USER_HOME /home/u gives /home/u/abevjava, written back to
	 * params; setKrDir must follow because its default builds on it.
	 */
	private boolean setUserDir() {
		String s = (String) params.get(USERDIR);
		writeLog(USERDIR, s);
		if (s == null || s.length() == 0) {
			s = params.get(CONST_USER_HOME) + File.separator + USER_SUB_DIR;
			params.put(USERDIR, s);
		}

		return createDir(s);
	}

	/**
	 * The default example continues to /home/u/abevjava/eKuldes.
	 */
	private boolean setKrDir() {
		String s = (String) params.get(KRDIR);
		writeLog(KRDIR, s);
		if (s == null || s.length() == 0) {
			s = params.get(USERDIR) + File.separator + USER_SUB_KR_DIR;
			params.put(KRDIR, s);
		}

		return createDir(s);
	}

	/**
	 * Any existing path counts as success; mkdirs creates missing parents, and only its failure is
	 * logged and returns false.
	 */
	private boolean createDir(String dir) {
		File file = new File(dir);
		if (file.exists()) {
			return true;
		}

		if (file.mkdirs()) {
			return true;
		}

		String msg = "Hiba a könyvtár létrehozása során:" + dir;
		writeLog("Hiba", msg);
		return false;
	}

	/**
	 * Each flag is TRUE only if the parameter allows the shortcut and the caller asked for it;
	 * CANCREATEDESKTOPSHORTCUT true with scDesktop false gives FALSE.
	 */
	private void setShortCuts() {
		boolean desktop = getBooleanParam("CANCREATEDESKTOPSHORTCUT");
		boolean menu = getBooleanParam("CANCREATEMENUSHORTCUT");
		params.put("ISCREATEDESKTOPSHORTCUT", desktop&&scDesktop?Boolean.TRUE:Boolean.FALSE);
		params.put("ISCREATEMENUSHORTCUT", menu&&scMenu?Boolean.TRUE:Boolean.FALSE);
	}

	/**
	 * A present key must map to a Boolean, or the cast throws.
	 */
	private boolean getBooleanParam(String key) {
		if (!params.containsKey(key)) {
			return false;
		}

		return ((Boolean) params.get(key)).booleanValue();
	}

	/**
	 * Only a non-empty MAINPROGRAM other than "true" (case ignored) returns false.
	 */
	private boolean isMain() {
		String ismain = (String) params.get(MAINPROGRAM);
		if (ismain != null && ismain.length() != 0 && !ismain.equalsIgnoreCase("true")) {
			return false;
		}
		return true;
	}

	/**
	 * An exception fails the step; otherwise the outcome is whatever was reported through
	 * setResult during run.
	 */
	private boolean install() {
		try {
			writeLog("", "Állományok telepítése");
			URI sourcefile = (URI) params.get("parameter.option.sourcefile");
			JarUtil ju = new JarUtil(sourcefile);
			ju.setReport(this);
			ju.setParams(params);
			ju.run();
		} catch (Exception e) {
			writeLog("Hiba", e.getMessage());
			return false;
		}

		return result;
	}

	/**
	 * An absent files or directories entry passes null to FileUtil.
	 */
	private boolean toDo() {
		try {
			writeLog("", "Beállítások");
			Vector files = null;
			Vector dirs = null;
			if (params.containsKey("files")) {
				files = (Vector) params.get("files");
			}

			if (params.containsKey("directories")) {
				dirs = (Vector) params.get("directories");
			}

			String destdir = (String) params.get(DESTINATIONDIR);
			FileUtil fu = new FileUtil();
			fu.setDestdir(destdir);
			fu.setFiles(files);
			fu.setDirs(dirs);
			fu.setReport(this);
			fu.setResultfiles(resultfiles);
			fu.setResultdirs(resultdirs);
			fu.setParams(params);
			fu.setUsertodo(false);
			fu.run();
		} catch (Exception e) {
			writeLog("Hiba", e.getMessage());
			return false;
		}

		return result;
	}

	private boolean userTodo() {
		try {
			writeLog("", "Felhasználói beállítások");
			Vector files = null;
			Vector dirs = null;
			if (params.containsKey("userfiles")) {
				files = (Vector) params.get("userfiles");
			}

			if (params.containsKey("userdirectories")) {
				dirs = (Vector) params.get("userdirectories");
			}

			String destdir = (String) params.get(DESTINATIONDIR);
			FileUtil fu = new FileUtil();
			fu.setDestdir(destdir);
			fu.setFiles(files);
			fu.setDirs(dirs);
			fu.setReport(this);
			fu.setResultfiles(resultfiles);
			fu.setResultdirs(resultdirs);
			fu.setParams(params);
			fu.setUsertodo(true);
			fu.run();
		} catch (Exception e) {
			writeLog("Hiba", e.getMessage());
			return false;
		}

		return result;
	}

	/**
	 * An empty head drops the "head:" part; if the log never opened, the line is built and
	 * discarded.
	 */
	private void writeLog(String head, String msg) {
		String line;
		if (head.length() == 0) {
			line = sdf.format(new Date()) + " " + msg;
		} else {
			line = sdf.format(new Date()) + " " + head + ":" + msg;
		}
		if (osw == null) {
			return;
		}
		try {
			osw.write(line + "\n");
		} catch (IOException e) {
		}
	}

	/**
	 * Reuses result vectors already in params or stores new ones there, so every step sharing
	 * params works with the same lists.
	 */
	private void initDataStore() {

		if (params.containsKey("parameter.option.install.filelist")) {
			resultfiles = (Vector) params.get("parameter.option.install.filelist");
		} else {
			resultfiles = new Vector();
			params.put("parameter.option.install.filelist", resultfiles);
		}

		if (params.containsKey("parameter.option.install.dirlist")) {
			resultdirs = (Vector) params.get("parameter.option.install.dirlist");
		} else {
			resultdirs = new Vector();
			params.put("parameter.option.install.dirlist", resultdirs);
		}

	}

	/**
	 * Progress notices are ignored here; only setResult writes to the log.
	 */
	public void inFormStart(String msg, String info, long size) {
	}

	public void inFormEnd(String msg, String info, long size) {
	}

	public void setResult(boolean insresult, String errmsg, Hashtable data) {
		result = insresult;
		try {
			if (insresult) {
				writeLog("", "Sikeresen lefutott");
			} else {
				writeLog("Hiba", errmsg);
			}
		} catch (Exception e) {
		}
	}
}

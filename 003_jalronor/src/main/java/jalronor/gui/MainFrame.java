/*
 * Runs a page-by-page installer window driven by an XML description of its pages. The constructor
 * fills one shared Hashtable, params, with runtime and OS values, then the XML settings, then
 * path, property-file and install-state probes. It then either runs a silent install and closes,
 * or builds the frame and shows the first page. Every step panel reads params, and on leaving a
 * page its end() result is merged back into it. doNextStep chooses the next page from a step
 * offset, a page id or conditional "nextpages" entries, and reuses one panel instance per page
 * type. doClose asks for confirmation on cancel, removes the recorded files and directories unless
 * the install is marked ready, then disposes the frame and exits the JVM when not an applet.
 */
package jalronor.gui;

import jalronor.ErrorHandler;
import jalronor.JalroNor;
import jalronor.XMLParser;
import jalronor.oshandler.IOsHandler;
import jalronor.oshandler.OsFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.SystemColor;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.UIManager;

/**
 * Frame that owns the page sequence and the shared parameter table; NavPanel is given this frame,
 * and cancel, back, fwd and end move the wizard or close it.
 */
public class MainFrame extends JFrame implements INavigation {

  private boolean debugOn = false;

  /**
   * Return codes of isInstalled: INSTALLED_BUT means the install path resolved but a needed file
   * is missing or its name could not be resolved.
   */
  public static final int NOT_INSTALLED = 0;
  public static final int INSTALLED = 1;
  public static final int INSTALLED_BUT = -1;
  char NL = '\n';
  /**
   * Initial capacity of the params table; it still grows past this.
   */
  public static final int PARAM_SIZE = 100;
  /**
   * Values matched against a page's "type" entry in doNextStep; a type with no matching branch
   * there leaves the current panel on screen.
   */
  public static final String STPANEL_TYPE_START = "start";
  public static final String STPANEL_TYPE_INFO = "info";
  public static final String STPANEL_TYPE_EDITORPANE = "editorpane";
  public static final String STPANEL_TYPE_OPTION = "option";
  public static final String STPANEL_TYPE_REINSTALL = "reinstal";
  public static final String STPANEL_TYPE_UNINSTALL = "uninstall";
  public static final String STPANEL_TYPE_ACCEPT = "accept";
  public static final String STPANEL_TYPE_INPUTDIR = "inputdir";
  public static final String STPANEL_TYPE_INSTALL = "install";
  public static final String STPANEL_TYPE_RESULT = "result";
  public static final String STPANEL_TYPE_TODO = "todo";
  public static final String STPANEL_TYPE_USER_TODO = "usertodo";
  public static final String STPANEL_TYPE_RADIO = "radio";

  ErrorHandler err;
  private boolean is_applet;
  private URI source;
  /**
   * Shared state for the whole run: runtime values, XML settings, GUI defaults and each panel's
   * merged results.
   */
  private Hashtable params;
  /**
   * Vector of per-page Hashtables taken from the "pages" key of the parsed XML; the index in it is
   * the page number.
   */
  private Vector pages;
  /**
   * Index of the page on screen, -1 before the first doNextStep.
   */
  private int actpage;
  private int lastpage;
  /**
   * Index of the first page flagged resultpanel="true", or -1 when there is none.
   */
  private int resultpage;
  /**
   * Becomes false once params reports a failed install; the result page then counts as the last
   * panel.
   */
  private boolean insresult = true;
  /**
   * When true, doClose asks for confirmation and removes what was installed.
   */
  private boolean canceled = false;
  private Resource resource;

  /**
   * Created files and directories, shared through params under the install filelist and dirlist
   * keys; doClose removes them on a cancel.
   */
  private Vector resultFiles;
  private Vector resultDirs;

  /**
   * Step panels are created on first use and reused, so returning to a page of the same type shows
   * the same instance.
   */
  private EmptyPanel emptyPanel = null;
  private ImagePanel imagePanel = null;
  private NavPanel navPanel = null;
  private TitlePanel titlePanel = null;
  private StartPanel startPanel = null;
  private ResultPanel resultPanel = null;
  private InfoPanel infoPanel = null;
  private InstallPanel installPanel = null;
  private InputDirPanel inputDirPanel = null;
  private EditorPanePanel editorPanePanel = null;
  private OptionPanel optionPanel = null;
  private RadioPanel radioPanel = null;
  private UnInstallPanel unInstallPanel = null;
  private ToDoPanel toDoPanel = null;
  private UserToDoPanel usertoDoPanel = null;

  /**
   * Panel currently in the CENTER slot; starts as emptyPanel, so the first doNextStep has a panel
   * to call end() on.
   */
  private StepPanel actpanel = null;
  private JPanel mpane;
  private JPanel pane;

  /**
   * Frame size; the 200-pixel image column plus the 440-pixel content column make up the 650
   * width.
   */
  private static final int DEF_X = 650;
  private static final int DEF_Y = 300;
  private static Dimension panelDim = new Dimension(DEF_X, DEF_Y);

  private BorderLayout frameLayout = new BorderLayout();
  private BorderLayout panelLayout = new BorderLayout();

  FileUtil fu = new FileUtil();
  /**
   * Static so other classes can reach the root pane through getRPane; each new frame overwrites
   * it.
   */
  private static JRootPane rp = null;
  IOsHandler osHandler = OsFactory.getOsHandler();
  private String[] args;

    /**
     * Call order matters: setDinParams creates the Resource that loadParams needs, and appInit
     * needs the pages vector loaded by loadParams.
     */
    public MainFrame(URI source, String propFile, boolean isApplet, String[] args) {
    this.source = source;
    is_applet = isApplet;
    this.args = args;
    err = new ErrorHandler(debugOn);
    rp = this.getRootPane();
    boolean silent = isSetArg(args, JalroNor.ARG_SILENT_MODE);
    // Shortcut choices for silent mode are fixed here: no menu shortcut, a desktop shortcut.
    boolean scMenu = false;
    boolean scDesktop = true;

    params = new Hashtable(PARAM_SIZE);
    setDinParams(params);
    resource = (Resource) params.get("parameter.option.resources");

    loadParams(propFile);
    String error = appInit(silent);
    if (silent) {
      // doClose with canceled false exits the JVM unless running as an applet, in which case
      // construction goes on to build the GUI.
      doSilent(scMenu, scDesktop);
      doClose();
    }
    // Runs after appInit so DESTINATIONDATADIR has already been read from the user property file.
    setUserParamsExists(params);
    createElements();
    // A product that cannot be installed on its own shows an error dialog and the frame closes.
    if (!checkInstallable()) {
      JOptionPane.showMessageDialog(navPanel, "A keretprogramot kell először telepítenie, csak utána telepítheti ezt!",
        "Hiba", JOptionPane.ERROR_MESSAGE);
       doClose();
       return;
     }   
    // appInit always returns null, so this is a plain offset step: actpage -1 plus 1 opens page 0.
    doNextStep(1, error);
    // Window closing goes through doClose with canceled set, so the user gets the same
    // confirmation as the cancel button.
    this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    this.addWindowListener(new WindowAdapter() { 
      public void windowClosing(WindowEvent e) {
        canceled = true;
        doClose();
      }
    });
  }

  /**
   * Sets USERPARAMSEXISTS only when KRDIR and DESTINATIONDATADIR are both present and non-empty.
   */
  private void setUserParamsExists(Hashtable params) {
    if (params.containsKey("KRDIR") &&
        ((String) params.get("KRDIR")).length() > 0 &&
        params.containsKey("DESTINATIONDATADIR") &&
        ((String) params.get("DESTINATIONDATADIR")).length() > 0)
      params.put("USERPARAMSEXISTS", "true");
  }

  /**
   * Exact, case-sensitive match of one command-line argument; a null or empty array yields false.
   */
  private boolean isSetArg(String[] args, String s) {
    if (args == null || args.length == 0) return false;
    for (int i = 0; i < args.length; i++)
      if (args[i].equals(s)) return true;
    return false;
  }

  private void doSilent(boolean scMenu, boolean scDesktop) {
    SilentInstall si = new SilentInstall(params, scMenu, scDesktop);
    si.exec();
    si.close();
  }

  /**
   * Prints every system property, then reads the private usr_paths field of ClassLoader by
   * reflection to list its entries; any reflection failure is swallowed, so that second list may
   * simply not appear.
   */
  public void viewSystemProperties() {
    Enumeration keys = System.getProperties().keys();
    String key;
    while (keys.hasMoreElements()) {
      key = (String) keys.nextElement();
      DebugInfo.showMessage(key  + " = " + System.getProperty(key));
    }
    DebugInfo.showMessage("--------------------------------------------------");
    try {
      Field libsField = ClassLoader.class.getDeclaredField("usr_paths");
      libsField.setAccessible(true);
      String[] libsArr = (String[]) libsField.get(null);
      for (int i = 0; i < libsArr.length; i++)
        DebugInfo.showMessage(libsArr[i]);
    }
    catch (Exception e) {}
  }

  /**
   * Creates the table if it is null, so this can be called before the constructor allocates
   * params.
   */
  private void setParams(String key, Object value) {
    if (params == null) params = new Hashtable();
    params.put(key, value);
  }

  /**
   * Runs after loadParams, so these defaults overwrite any XML values under the same keys.
   */
  private void setGuiProperties() {
    params.put("gui.dimension.steppanel", new Dimension(180, 200));
    params.put("gui.color.bgrnd", SystemColor.control);
    params.put("gui.color.fgrnd", Color.BLACK);
    params.put("gui.color.title", Color.BLACK);
    params.put("gui.color.progress", Color.BLUE);
    params.put("gui.color.btn", SystemColor.controlText);
    params.put("gui.font.title", new Font("TimesRoman", Font.PLAIN, 18));
    params.put("gui.font.medium", new Font("TimesRoman", Font.PLAIN, 14));
    params.put("gui.font.msg", new Font("TimesRoman", Font.PLAIN, 12));
    params.put("gui.font.msg.small", new Font("TimesRoman", Font.PLAIN, 11));
    params.put("btn.text.cancel", "Mégse");
    params.put("btn.text.back", "Vissza");
    params.put("btn.text.fwd", "Tovább");
    params.put("btn.text.done", "Befejezés");
    params.put("btn.text.browse", "Tallózás...");
    params.put("filechooser.title", "Könyvtár választás");
    params.put("file.browser.border.title", " Könyvtár ");
  }

  /**
   * Resolves the property file through the Resource built in setDinParams; a null parse result
   * leaves params unchanged, and pages stays null if the XML has no "pages" entry, which appInit
   * then needs.
   */
  private void loadParams(String fileName) {
    URL res = resource.getResource(fileName);
    Hashtable xmlparams = (Hashtable) new XMLParser(err).parse(res.toString());
    if (xmlparams != null) params.putAll(xmlparams);
    pages = (Vector) params.get("pages");
  }

  /**
   * Order matters: the jalronor directory is stored before the Resource is built from it. The
   * frame itself goes in under "navigation.frameid". The shortcut flags are set only when the OS
   * handler supports them, so their absence means false.
   */
  private void setDinParams(Hashtable params) {
    params.put("DUMMY", new Boolean(true));
    params.put("OS_NAME", System.getProperty("os.name").toUpperCase());
    params.put("OS_ARCH", System.getProperty("os.arch"));
    params.put("OS_VERSION", System.getProperty("os.version"));
    params.put("JAVA_HOME", System.getProperty("java.home"));
    params.put("JAVA_VERSION", System.getProperty("java.version"));
    params.put("USER_NAME", System.getProperty("user.name"));
    params.put("USER_HOME", osHandler.getUserHomeDir());
    params.put("WINDOWS_TMP", osHandler.getEnvironmentVariable("TMP"));
    params.put("navigation.frameid", this);
    params.put("parameter.dir.jalronor", JalroNor.JARINSTALLERDIR);
    params.put("parameter.option.resources", new Resource(source, (String) params.get("parameter.dir.jalronor")));
    params.put("parameter.option.sourcefile", source);
    params.put("parameter.option.isapplet", new Boolean(is_applet));
    params.put("and", "&");
    params.put("rootpane", rp);
    params.put("OS_PREFIX", osHandler.getOsPrefix());
    if (osHandler.canCreateDesktopIcon())
      params.put("CANCREATEDESKTOPSHORTCUT", new Boolean(true));
    if (osHandler.canCreateMenuItem())
      params.put("CANCREATEMENUSHORTCUT", new Boolean(true));
   }

  public static JRootPane getRPane() {
    return rp;
  }

  /**
   * Returns null for a missing key; guiInit calls toString on the title value, so that key must be
   * present.
   */
  private Object getParam(String key) {
    if (params.containsKey(key)) return params.get(key);
    return null;
  }
  
  /**
   * Returns null for an index outside 0..lastpage instead of throwing.
   */
  private Hashtable getPanelParams(int id) {
    if (id < 0 || id > lastpage) return null;
    return (Hashtable) pages.get(id);
  }

  /**
   * Steps run in dependency order: the application directory is stored before tokens in the user
   * property path are replaced, that path is needed by getPathFile and getUserProperties, and
   * isInstalled resolves tokens against all of these. When something is installed, the resolved
   * install path is merged in and ROOTSAME set.
   */
  public String appInit(boolean silent) {
    actpage = -1;
    lastpage = pages.size() - 1;
    initDataStore();
    setRootApplicationDir();
    setUserPropertyFile();
    getPathFile(silent);
    getUserProperties();
    getEnvVariables();
    if (isInstalled() != NOT_INSTALLED) {
      params.put("ISINSTALLED", new Boolean(true));
      params.putAll(collectData());
      params.put("ROOTSAME", "true");
   }
   resultpage = setResultPage();
   return null;
  }

  /**
   * Picks the directory of the path file in four steps: the system init dir when its path file
   * already holds a value; else the user directory when its own path file holds one; else the
   * system dir when a file can be created there; else the user directory, with a warning shown or
   * logged. Example: system file missing and not creatable, user file missing gives the last case.
   */
  private void getPathFile(boolean silent) {
    String msg = "";
    String userPropertyDir = new File((String) params.get("parameter.file.user.property")).getParent();
    String mainProgram = (String) params.get("MAINPROGRAM");
    boolean hasMainProgram = (mainProgram != null && mainProgram.length() != 0);
    // The user directory is created up front only for an interactive run with MAINPROGRAM set.
    if (hasMainProgram && !silent) createUserDir(userPropertyDir);
    Object[] sysInitDirExist = isSystemInitDirUsable();
    boolean writable = ((Boolean) sysInitDirExist[0]).booleanValue();
    String pathRoot = (String) sysInitDirExist[1];
    // A non-empty value can only come from an existing system path file holding the install path
    // variable.
    if (pathRoot.length() > 0) {  //j a rendszer könyvtár
      setPathParams(silent, osHandler.getInitDir());
      return;
    }
    String userPath = getOnlyPathFile(userPropertyDir);
    if (userPath.length() > 0) {  //van a saját apphoz path file
      setPathParams(silent, userPropertyDir);
      return;
    }
    if (writable) { //a rendszerkönyvtár jó, de új, létrehozza benne
      setPathParams(silent, osHandler.getInitDir());
      return;
    }
    // Fallback: the system location is needed but not writable, so the user directory is created
    // and used.
    File pathDir = new File(userPropertyDir); //a rendszerkönyvtár kell, de csak root-nak engedélyezett; helyette saját
    if(!pathDir.exists()) pathDir.mkdirs();
    String pathFile = (String) params.get("PATHFILENAME");
    msg = "A program jogosultság hiányában a " + pathFile + " állományt a " + NL +
                    osHandler.getInitDir() + " könyvtár helyett a " + NL +
                    pathDir + " könyvtárban hozza létre." + NL +
                    "A későbbi frissítéseket ezzel a felhasználóval végezze.";
    if (silent) DebugInfo.showMessage(msg);
    else JOptionPane.showMessageDialog(navPanel, msg, "Figyelmeztetés", JOptionPane.WARNING_MESSAGE);
    setPathParams(silent, userPropertyDir);
  }

  private void createUserDir(String dir) {
    try {
      File fl = new File(dir);
      if(!fl.exists()) fl.mkdirs();
    }
    catch (Exception e) {}
  }

  private void setPathParams(boolean silent, String pathDir) {
    params.put("PATHFILEDIR", pathDir);
    getOriginalPathFile(silent, pathDir);
  }

  /**
   * Returns a two-element array: [0] a Boolean telling whether the system dir counts as usable,
   * [1] the install root read from an existing path file, or "". A missing file is probed by
   * creating and then deleting it. An existing file with a value returns true without any write
   * check; an existing file without one reports canWrite.
   */
  private Object[] isSystemInitDirUsable() { //0 - írható e? 1 - root !?
    Object[] ret = new Object[2];
    ret[0] = new Boolean(false);
    ret[1] = "";
    try {
      String dir = osHandler.getInitDir();
      String pathFileName = (String) params.get("PATHFILENAME");
      String pathRoot = "";
      File pathFile = new File(dir + File.separator + pathFileName);
      if (pathFile.exists()) {
        Properties pp = new Properties();
        pp.load(new FileInputStream(pathFile.getPath()));
        pathRoot = pp.getProperty((String) params.get("install.path.varname"), "");
        if (pathRoot.length() != 0) { //van rendszerkönyvtár
          ret[0] = new Boolean(true);
          ret[1] = pathRoot;
          return ret;
        }
      }
      else {
        try {
          if (!pathFile.createNewFile()) {
            ret[0] = new Boolean(false);
            return ret;
          }
          else {
            pathFile.delete();
            ret[0] = new Boolean(true);
            ret[1] = "";
            return ret;
          }
        }
        catch (IOException e) {
          pathFile.delete();
          ret[0] = new Boolean(false);
          return ret;
        }
      }
      ret[0] = (pathFile.canWrite() ? new Boolean(true) : new Boolean(false));
    }
    catch (Exception e) {
      ret[0] = new Boolean(false);
    }  
    return ret;
  }

  /**
   * Reads the property named by install.path.varname from the path file in dir; returns "" when
   * the file or property is missing or reading fails.
   */
  private String getOnlyPathFile(String dir) {
    String pathRoot = "";
    try {
      String pathFileName = (String) params.get("PATHFILENAME");
      File pathFile = new File(dir + File.separator + pathFileName);
      if (pathFile.exists()) {
        Properties pp = new Properties();
        pp.load(new FileInputStream(pathFile.getPath()));
        pathRoot = pp.getProperty((String) params.get("install.path.varname"), "");
      }
    }
    catch (Exception e) {}
    return pathRoot;
  }

  /**
   * Stores the path under the key named by install.path.var; in an interactive run it keeps it
   * only if it exists on disk, otherwise it stores "".
   */
  private void getOriginalPathFile(boolean silent, String dir) {
    String key = (String) params.get("install.path.var");
    try {
      String pathRoot = getOnlyPathFile(dir);
      if (silent) {
        params.put(key, pathRoot);
      }
      else {
        params.put(key, chkFile(pathRoot));
      }
    }
    catch (Exception e) {
      params.put(key, "");
    }
  }

  /**
   * keretprogram nélkül nem telepíthető termék ablaka nem jelenik meg
   */
  public void setVisible(boolean b) {
    super.setVisible(b && checkInstallable());
  }

  /**
   * Returns false only when not yet installed and MAINPROGRAM is non-empty and not "true" ignoring
   * case; e.g. MAINPROGRAM="x" with no ISINSTALLED gives false, while an empty MAINPROGRAM always
   * passes.
   */
  private boolean checkInstallable() {
    Boolean b = (Boolean) params.get("ISINSTALLED");
    boolean notInstalled = (b == null || !b.booleanValue());
    String mainProgram = (String) params.get("MAINPROGRAM");
    boolean mainProgramMust = (mainProgram == null || mainProgram.length() == 0 ||
                               mainProgram.equalsIgnoreCase("true"));
    if (notInstalled && !mainProgramMust) return false;
    return true;
  }

  /**
   * For each entry of userenvvariables, copies the environment variable named by its "key" into
   * params, using "" when it is unset.
   */
  private void getEnvVariables() {
    Vector variables = (Vector) params.get("userenvvariables");
    if (variables == null) return;
    Hashtable variable = null;
    String key = null, val = null;
    for (int i = 0; i < variables.size(); i++) {
      variable = (Hashtable) variables.elementAt(i);
      key = (String) variable.get("key");
      val = osHandler.getEnvironmentVariable(key);
      if (val == null) val = "";
      params.put(key, val);
    }
  }

  /**
   * DESTINATIONDATADIR is "" when the property file is missing; when prop.usr.root is absent,
   * putting the null value throws and the catch stores "" as well.
   */
  private void getUserProperties() {
    String propFile = (String) params.get("parameter.file.user.property");
    String destDir = "";
    try {
      File user_prop = new File(propFile);
      if(user_prop.exists()) {
        Properties pp = new Properties();
        pp.load(new FileInputStream(user_prop.getPath()));
        destDir = (String) pp.get("prop.usr.root");
      }
      params.put("DESTINATIONDATADIR", destDir);
    }
    catch (Exception e) {   
      params.put("DESTINATIONDATADIR", "");
    }
  }

  /**
   * Returns the path unchanged only if it exists on disk, otherwise "".
   */
  private String chkFile(String path) {
    try {
      if (new File(path).exists()) return path;
      else return "";
    }
    catch (Exception e) {
      if (debugOn) DebugInfo.showMessage("chk path = " + path);
      return "";
    }
  }

  /**
   * The application directory is stored under the key whose name is itself kept in params.
   */
  private void setRootApplicationDir() {
    String path = osHandler.getApplicationDir();
    String paramDir = (String) params.get("parameter.dir.rootapplication");
    params.put(paramDir, path);
  }

  /**
   * Replaces tokens in the user property file path using the current params; any failure leaves it
   * as "".
   */
  private void setUserPropertyFile() {
    String name = "parameter.file.user.property";
    try {
      String path = fu.replaceTokens((String) params.get(name), params);
      params.put(name, path);
    }
    catch (Exception e) {
      params.put(name, "");
    }
  }

  /**
   * GUI defaults go into params before the panels are constructed, as the panels receive params.
   */
  private void createElements() {
    setGuiProperties();
    mpane = new JPanel();
    pane = new JPanel();
    imagePanel = new ImagePanel(params);
    titlePanel = new TitlePanel(params);
    navPanel = new NavPanel(this, params);
    emptyPanel = new EmptyPanel();
    guiInit();
  }

  /**
   * The content column's preferred height comes from the frame's preferred size. Starting with
   * emptyPanel in CENTER gives doNextStep a panel to replace.
   */
  private void guiInit() {
    setProperties();
    setTitle(getParam("mainfrane.title").toString());
    setResizable(true);
    setContentPane(mpane);
    mpane.setOpaque(true);
    pane.setDoubleBuffered(true);
    setResizable(false);
    mpane.setLayout(frameLayout);
    mpane.setPreferredSize(panelDim);
    imagePanel.setMinimumSize(new Dimension(200, DEF_Y));
    imagePanel.setMaximumSize(new Dimension(200, DEF_Y));
    imagePanel.setPreferredSize(new Dimension(200, DEF_Y));
    mpane.add(imagePanel, BorderLayout.WEST);
    pane.setLayout(panelLayout);
    pane.setMinimumSize(new Dimension(440, DEF_Y));
    pane.setMaximumSize(new Dimension(440, DEF_Y));
    pane.setPreferredSize(new Dimension(440,
        (int) getPreferredSize().getHeight()));
    mpane.add(pane, BorderLayout.EAST);
    pane.add(titlePanel, BorderLayout.NORTH);
    pane.add(emptyPanel, BorderLayout.CENTER);
    actpanel = emptyPanel;
    pane.add(navPanel, BorderLayout.SOUTH);
    validate();
    setSize(new Dimension(DEF_X, DEF_Y));
  }

  /**
   * Needs installedpage with an installpath; each neededfiles name is token-resolved and checked
   * under the resolved target. Example: target resolves and two needed files, the second missing,
   * gives INSTALLED_BUT.
   */
  private int isInstalled() {
    String tmp = "";
    String target = "";
    Hashtable installed = (Hashtable) params.get("installedpage");
    try {
      target = (String) installed.get("installpath");
      if (target == null || target.length() == 0) return NOT_INSTALLED;
      target = fu.replaceTokens(target, params);
    }
    catch (Exception e) {
      return NOT_INSTALLED;
    } 
    if ((null == target) || (target.length() == 0))
      return NOT_INSTALLED;
    Vector nfiles = (Vector) installed.get("neededfiles");
    for (int i = 0; i < nfiles.size(); ++i) {
      try {
        tmp = fu.replaceTokens((String) nfiles.elementAt(i), params);
      }
      catch (Exception e) {
        return INSTALLED_BUT;
      }
      if (!fu.isExist(target, tmp)) return INSTALLED_BUT;
    }
    return INSTALLED;
  }

  /**
   * Maps the name held in destkey to the resolved install path; any failure returns an empty
   * table.
   */
  private Hashtable collectData() {
    Hashtable collectedParams = new Hashtable();
    try {
      Hashtable installedPage = (Hashtable) params.get("installedpage");
      String target = fu.replaceTokens((String) installedPage.get("installpath"), params);
      collectedParams.put(installedPage.get("destkey"), target);
    }
    catch (Exception e) {
    }
    return collectedParams;
  }

  private void enableAllButtons() {
    navPanel.enableButtons(true, true, true);
  }

  private void disableAllButtons() {
    navPanel.enableButtons(false, false, false);
  }
  
  private void disableAllButtonsExceptCancel() {
    navPanel.enableButtons(true, false, false);
  }

  private void enableAllButtonsExceptBk() {
    navPanel.enableButtons(true, false, true);
  }

  private void enableAllButtonsExceptCancel() {
    navPanel.enableButtons(false, true, true);
  }

  /**
   * Exceptions from the panel are printed and not passed on to the caller.
   */
  public void setPanelParams(StepPanel sPanel, Hashtable params) {
    if (sPanel == null) return;
    try {
      sPanel.setParams(params);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void guiRefresh() {
    titlePanel.refresh();
    if (actpanel != null) actpanel.refresh();
    validate();
  }

  public void setStepVisible(boolean b) {
    if (actpanel != null) actpanel.setVisible(b);
    guiRefresh();
  }

  /**
   * BorderLayout keeps one component per region, so the old panel is hidden and removed before the
   * new one takes CENTER.
   */
  private void addPanel(StepPanel sPanel) {
    if (actpanel != null) {
      actpanel.setVisible(false);
      pane.remove(actpanel);
    }
    pane.add(sPanel, BorderLayout.CENTER);
    actpanel = sPanel;
    actpanel.setVisible(true);
    actpanel.validate();
  }

  public void cancel() {
    canceled = true;
    doClose();
  }

  /**
   * Moves to the previous index; the "nextpages" branching applies only to forward steps, so a
   * page reached by a jump goes back to its index neighbour.
   */
  public void back() {
    doNextStep(-1, null);
  }

  public void fwd() {
    // Page 0 is never checked, so forward from the first page always proceeds.
    if (actpage > 0 && !actpanel.isFinished(false)) return;
    doNextStep(1, null);
  }

  public void end() {
    canceled = false;
    doClose();
  }

  /**
   * The current panel's result is merged into params first, even when the move is later refused. A
   * step_id overrides the offset. When going forward from a page with "nextpages", the first entry
   * whose key holds Boolean true picks the target, and with none true the page stays. A
   * failed-install flag forces the result page. The move is refused when the index is out of range
   * or the panel's isActivate is false.
   */
  public void doNextStep(int step, String step_id) {
    Hashtable ret = actpanel.end();
    if (ret != null) params.putAll(ret);
    int nextPage = actpage + step;
    if (step_id != null) nextPage = getPageById(step_id);
    if (actpage > -1 && step > 0) {
      Hashtable panelParams = getPanelParams(actpage);
      if (panelParams.containsKey("nextpages")) {
        String nextPageId = null;
        Vector nPages = (Vector) panelParams.get("nextpages");
        int cnt = 0;
        String key = null;
        Hashtable page = null;
        // cnt is incremented before use, so element cnt-1 is read; e.g. entries A false, B true:
        // the first pass finds nothing, the second sets B's nextpageid and the third pass breaks.
        while (cnt++ < nPages.size()) { 
          if (nextPageId != null) break;
          page = (Hashtable) nPages.elementAt(cnt - 1);
          key = (String) page.get("key");
          // The condition key must hold a Boolean when present; another type would throw here.
          if (params.containsKey(key) && ((Boolean) params.get(key)).booleanValue()) {
            nextPageId = (String) page.get("nextpageid");
          }
        }
        if (nextPageId == null) return;
        nextPage = getPageById(nextPageId);
      }
    }
    // When resultpage is -1, the range check below refuses the move and the page stays.
    if (params.containsKey("parameter.option.install.result") &&
        !((Boolean) params.get("parameter.option.install.result")).booleanValue()) {
      nextPage = resultpage;
      insresult = false;
    }

    if (nextPage < 0 || nextPage > lastpage) return;
    Hashtable pageParams = getPanelParams(nextPage);
    String pagetype = (String) pageParams.get("type");
    DebugInfo.showMessage("pagetype = " + pagetype);
    boolean lastpanel = false;
    if (pageParams.containsKey("lastpanel"))
      lastpanel = ((String) pageParams.get("lastpanel")).compareTo("true") == 0;
    StepPanel stepPanel = null;
    if (pagetype.compareTo(STPANEL_TYPE_START) == 0) {
      if (startPanel == null) startPanel = new StartPanel(params);
      stepPanel = startPanel;
      if (!stepPanel.isActivate()) return;
      enableAllButtonsExceptBk();
    } 
    else if (pagetype.compareTo(STPANEL_TYPE_INFO) == 0) {
      if (infoPanel == null) infoPanel = new InfoPanel(params);
      stepPanel = infoPanel;
      if (!stepPanel.isActivate()) return;
      enableAllButtons();
    }
    else if (pagetype.compareTo(STPANEL_TYPE_RADIO) == 0) {
      if (radioPanel == null) radioPanel = new RadioPanel(params);
      stepPanel = radioPanel;
      if (!stepPanel.isActivate()) return;
      enableAllButtons();
    } 
    else if (pagetype.compareTo(STPANEL_TYPE_UNINSTALL) == 0) {
      if (unInstallPanel == null) unInstallPanel = new UnInstallPanel(params);
      stepPanel = unInstallPanel;
      if (!stepPanel.isActivate()) return;
      disableAllButtons();
    }
    else if ((pagetype.compareTo(STPANEL_TYPE_EDITORPANE) == 0)) {
      if (editorPanePanel == null) editorPanePanel = new EditorPanePanel(params);
      stepPanel = editorPanePanel;
      if (!stepPanel.isActivate()) return;
      enableAllButtons();
    } 
    else if (pagetype.compareTo(STPANEL_TYPE_OPTION) == 0) {
      if (optionPanel == null) optionPanel = new OptionPanel(params);
      stepPanel = optionPanel;
      if (!stepPanel.isActivate()) return;
      enableAllButtons();
    }
    else if (pagetype.compareTo(STPANEL_TYPE_INSTALL) == 0) {
      if (installPanel == null) installPanel = new InstallPanel(params);
      stepPanel = installPanel;
      if (!stepPanel.isActivate()) return;
      disableAllButtonsExceptCancel();
    } 
    else if (pagetype.compareTo(STPANEL_TYPE_TODO) == 0) {
      if (toDoPanel == null) toDoPanel = new ToDoPanel(params);
      stepPanel = toDoPanel;
      if (!stepPanel.isActivate()) return;
      disableAllButtons();
    }
    else if (pagetype.compareTo(STPANEL_TYPE_USER_TODO) == 0) {
      if (usertoDoPanel == null) usertoDoPanel = new UserToDoPanel(params);
      stepPanel = usertoDoPanel;
      if (!stepPanel.isActivate()) return;
      disableAllButtons();
    }
    else if (pagetype.compareTo(STPANEL_TYPE_INPUTDIR) == 0) {
      if (inputDirPanel == null) inputDirPanel = new InputDirPanel(params);
      stepPanel = inputDirPanel;
      if (!stepPanel.isActivate()) return;
      enableAllButtons();
    }
    else if (pagetype.compareTo(STPANEL_TYPE_RESULT) == 0) {
      if (resultPanel == null) resultPanel = new ResultPanel(params);
      stepPanel = resultPanel;
      if (!stepPanel.isActivate()) return;
      // After a failed install the result page is treated as the last panel and the button states
      // are left unchanged.
      if (insresult) enableAllButtonsExceptCancel();
      else lastpanel = true;
    }
    
    navPanel.setLastPage(lastpanel, insresult);
    // actpage advances even when stepPanel is null because the type matched no branch.
    actpage = nextPage;
    if (stepPanel != null) {
      // The panel gets its own page settings first and the shared params only in start(), after it
      // is on screen.
      stepPanel.setParams(pageParams);
      titlePanel.setParams(pageParams);
      addPanel(stepPanel);
      stepPanel.start(params);
    }
    validate();
    guiRefresh();
    return;
  }

  /**
   * Returns the index of the first page whose resultpanel is "true", else -1.
   */
  private int setResultPage() {
    int i = 0;
    Hashtable page = null;
    String val = "";
    while (i < pages.size()) {
      page = (Hashtable) pages.elementAt(i);
      if (page.containsKey("resultpanel")) {
        val = (String) page.get("resultpanel");
        if (val.compareTo("true") == 0) return i;
      }
      ++i;
    }
    return -1;
  }

  /**
   * Returns the index of the first page whose id matches, else -1, which doNextStep then rejects
   * as out of range.
   */
  private int getPageById(String id) {
    int i = 0;
    String nextPageId;
    Hashtable page;
    while (i < pages.size()) {
      page = (Hashtable) pages.elementAt(i);
      if (page.containsKey("id")) {
        nextPageId = (String) page.get("id");
        if (nextPageId.compareTo(id) == 0) return i;
      }
      ++i;
    } 
    return -1;
  }

  /**
   * On cancel, a No answer keeps the installer open. The current panel's isFinished(true) is
   * called, and recorded files and directories are removed unless the install.ready key is present
   * with any value. Errors in that clean-up are ignored and closing continues.
   */
  public void doClose() {
    if (canceled) {
      int result = JOptionPane.showOptionDialog(navPanel, "Valóban ki akar lépni?",
          "Kilépés a telepítőből", JOptionPane.YES_NO_OPTION,
          JOptionPane.QUESTION_MESSAGE, null, null, null);
      if (result != JOptionPane.YES_OPTION) return;
      try {
        actpanel.isFinished(true);
        if (!params.containsKey("parameter.option.install.ready")) {
          FileUtil fu = new FileUtil();
          fu.remove(resultFiles, resultDirs);
        }
      }
      catch (Exception e) {}
    }
    System.gc();
    dispose();
    if (!is_applet) System.exit(0);
  }

  /**
   * Reuses vectors already in params, or creates and stores new ones, so this frame and params
   * always refer to the same Vector objects.
   */
  private void initDataStore() {
    if (params.containsKey("parameter.option.install.filelist"))
      resultFiles = (Vector) params.get("parameter.option.install.filelist");
    else {
      resultFiles = new Vector();
      params.put("parameter.option.install.filelist", resultFiles);
    }
    if (params.containsKey("parameter.option.install.dirlist"))
      resultDirs = (Vector) params.get("parameter.option.install.dirlist");
    else {
      resultDirs = new Vector();
      params.put("parameter.option.install.dirlist", resultDirs);
    }
  }

  /**
   * UIManager defaults are global, so these localized button and file-chooser labels apply to
   * every option pane and file chooser created afterwards in this JVM.
   */
  private void setProperties() {
    UIManager.put("OptionPane.yesButtonText", "Igen");
    UIManager.put("OptionPane.noButtonText", "Nem");

    UIManager.put("FileChooser.title", "Válasszon fájlt");
    UIManager.put("FileChooser.lookInLabelText", "Hely :");
    UIManager.put("FileChooser.filesOfTypeLabelText", "Fájltípus :");
    UIManager.put("FileChooser.upFolderToolTipText", "Egy szinttel feljebb");
    UIManager.put("FileChooser.fileNameLabelText", "Fájlnév :");
    UIManager.put("FileChooser.homeFolderToolTipText", "Nyitómappa");
    UIManager.put("FileChooser.newFolderToolTipText", "Új mappa");
    UIManager.put("FileChooser.listViewButtonToolTipTextlist", "Nézet");
    UIManager.put("FileChooser.detailsViewButtonToolTipText", "Részletek");
    UIManager.put("FileChooser.listViewButtonToolTipText", "Lista");
    UIManager.put("FileChooser.saveButtonText", "Mentés");
    UIManager.put("FileChooser.openButtonText", "Megnyitás");
    UIManager.put("FileChooser.directoryOpenButtonText", "Megnyitás");
    UIManager.put("FileChooser.cancelButtonText", "Mégsem");
    UIManager.put("FileChooser.updateButtonText", "Frissítés");
    UIManager.put("FileChooser.helpButtonText", "Segítség !");

    UIManager.put("FileChooser.saveButtonToolTipText", "Mentés");
    UIManager.put("FileChooser.openButtonToolTipText", "A kijelölt fájlok megnyitása");
    UIManager.put("FileChooser.directoryOpenButtonToolTipText", "A kijelölt mappa megnyitása");
    UIManager.put("FileChooser.cancelButtonToolTipText", "Mégsem");
    UIManager.put("FileChooser.updateButtonToolTipText", "Frissítés");
    UIManager.put("FileChooser.helpButtonToolTipText", "Segítség");
    UIManager.put("FileChooser.acceptAllFileFilterText", "Minden könyvtár");
    UIManager.put("FileChooser.fileNameHeaderText", "Név");
    UIManager.put("FileChooser.fileSizeHeaderText", "Méret");
    UIManager.put("FileChooser.fileTypeHeaderText", "Típus");
    UIManager.put("FileChooser.fileDateHeaderText", "Módosítva");
    UIManager.put("FileChooser.fileAttrHeaderText", "Attributum");
  }
}

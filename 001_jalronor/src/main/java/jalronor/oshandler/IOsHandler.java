package jalronor.oshandler;

/**
 * Az operációs rendszertől függő műveletek (környezet, könyvtárak, parancsikonok).
 */
public interface IOsHandler {

    /** az os.name kisbetűsen */
    public static final String OS_NAME = System.getProperty("os.name").toLowerCase();

    /** a környezeti változó értéke, ha nincs beállítva: "" */
    public String getEnvironmentVariable(String key);

    public String getUserHomeDir();

    public String getOsPrefix();

    public boolean canCreateDesktopIcon();

    public boolean canCreateMenuItem();

    public String getApplicationDir();

    /** a rendszerszintű útvonal állomány könyvtára */
    public String getInitDir();

    /** futtathatóvá teszi az idézőjelek közé tett állományt */
    public void setExecuteFlag(String filename) throws Exception;

    public String getScriptPostfix();

    public void createDesktopIcon(String tmpdir, String name, String description, String target, String arguments, String workingDirectory, String icon) throws Exception;

    public void createMenuItem(String tmpdir, String name, String description, String target, String arguments, String workingDirectory, String icon) throws Exception;

    public void createEnvironmentVariable(String tmpdir, String file, String key, String var) throws Exception;
}

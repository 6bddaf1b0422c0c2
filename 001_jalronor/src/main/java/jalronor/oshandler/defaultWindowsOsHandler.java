/*
 * Implements the Windows side of IOsHandler. Directories come from the ProgramFiles and windir
 * environment variables and the user.home property. Shortcuts are made by writing a small VBScript
 * into the given temp directory and running it with cscript. Environment variables are set with
 * setx, and unset variables read as "".
 */
package jalronor.oshandler;

import java.io.File;
import java.io.PrintWriter;

/**
 * Windows: parancsikonok egy cscript-tel futtatott rövid VBScript-tel, a felhasználói
 * környezeti változó setx-szel.
 */
public class defaultWindowsOsHandler implements IOsHandler {

    public String getEnvironmentVariable(String key) {
        // System.getenv returns null for an unset variable, which is turned into "" as the
        // interface promises.
        String value = System.getenv(key);
        return value == null ? "" : value;
    }

    public String getUserHomeDir() {
        return System.getProperty("user.home");
    }

    public String getOsPrefix() {
        return "WIN";
    }

    public boolean canCreateDesktopIcon() {
        return true;
    }

    public boolean canCreateMenuItem() {
        return true;
    }

    public String getApplicationDir() {
        return createApplicationDir();
    }

    public String createApplicationDir() {
        return getEnvironmentVariable("ProgramFiles");
    }

    public String getInitDir() {
        return getEnvironmentVariable("windir");
    }

    public void setExecuteFlag(String filename) {
        // Windows alatt nincs futtatási jog
    }

    public String getScriptPostfix() {
        return ".bat";
    }

    public void createDesktopIcon(String tmpdir, String name, String description, String target, String arguments, String workingDirectory, String icon) throws Exception {
        createShortcut("Desktop", tmpdir, name, description, target, arguments, workingDirectory, icon);
    }

    public void createMenuItem(String tmpdir, String name, String description, String target, String arguments, String workingDirectory, String icon) throws Exception {
        createShortcut("Programs", tmpdir, name, description, target, arguments, workingDirectory, icon);
    }

    public void createEnvironmentVariable(String tmpdir, String file, String key, String var) throws Exception {
        // setx stores key with value var for the user, and waitFor blocks until the command
        // finishes.
        Runtime.getRuntime().exec(new String[] {"setx", key, var}).waitFor();
    }

    private void createShortcut(String folder, String tmpdir, String name, String description, String target, String arguments, String workingDirectory, String icon) throws Exception {
        File vbs = new File(tmpdir, "jalronor_shortcut.vbs");
        // Every call writes the same jalronor_shortcut.vbs in tmpdir, encoded as ISO-8859-2.
        PrintWriter pw = new PrintWriter(vbs, "ISO-8859-2");
        pw.println("Set sh = CreateObject(\"WScript.Shell\")");
        // SpecialFolders resolves the folder name, so folder "Desktop" and name "App" give the
        // desktop path followed by \App.lnk.
        pw.println("Set lnk = sh.CreateShortcut(sh.SpecialFolders(\"" + folder + "\") & \"\\" + name + ".lnk\")");
        pw.println("lnk.TargetPath = \"" + target + "\"");
        pw.println("lnk.Arguments = \"" + arguments + "\"");
        pw.println("lnk.Description = \"" + description + "\"");
        pw.println("lnk.WorkingDirectory = \"" + workingDirectory + "\"");
        // IconLocation is written only for a non-empty icon, so passing "" leaves it unset.
        if (icon.length() > 0) {
            pw.println("lnk.IconLocation = \"" + icon + "\"");
        }
        pw.println("lnk.Save");
        pw.close();
        // The script must run to completion before it is deleted, because cscript reads it from
        // disk.
        Runtime.getRuntime().exec(new String[] {"cscript", "//nologo", vbs.getPath()}).waitFor();
        vbs.delete();
    }
}

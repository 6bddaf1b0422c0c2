/*
 * Implements the operating-system operations for Linux: environment lookups through System.getenv,
 * the user's home as application folder, /etc as the folder of the system path file, execute flags
 * set by running chmod through sh, and desktop and menu shortcuts written as .desktop files. Where
 * those files go and which lines they hold come from the KdeDesktop handler held in a field. All
 * file output goes through writeLines, which writes a Vector of lines in UTF-8, overwriting for
 * shortcuts and appending for environment exports.
 */
package jalronor.oshandler;

import jalronor.oshandler.linuxdesktop.ILinuxDesktopHandler;
import jalronor.oshandler.linuxdesktop.KdeDesktop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Vector;

/**
 * Linux: útvonal állomány az /etc-ben, parancsikon .desktop állományként,
 * környezeti változó export sorként a megadott állományban.
 */
public class defaultLinuxOsHandler implements IOsHandler {

    /**
     * Every shortcut method asks this handler for the target folder and for the lines of the
     * entry, and both canCreate checks rely on it giving null when it has no such folder.
     */
    ILinuxDesktopHandler desktop = new KdeDesktop();

    /**
     * System.getenv gives null for an unset variable; mapping that to "" keeps the interface's
     * promise, so callers can test for an empty string.
     */
    public String getEnvironmentVariable(String key) {
        String value = System.getenv(key);
        return value == null ? "" : value;
    }

    public String getUserHomeDir() {
        return System.getProperty("user.home");
    }

    public String getOsPrefix() {
        return "LIN";
    }

    public boolean canCreateDesktopIcon() {
        return desktop.getDesktopPath() != null;
    }

    /**
     * The empty item name asks only whether a menu folder exists at all; a null answer means no
     * menu entry can be made.
     */
    public boolean canCreateMenuItem() {
        return desktop.getMenuPath("") != null;
    }

    public String getApplicationDir() {
        return getUserHomeDir();
    }

    public String getInitDir() {
        return "/etc";
    }

    /**
     * waitFor blocks until chmod ends, and a non-zero exit status is turned into an Exception
     * whose message is the command that failed.
     */
    public void setExecuteFlag(String filename) throws Exception {
        // a név idézőjelek között érkezik, ezért shell futtatja
        if (Runtime.getRuntime().exec(new String[] {"sh", "-c", "chmod +x " + filename}).waitFor() != 0) {
            throw new Exception("chmod +x " + filename);
        }
    }

    public String getScriptPostfix() {
        return ".sh";
    }

    /**
     * The entry is named after the item, so "abevjava" becomes abevjava.desktop in the desktop
     * folder, and an existing entry of that name is overwritten, since append is false.
     */
    public void createDesktopIcon(String tmpdir, String name, String description, String target, String arguments, String workingDirectory, String icon) throws Exception {
        writeLines(new File(desktop.getDesktopPath(), name + ".desktop"),
                desktop.buildItem(name, description, target, arguments, workingDirectory, icon), false);
    }

    public void createMenuItem(String tmpdir, String name, String description, String target, String arguments, String workingDirectory, String icon) throws Exception {
        File dir = desktop.getMenuPath(name);
        // When the handler finds no menu folder for this name, nothing is written and no error is
        // raised.
        if (dir != null) {
            writeLines(new File(dir, name + ".desktop"),
                    desktop.buildItem(name, description, target, arguments, workingDirectory, icon), false);
        }
    }

    /**
     * Each call appends one line: key ABEVJAVA_PATH with var /home/u/abevjava adds export
     * ABEVJAVA_PATH="/home/u/abevjava", so calling twice leaves the line in the file twice.
     */
    public void createEnvironmentVariable(String tmpdir, String file, String key, String var) throws Exception {
        Vector lines = new Vector();
        lines.add("export " + key + "=\"" + var + "\"");
        writeLines(new File(file), lines, true);
    }

    /**
     * Each element is written with println, so it goes through its toString and ends with the
     * platform line separator; close flushes the buffered writer, and without it the lines might
     * never reach the file.
     */
    private void writeLines(File file, Vector lines, boolean append) throws IOException {
        PrintWriter pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file, append), "UTF-8"));
        for (int i = 0; i < lines.size(); i++) {
            pw.println(lines.elementAt(i));
        }
        pw.close();
    }
}

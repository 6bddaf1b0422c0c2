/*
 * Contract for finding Linux desktop and menu folders and building launcher desktop-entry lines,
 * returned as a Vector.
 */
package jalronor.oshandler.linuxdesktop;

import java.io.File;
import java.util.Vector;

public interface ILinuxDesktopHandler {
    public File getDesktopPath();
    public File getMenuPath(String subAppMenu);
    public Vector buildItem(String name, String description, String target, String arguments, String workingDirectory, String iconPath);
    public Vector buildExecItem(String name, String description, String target, String arguments, String workingDirectory, String iconPath);
}

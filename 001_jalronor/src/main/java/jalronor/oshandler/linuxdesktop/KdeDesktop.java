/*
 * Locates the user's applications folder, creating it when absent, and builds a KDE-style desktop
 * entry as a Vector of text lines. The menu-path and exec-item methods return null.
 */
package jalronor.oshandler.linuxdesktop;

import java.io.File;
import java.util.Vector;

public class KdeDesktop extends defaultLinuxDesktopHandler {
    @Override
    public File getDesktopPath() {

        try {
            // The desktop path resolves to .local/share/applications under user.home, not to a
            // visible desktop folder.
            File file = new File(System.getProperty("user.home")+File.separator+".local/share/applications");

            if (file.exists() && file.isDirectory() && file.canWrite())
                return file;

            // File don't exists, try to create it
            file.mkdirs();
            // The result of mkdirs is ignored, so success is judged only by checking again that
            // the folder exists, is a directory and is writable.
            if (file.exists() && file.isDirectory() && file.canWrite())
                return file;
            else
                return null;

        } catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public File getMenuPath(String subAppMenu) {
        return null;
    }

    @Override
    public Vector buildItem(String name, String description, String target, String arguments, String workingDirectory, String icon) {
        Vector v = new Vector(15);
        v.add("[Desktop Entry]");
        v.add("Type=Application");
        v.add("Name=" + name);
        v.add("Comment=" + description);
        // Target and arguments are joined by one space, so empty arguments leave a trailing space,
        // e.g. "Exec=/opt/app/run ".
        v.add("Exec=" + target + " " + arguments);
        v.add("Path=" + workingDirectory);
        v.add("Icon=" + icon);
        v.add("Encoding=UTF-8");
        v.add("Terminal=false");
        v.add("Categories=Application;");
        return v;
    }

    @Override
    public Vector buildExecItem(String name, String description, String target, String arguments, String workingDirectory, String icon) {
        return null; 
    }
}

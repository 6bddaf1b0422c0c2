/*
 * Vista handler reading its application and program-files directories from the public and
 * ProgramFiles environment variables.
 */
package jalronor.oshandler;

public class winVistaOsHandler extends defaultWindowsOsHandler {

    public String createApplicationDir() {
        return getEnvironmentVariable("public");
    }

    public String createProgramFilesDir() {
        return getEnvironmentVariable("ProgramFiles");
    }
}

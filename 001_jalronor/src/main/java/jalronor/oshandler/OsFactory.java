/*
 * Chooses the IOsHandler for the running system by comparing the lowercased os.name.
 */
package jalronor.oshandler;

/**
 * Az os.name szerinti IOsHandler előállítása.
 */
public class OsFactory {

    public static IOsHandler getOsHandler() {
        if (IOsHandler.OS_NAME.equals("windows vista")) {
            return new winVistaOsHandler();
        }
        if (IOsHandler.OS_NAME.equals("windows 7")) {
            return new winWin7OsHandler();
        }
        // Must come after the exact checks, because "windows vista" and "windows 7" also start
        // with "windows".
        if (IOsHandler.OS_NAME.startsWith("windows")) {
            return new defaultWindowsOsHandler();
        }
        return new defaultLinuxOsHandler();
    }
}

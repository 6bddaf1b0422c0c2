package jalronor;

import jalronor.gui.DebugInfo;

/**
 *
 * <p>Description: Hibakezelésért felelős</p>
 */
public class ErrorHandler {

    /**
     * Debug futtatás van e?
     * <br>true=debug módban fut (pl. a hibaüzenet nem csak az usernek szól)
     * <br>false=normál mód
     */
    boolean debugOn = false;

    /**
     * A paraméterként beállított debugOn érték alapján felhúzza a hibakezelőt
     * @param debug true minden fel lesz jegyezve.
     */
    public ErrorHandler(boolean debug) {
        this.debugOn = debug;
    }

    public void log(String msg) {
        if (debugOn) {
            DebugInfo.showMessage(msg);
        }
    }

    public boolean isDebugOn() {
        return debugOn;
    }

    public void setDebugOn(boolean debugOn) {
        this.debugOn = debugOn;
    }

    /**
     *
     * @param code String
     * @param userText String
     * @param ex Exception
     * @param ob Object
     * @return String
     */
    public String errAdmin(String code, String userText, Exception ex, Object ob) {
        // userText=Rendes user üzenet
        // ex=a hibát kidobó exception
        // ob=Adott esetben plusz paraméterek
        String text;
        if (debugOn) {
            text = "(" + code + ") " + userText + " : " + (ob == null ? (ex == null ? "" : ex.toString()) : ob.toString());
        }
        else {
            text = "(" + code + ") " + userText + " : " + (ob == null?"": ob.toString());
        }

        eventlog(text);
        return text;
    }

    public void eventlog(String msg) {
        DebugInfo.showMessage(msg);
    }
}

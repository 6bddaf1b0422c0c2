package jalronor;

import jalronor.gui.DebugInfo;

/**
 * <b>Hibakezel</b> objektum
 * 
 * A hibaüzenet minden esetben String típusként lehet visszaadni. <br>
 * A hibakód szerinti azonosítás (String id) alapján lehet elemezni a visszaadott
 * üzenetet. <br>
 * Error handling with debug mode (boolean debugOn).
 */
public class ErrorHandler {

	boolean debugOn = false;

	/**
	 * Konstruktor
	 */
	public ErrorHandler(boolean debugOn) {

		this.debugOn = debugOn;

	}

	/**
	 * Naplófájl bejegyzés (csak debug esetén)
	 */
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
	 * Felhasználót tájékoztató üzenet gyártása
	 */
	public String errAdmin(String id, String msg, Exception e, Object o) {

		String errmsg;
		if (debugOn) {
			errmsg = "(" + id + ") " + msg + " : " + (o == null ? (e == null ? "" : e.toString()) : o.toString());
		} else {
			errmsg = "(" + id + ") " + msg + " : " + (o == null ? "" : o.toString());
		}
		eventlog(errmsg);
		return errmsg;

	}

	/**
	 * Eseménynapló bejegyzés (mindig)
	 */
	public void eventlog(String msg) {

		DebugInfo.showMessage(msg);

	}
}

package jalronor.gui;

/**
 * Nyomkövetési üzenetek kiírása a konzolra.
 */
public class DebugInfo {

    public static void showMessage(String msg) {
        System.out.println(msg);
    }
}

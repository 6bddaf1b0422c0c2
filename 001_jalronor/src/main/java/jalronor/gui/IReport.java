package jalronor.gui;

import java.util.Hashtable;

/**
 * Egy munkaszál (kicsomagolás, beállítások, eltávolítás) visszajelzései.
 */
public interface IReport {

    /** egy lépés (állomány) kezdete */
    public void inFormStart(String msg, String info, long size);

    /** egy lépés (állomány) vége */
    public void inFormEnd(String msg, String info, long size);

    /** a munka eredménye, hiba esetén az üzenettel */
    public void setResult(boolean result, String msg, Hashtable data);
}

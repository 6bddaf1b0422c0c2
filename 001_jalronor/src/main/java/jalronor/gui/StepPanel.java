package jalronor.gui;

import java.util.Hashtable;

import javax.swing.JPanel;

/**
 * A telepítő egy lapja: a MainFrame ezen keresztül állítja be, indítja és zárja le.
 */
public abstract class StepPanel extends JPanel {

    /** megjelenés beállítása */
    public abstract void guiRefresh() throws Exception;

    /** megjeleníthető-e a lap */
    public abstract boolean isActivate();

    /** a lap paraméterei a konfigurációból */
    public abstract void setParams(Hashtable params);

    /** a lap indítása a globális paraméterekkel */
    public abstract boolean start(Hashtable params);

    /** továbbléphet-e (stop: megszakítás) */
    public abstract boolean isFinished(boolean stop);

    /** a lap eredményei a globális paraméterekbe */
    public abstract Hashtable end();

    /**
     * Lets callers refresh without handling the checked exception. A failure is only printed.
     */
    public void refresh() {
        try {
            guiRefresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

package jalronor.gui;

/**
 * A telepítő lapjai közötti navigáció (a MainFrame valósítja meg).
 */
public interface INavigation {

    public void cancel();

    public void back();

    public void fwd();

    public void end();
}

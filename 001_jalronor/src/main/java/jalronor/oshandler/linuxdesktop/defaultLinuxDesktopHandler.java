package jalronor.oshandler.linuxdesktop;

/**
 * A Linux asztali környezetek kezelőinek közös őse.
 */
public abstract class defaultLinuxDesktopHandler implements ILinuxDesktopHandler {
}

/*
 * Finds a writable desktop folder and a KDE menu folder in the user's home, and builds the lines
 * of a desktop-entry launcher; the methods share no state. Path lookups print any exception and
 * return null.
 */
package jalronor.oshandler.linuxdesktop;

import java.io.File;
import java.util.Vector;

public class KdeDesktop extends defaultLinuxDesktopHandler
{



	/**
	 * Checks Desktop, then Munkaasztal, under the home directory; each must exist, be a directory
	 * and be writable, else null.
	 */
	public File getDesktopPath()
	{
		File desktop;
		try
		{
			desktop=new File(System.getProperty("user.home")+File.separator+"Desktop");
			if (desktop.exists()&&desktop.isDirectory()&&desktop.canWrite())
			{
				return desktop;
			}
			else
			{
				desktop=new File(System.getProperty("user.home")+File.separator+"Munkaasztal");
				if (desktop.exists()&&desktop.isDirectory()&&desktop.canWrite())
				{
					return desktop;
				}
				else
					return null;
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}

	}


	public File getMenuPath(String menuname) {
		try {
			File menusource;
			String sharepath=System.getProperty("user.home")+File.separator+".kde"+File.separator+"share";
			// applnk-mdk wins when present; otherwise applnk is used without checking that it
			// exists.
			menusource=new File(sharepath+File.separator+"applnk-mdk");
			if (!menusource.exists()) menusource=new File(sharepath+File.separator+"applnk");
			menusource=new File(menusource,menuname);
			// A missing menu folder is created with its parents; null if that fails or a
			// non-directory already holds the name.
			if (!menusource.exists()) {
				if ( menusource.mkdirs())
					return menusource;
				else
					return null;
			}
			else if (!menusource.isDirectory()) return null;
			return menusource;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Returns one string per entry line, without line terminators, in file order.
	 */
	public Vector buildItem(String iconname,String comment,String path,String parameters,String workingdir, String icon){
		Vector iconcontent=new Vector(15);
		iconcontent.add("[Desktop Entry]");
		iconcontent.add("Type=Application");
		iconcontent.add("Name="+iconname);
		iconcontent.add("Comment="+comment);
		iconcontent.add("Exec= "+path+" "+parameters);
		iconcontent.add("Path="+workingdir);
		iconcontent.add("Icon="+icon);
		iconcontent.add("Encoding=UTF-8");
		iconcontent.add("Terminal=false");
		return iconcontent;
	}

}

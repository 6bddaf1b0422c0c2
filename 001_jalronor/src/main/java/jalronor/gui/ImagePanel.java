/*
 * Shows a step that displays one image, taken through the Resource loader under the name stored as
 * "imagepanel.imagename" in the shared settings table. The image is loaded while the panel is
 * built. Parameters are ignored, and isFinished always returns false, so this step never reports
 * itself finished.
 */
package jalronor.gui;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class ImagePanel extends StepPanel  {
	Hashtable gp;
	JLabel image_panel = new JLabel(); 
	String docname;
	URL url;
	Resource resources;

	public ImagePanel(Hashtable params) {
		gp = params;
		resources = (Resource)gp.get("parameter.option.resources");
		try {
			createElements();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void createElements() throws Exception {
  
		this.setLayout(new GridBagLayout());
		GridBagConstraints gridbag = new GridBagConstraints();
		
		gridbag.gridx=0;
		gridbag.gridy=0;
		// REMAINDER gives the single label the whole row and column.
		gridbag.gridwidth=GridBagConstraints.REMAINDER;
		gridbag.gridheight=GridBagConstraints.REMAINDER;
		gridbag.weightx=0;
		gridbag.weighty=0;
		gridbag.anchor = GridBagConstraints.WEST;
		gridbag.fill= GridBagConstraints.CENTER;
		gridbag.insets= new Insets(0,0,0,0);
		gridbag.ipadx=0;
		gridbag.ipady=0;
		add(image_panel,gridbag);
		// The Resource loader turns the configured name into a URL, and the Toolkit makes the
		// image from it for the label's icon.
		image_panel.setIcon(new ImageIcon(Toolkit.getDefaultToolkit().createImage(resources.getResource((String)gp.get("imagepanel.imagename")))));
		guiRefresh();
	}
	@Override
	public void guiRefresh() throws Exception {
	  this.setOpaque(false);
	  // The background colour comes from the shared settings, and validate lays the panel out
	  // again.
	  this.setBackground((Color)gp.get("gui.color.bgrnd"));
	  validate();
	}
  
	@Override
	public boolean isActivate() {
		return true;
	}
	
	@Override
	public void setParams(Hashtable params) {
	}

	@Override
	public boolean start(Hashtable start_params) {
		return true;
	}

	@Override
	public boolean isFinished(boolean stop) {
		return false;
	}

	@Override
	public Hashtable end() {
		return null;
	}
}

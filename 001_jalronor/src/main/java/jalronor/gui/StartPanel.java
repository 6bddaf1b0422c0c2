/*
 * Wizard step that shows one message label, styled from the shared gp table and filled from the
 * step's info parameter; it accepts every transition and returns no data.
 */
package jalronor.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.util.Hashtable;

import javax.swing.JLabel;

public class StartPanel extends StepPanel {

	Hashtable gp;
	JLabel info_lab = new JLabel("");
	String info;

	public StartPanel(Hashtable gp) {
		this.gp = gp;

		try {
			createElements();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Elemek létrehozása, elrendezése
	 * @throws java.lang.Exception
	 */
	public void createElements() throws Exception {

		setLayout(new GridBagLayout());

		GridBagConstraints gc = new GridBagConstraints();

		gc.gridx = 0;
		gc.gridy = 0;
		// REMAINDER width and height make the label the only cell in the grid.
		gc.gridwidth = GridBagConstraints.REMAINDER;
		gc.gridheight = GridBagConstraints.REMAINDER;
		gc.weightx = 0;
		gc.weighty = 0;
		gc.anchor = GridBagConstraints.WEST;
		gc.fill = GridBagConstraints.CENTER;
		gc.insets = new Insets(0, 10, 0, 10);
		gc.ipadx = 0;
		gc.ipady = 0;
		add(info_lab, gc);

		// info is still null here, so the label stays empty until setParams.
		guiRefresh();
	}

	/**
	 * Megjelenés beállítása
	 * @throws java.lang.Exception
	 */
	public void guiRefresh() throws Exception {

		setOpaque(false);
		setBackground(SystemColor.control);

		// gp must hold gui.font.msg, gui.color.title, gui.color.bgrnd and gui.dimension.steppanel
		// with these types, or the casts throw.
		info_lab.setFont((Font) gp.get("gui.font.msg"));
		info_lab.setForeground((Color) gp.get("gui.color.title"));
		info_lab.setText(info);

		setBackground((Color) gp.get("gui.color.bgrnd"));
		// Equal minimum, maximum and preferred sizes pin the panel to the step size.
		setMinimumSize((Dimension) gp.get("gui.dimension.steppanel"));
		setMaximumSize((Dimension) gp.get("gui.dimension.steppanel"));
		setPreferredSize((Dimension) gp.get("gui.dimension.steppanel"));
	}

	public boolean isActivate() {
		return true;
	}

	/**
	 * Revalidating lets the layout adapt to the new text length.
	 */
	public void setParams(Hashtable params) {
		info = (String) params.get("info");
		info_lab.setText(info);

		validate();
	}

	public boolean start(Hashtable params) {
		return true;
	}

	public boolean isFinished(boolean next) {
		return true;
	}

	/**
	 * This step passes no results on.
	 */
	public Hashtable end() {
		return null;
	}
}

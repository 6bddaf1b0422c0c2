/*
 * Header for the wizard: a title label above a stretched etched separator, styled from gp. The
 * title starts as a fixed default and is replaced by the title parameter in setParams; like the
 * other steps it accepts every transition and returns nothing.
 */
package jalronor.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

public class TitlePanel extends StepPanel {
	private Hashtable gp;
	private JLabel title_lab = new JLabel();
	private JSeparator sep = new JSeparator(SwingConstants.HORIZONTAL);
	String title = "Start oldal";

	public TitlePanel(Hashtable g) {
		gp = g;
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
		gc.gridwidth = 1;
		gc.gridheight = 1;
		gc.weightx = 0;
		gc.weighty = 0;
		gc.anchor = GridBagConstraints.WEST;
		gc.fill = GridBagConstraints.NONE;
		gc.insets = new Insets(0, 10, 0, 10);
		add(title_lab, gc);

		// The separator row takes all extra space (weights 1) and fills horizontally, and ipadx
		// widens it by 100 pixels.
		gc.gridx = 0;
		gc.gridy = 1;
		gc.gridwidth = 1;
		gc.gridheight = 1;
		gc.weightx = 1;
		gc.weighty = 1;
		gc.anchor = GridBagConstraints.CENTER;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.insets = new Insets(5, 10, 3, 10);
		gc.ipadx = 100;
		gc.ipady = 1;
		add(sep, gc);

		title_lab.setText(title);

		EtchedBorder border = new EtchedBorder();
		sep.setBorder(border);

		guiRefresh();
	}

	/**
	 * Megjelenés beállítása
	 * @throws java.lang.Exception
	 */
	public void guiRefresh() throws Exception {

		setOpaque(false);
		setBackground((Color) gp.get("gui.color.bgrnd"));
		title_lab.setFont((Font) gp.get("gui.font.title"));
		title_lab.setForeground((Color) gp.get("gui.color.title"));
		// A preferred height of 1 keeps the separator a thin line.
		sep.setPreferredSize(new Dimension(0, 1));

		setBackground((Color) gp.get("gui.color.bgrnd"));
		setMinimumSize(new Dimension(100, 30));
		// Width is fixed at 100 while height comes from the layout's current preferred size, so
		// the header height follows the font and insets.
		setPreferredSize(new Dimension(100, (int) getPreferredSize().getHeight()));
	}

	public boolean isActivate() {
		return true;
	}

	public void setParams(Hashtable params) {
		// A missing title parameter sets null and blanks the label.
		title = (String) params.get("title");
		title_lab.setText(title);

		validate();
	}

	public boolean start(Hashtable params) {
		return true;
	}

	public boolean isFinished(boolean next) {
		return true;
	}

	public Hashtable end() {
		return null;
	}
}

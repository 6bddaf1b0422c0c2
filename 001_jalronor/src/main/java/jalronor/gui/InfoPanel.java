/*
 * Shows a fixed-size information step: a heading label above a scrollable, read-only text area.
 * The constructor builds the layout, then guiRefresh applies sizes, fonts and colours from the
 * shared table gp and copies the current strings into the widgets. setParams later replaces the
 * two strings from the step's "info" and "text" parameters. The step sets no conditions: it can
 * always be activated, start and isFinished return true, and end returns no result table.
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
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Lépésen belül egy panelen információt jelenít meg. Paraméterek: [info] - a panel info
 * felirata; [text] - a panel szöveges tartalma.
 */
public class InfoPanel extends StepPanel {
    /**
     * Shared settings table from the constructor; guiRefresh casts its entries by key, so each key
     * it reads must hold a value of the matching type.
     */
    Hashtable gp;

    JLabel info_lab = new JLabel("");
    JScrollPane text_pane = new JScrollPane();
    JTextArea text_area = new JTextArea();

    String info = "";
    String text = "";

    public InfoPanel(Hashtable params) {
        gp = params;

        try {
            createElements();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the label in row 0 and the scroll pane in row 1 of one column, then calls guiRefresh,
     * when both strings are still empty.
     */
    public void createElements() throws Exception {
        this.setLayout(new GridBagLayout());

        GridBagConstraints gridbag = new GridBagConstraints();

        // info felirat
        gridbag.gridx = 0;
        gridbag.gridy = 0;
        gridbag.gridwidth = 1;
        gridbag.gridheight = 1;
        gridbag.weightx = 0.0;
        gridbag.weighty = 0.0;

        gridbag.anchor = GridBagConstraints.WEST;
        gridbag.fill = GridBagConstraints.CENTER;

        gridbag.insets = new Insets(0, 20, 0, 10);
        this.add(info_lab, gridbag);

        // szöveg panel
        gridbag.gridy = 1;
        gridbag.weightx = 1.0;
        gridbag.insets = new Insets(5, 20, 0, 10);

        text_pane.setPreferredSize(new Dimension(400, 150));
        this.add(text_pane, gridbag);
        // The text area becomes the scroll pane's view, so lines that do not wrap scroll sideways
        // instead of being cut off.
        text_pane.getViewport().add(text_area, null);
        text_area.setEditable(false);

        guiRefresh();
    }

    public void guiRefresh() throws Exception {
        setOpaque(false);

        // Using one stored dimension as maximum, preferred and minimum size fixes the panel's size
        // in its container.
        this.setMaximumSize((Dimension)(gp.get("gui.dimension.steppanel")));
        this.setPreferredSize((Dimension)(gp.get("gui.dimension.steppanel")));
        this.setMinimumSize((Dimension)(gp.get("gui.dimension.steppanel")));
        this.setBackground((Color)(gp.get("gui.color.bgrnd")));

        info_lab.setFont((Font)(gp.get("gui.font.msg")));
        info_lab.setForeground((Color)(gp.get("gui.color.title")));
        info_lab.setBackground((Color)(gp.get("gui.color.bgrnd")));

        text_area.setLineWrap(false);
        text_area.setForeground((Color)(gp.get("gui.color.fgrnd")));

        info_lab.setText(info);
        text_area.setText(text);
        // After the text is replaced the caret goes back to the start, so the view opens at the
        // first line.
        text_area.setCaretPosition(0);

        this.validate();
    }

    public boolean isActivate() {
        return true;
    }

    /**
     * Writes straight into the widgets, so the new strings appear without another guiRefresh call.
     */
    public void setParams(Hashtable params) {
        info = (String)(params.get("info"));
        info_lab.setText(info);

        text = (String)(params.get("text"));
        text_area.setText(text);
    }

    public boolean start(Hashtable start_params) {
        return true;
    }

    public boolean isFinished(boolean stop) {
        return true;
    }

    public Hashtable end() {
        return null;
    }
}

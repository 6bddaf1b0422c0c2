/*
 * A step panel that only displays content: a heading label above a read-only, scrollable text
 * area. setParams fills both from the "info" and "text" entries, and guiRefresh applies colours,
 * fonts and the fixed panel size from the shared gp table. The lifecycle methods always report the
 * step as active and finished, and end adds nothing to the results.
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

public class InfoPanel extends StepPanel {

   /**
    * Shared settings table. guiRefresh casts its "gui.*" entries to Color, Font and Dimension, so
    * those keys must be present with those types before the constructor runs.
    */
   Hashtable gp;
   JLabel info_lab = new JLabel("");
   JScrollPane text_pane = new JScrollPane();
   JTextArea text_area = new JTextArea();
   String info = "";
   String text = "";

   public InfoPanel(Hashtable gp) {
      this.gp = gp;
      try {
         createElements();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public void createElements() throws Exception {

      this.setLayout(new GridBagLayout());

      GridBagConstraints constraints = new GridBagConstraints();
      constraints.gridx = 0;
      constraints.gridy = 0;
      constraints.gridwidth = 1;
      constraints.gridheight = 1;
      constraints.weightx = 0;
      constraints.weighty = 0;
      constraints.anchor = GridBagConstraints.WEST;
      constraints.fill = GridBagConstraints.CENTER;
      // The 20-pixel left inset matches the text pane in the next row, so the heading and the text
      // line up.
      constraints.insets = new Insets(0, 20, 0, 10);
      this.add(info_lab, constraints);

      constraints.gridy = 1;
      constraints.weightx = 1;
      constraints.insets = new Insets(5, 20, 0, 10);
      text_pane.setPreferredSize(new Dimension(400, 150));
      this.add(text_pane, constraints);
      // The text area goes into the scroll pane's viewport, not directly into the panel, so long
      // text scrolls inside the fixed 400x150 pane.
      text_pane.getViewport().add(text_area, null);

      text_area.setEditable(false);
      guiRefresh();
   }

   public void guiRefresh() throws Exception {
      setOpaque(false);
      setMaximumSize((Dimension) gp.get("gui.dimension.steppanel"));
      setPreferredSize((Dimension) gp.get("gui.dimension.steppanel"));
      setMinimumSize((Dimension) gp.get("gui.dimension.steppanel"));
      setBackground((Color) gp.get("gui.color.bgrnd"));
      info_lab.setFont((Font) gp.get("gui.font.msg"));
      info_lab.setForeground((Color) gp.get("gui.color.title"));
      info_lab.setBackground((Color) gp.get("gui.color.bgrnd"));
      text_area.setLineWrap(false);
      text_area.setForeground((Color) gp.get("gui.color.fgrnd"));
      // The stored strings are pushed back into the components, so a refresh after setParams keeps
      // the current content.
      info_lab.setText(info);
      text_area.setText(text);
      // Moving the caret to 0 makes the scroll pane show the start of the text rather than the
      // end.
      text_area.setCaretPosition(0);

      this.validate();
   }

   public boolean isActivate() {
      return true;
   }

   public void setParams(Hashtable params) {
      info = (String) params.get("info");
      info_lab.setText(info);
      text = (String) params.get("text");
      text_area.setText(text);
   }

   public boolean start(Hashtable params) {
      return true;
   }

   public boolean isFinished(boolean exiting) {
      return true;
   }

   /**
    * Returns no result table, because this step only displays text.
    */
   public Hashtable end() {
      return null;
   }
}

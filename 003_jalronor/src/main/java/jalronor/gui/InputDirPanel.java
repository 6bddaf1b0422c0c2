/*
 * Lets the user choose a destination directory, either typed in or picked with a directories-only
 * file chooser, and checks it when the step is left. setParams sets the prompt and the starting
 * path: a non-empty value already stored in gp under resultkey wins, then the token-expanded
 * "destdir", then the user's home directory. isFinished offers to create a missing directory,
 * records each directory it creates in a list shared through gp, and confirms write access by
 * writing and deleting a probe file. end returns the typed path under resultkey, so setParams must
 * have run first.
 */
package jalronor.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class InputDirPanel
   extends StepPanel
   implements ActionListener {

   private Hashtable gp;
   private String info;
   private String text;
   /**
    * Canonical path of the last directory approved in the chooser.
    */
   private String inputValue = "";
   /**
    * Key, supplied by setParams, under which end returns the chosen path and under which an
    * earlier choice is looked up in gp.
    */
   private String resultkey;

   private JPanel inputPanel = new JPanel();
   private JButton btnBrowse = new JButton();
   private JTextField textInput = new JTextField();
   private JLabel lblInfo = new JLabel();
   private JTextArea textArea = new JTextArea();

   private TitledBorder titledBorder = new TitledBorder("");
   /**
    * Rebuilt on every browse click, so each dialog starts in the directory chosen at that moment.
    */
   JFileChooser jfc;
   FileUtil fu;
   /**
    * The same Vector object that is stored in gp, so directories added here are visible to every
    * other holder of that gp entry.
    */
   Vector resultdirs;
   String destdir = "";
   /**
    * Fallback start directory for the chooser, used when the current path does not exist.
    */
   String fcdir = null;
   /**
    * Name of the probe file used to test that the chosen directory can be written.
    */
   public final static String TMP_FILE = "enyk.tmp";

   public InputDirPanel(Hashtable gp) {

      this.gp = gp;
      try {
         initDataStore();
         createElements();

      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Reuses an existing directory list if gp already has one, or creates one and registers it, so
    * all panels sharing gp append to one list.
    */
   private void initDataStore() {
       if (gp.containsKey("parameter.option.install.dirlist")) {
           resultdirs = (Vector) gp.get("parameter.option.install.dirlist");
       } else {
           resultdirs = new Vector();
           gp.put("parameter.option.install.dirlist", resultdirs);
       }
   }

   public void createElements() throws Exception {

      // fu is created here, and setParams relies on it for token replacement, so setParams only
      // works after createElements has succeeded.
      fu = new FileUtil();
      textArea.setEditable(false);
      textArea.setWrapStyleWord(true);
      textArea.setLineWrap(true);
      textArea.setOpaque(false);

      textArea.setFont((Font) gp.get("gui.font.msg"));
      this.setBackground(SystemColor.control);
      btnBrowse.setOpaque(false);
      btnBrowse.addActionListener(this);
      btnBrowse.setForeground((Color) gp.get("gui.color.fgrnd"));
      btnBrowse.setText((String) gp.get("btn.text.browse"));
      textInput.setColumns(5);
      inputPanel.setOpaque(false);
      titledBorder.setTitle((String) gp.get("file.browser.border.title"));
      titledBorder.setTitleFont((Font) gp.get("gui.font.msg"));

      EtchedBorder eB = new EtchedBorder();
      titledBorder.setBorder(eB);
      inputPanel.setBorder(titledBorder);
      lblInfo.setFont((Font) gp.get("gui.font.msg"));

      // Layoutok illesztese
      this.setLayout(new GridBagLayout());
      inputPanel.setLayout(new GridBagLayout());

      GridBagConstraints constraints = new GridBagConstraints();
      constraints.gridx = 0;
      constraints.gridy = 0;
      constraints.gridwidth = 1;
      constraints.gridheight = 1;
      constraints.weightx = 0;
      constraints.weighty = 0;
      constraints.anchor = GridBagConstraints.WEST;
      constraints.fill = GridBagConstraints.NONE;
      constraints.insets = new Insets(0, 20, 0, 10);
      this.add(lblInfo, constraints);

      constraints.gridy = 1;
      constraints.weightx = 1;
      constraints.weighty = 1;
      constraints.anchor = GridBagConstraints.CENTER;
      constraints.fill = GridBagConstraints.BOTH;
      constraints.insets = new Insets(5, 20, 5, 5);
      // The small preferred width lets the BOTH fill and weightx decide the real width, while the
      // height of 100 reserves room for wrapped text.
      textArea.setPreferredSize(new Dimension(20, 100));
      this.add(textArea, constraints);

      constraints.gridy = 2;
      constraints.weighty = 0;
      // Spanning two columns lets the bordered input row stretch across the panel.
      constraints.gridwidth = 2;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.insets = new Insets(5, 10, 10, 5);
      this.add(inputPanel, constraints);

      constraints.gridx = 0;
      constraints.gridy = 0;
      constraints.gridwidth = 1;
      constraints.gridheight = 1;
      constraints.weightx = 1;
      constraints.weighty = 0;
      constraints.anchor = GridBagConstraints.CENTER;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.insets = new Insets(5, 5, 5, 5);
      // Only the text field has weightx 1, so it takes the extra width and the browse button stays
      // at its natural size.
      inputPanel.add(textInput, constraints);

      constraints.gridx = 1;
      constraints.weightx = 0;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.insets = new Insets(5, 0, 5, 5);
      inputPanel.add(btnBrowse, constraints);

      guiRefresh();
   }

   public void initFileChooser(File f) {
      jfc = new JFileChooser(f);
      jfc.setDialogTitle((String) gp.get("filechooser.title"));
      jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
      jfc.setBackground((Color) gp.get("gui.color.bgrnd"));
      jfc.setDoubleBuffered(true);
   }

   public void guiRefresh() throws Exception {
      setOpaque(false);
      setBackground((Color) gp.get("gui.color.bgrnd"));
      inputPanel.setBackground((Color) gp.get("gui.color.bgrnd"));
      setMaximumSize((Dimension) gp.get("gui.dimension.steppanel"));
      setPreferredSize((Dimension) gp.get("gui.dimension.steppanel"));
      setMinimumSize((Dimension) gp.get("gui.dimension.steppanel"));
      textArea.setForeground((Color) gp.get("gui.color.fgrnd"));
      lblInfo.setForeground((Color) gp.get("gui.color.fgrnd"));
      titledBorder.setTitleColor((Color) gp.get("gui.color.fgrnd"));
      btnBrowse.setVisible(true);

      this.validate();
   }

   public boolean isActivate() {
      return true;
   }

   public void setParams(Hashtable params) {
      resultkey = (String) params.get("resultkey");
      info = (String) params.get("info");
      lblInfo.setText(info);
      text = (String) params.get("text");
      textArea.setText(text);
      if (params.containsKey("fcdir")) {
         try {
            // If token replacement throws, fcdir keeps its previous value, which may still be
            // null.
            fcdir = fu.replaceTokens((String)params.get("fcdir"), gp);
         }
         catch (Exception e) {}
      }

      // An earlier non-empty choice stored under resultkey wins, so coming back to this step shows
      // the previous path instead of the default.
      if (gp.containsKey(resultkey) && ((String) gp.get(resultkey)).length() != 0) {
         textInput.setText((String) gp.get(resultkey));
      }
      else if (params.containsKey("destdir")) {
         try {
             destdir = fu.replaceTokens((String)params.get("destdir"), gp);
             File df = new File(destdir);
             // Going through File.getPath gives the path with platform separators.
             textInput.setText(df.getPath());
          }
          catch (Exception e) {
             textInput.setText("");
          }
      }
      else {
         // Used when neither a stored value nor a "destdir" parameter exists.
         textInput.setText(System.getProperty("user.home"));
      }
      boolean enable = true;
      // The fields are disabled only when the key named by "readonlykey" exists in gp and holds
      // Boolean.TRUE; the value must be a Boolean for the cast.
      if (params.containsKey("readonlykey")) {
         String rokey = (String) params.get("readonlykey");
         if (gp.containsKey(rokey)) {
            Boolean ro = (Boolean) gp.get(rokey);
            if (ro.booleanValue()) enable = false;
         }
      }
      enableComponents(enable);
   }

   /**
    * Enables or disables the text field and browse button together, then reapplies styling; a
    * failed refresh is ignored.
    */
   private void enableComponents(boolean enable) {
       textInput.setEnabled(enable);
       btnBrowse.setEnabled(enable);
       try {
           guiRefresh();
       }
       catch  (Exception e) {}
   }
   public boolean start(Hashtable params) {
      return true;
   }

   public boolean isFinished(boolean exiting) {
      // When leaving the wizard, validation is skipped entirely.
      if (exiting) return true;

      File dest = null;
      // An empty path keeps the user on this step without showing any message.
      if (textInput.getText().length() == 0) return false;
      try {
         dest = new File(textInput.getText());
         if (!dest.exists()) {
            // Asks whether to create the missing directory; answering No or closing the dialog
            // keeps the user on the step.
            int result = JOptionPane.showOptionDialog(this,
               "A könyvtár nem létezik. Létrehozza? ",
               "Könyvtár létrehozása",
               JOptionPane.YES_NO_OPTION,
               JOptionPane.QUESTION_MESSAGE,
               null, null, null);
            if (result != JOptionPane.YES_OPTION) return false;
            if (!createDir(dest)) return false;
         }
         // Both existing and newly created directories must pass the write probe before the step
         // can finish.
         return chkWriteFile(dest);

      } catch (Exception e) {
         JOptionPane.showMessageDialog(this, "Hiba a könyvtár létrehozása során: " + dest.getPath(), "Hiba", JOptionPane.ERROR_MESSAGE);
         return false;
      }
   }

   /**
    * mkdirs also creates missing parents, but only the target directory itself is added to
    * resultdirs.
    */
   private boolean createDir(File f) {
      if (!f.mkdirs()) {
         JOptionPane.showMessageDialog(this, "Hiba a könyvtár létrehozása során: " + f.getPath(), "Hiba", JOptionPane.ERROR_MESSAGE);
         return false;
      }
      else resultdirs.add(f);
      return true;
   }

   /**
    * Proves write access by creating the probe file in the directory, writing one empty line and
    * deleting it; any IOException closes and removes what was made and shows an error.
    */
   private boolean chkWriteFile(File f) {
      File tmp = null;
      PrintWriter o = null;
      try {
         tmp = new File(f.getAbsolutePath() + File.separator + InputDirPanel.TMP_FILE);
         o = new PrintWriter(new BufferedWriter(new FileWriter(tmp)));
         o.println();
         o.close();
         // Clearing o after the close stops the catch block from closing the writer a second time.
         o = null;
         tmp.delete();
         return true;
      } catch (IOException ex) {
         try {
            if (o != null) o.close();
            if (tmp != null && tmp.exists()) tmp.delete();
         }
         catch (Exception ignore) {}
         JOptionPane.showMessageDialog(this, "Nincs jogosultság a könyvtár írásához: " + f.getPath(), "Hiba", JOptionPane.ERROR_MESSAGE);
            return false;
         }
      }

      public Hashtable end() {
         // Returns a single entry, the text field contents under resultkey, whether typed or
         // chosen in the dialog.
         Hashtable retparams = new Hashtable();
         retparams.put(resultkey, textInput.getText());
         return retparams;
      }

      public void actionPerformed(ActionEvent e) {
         if (e.getSource() == btnBrowse) {
            File f = null;
            // Start directory: the typed path if any, else destdir, else the user's home. For
            // example, with an empty field and an empty destdir the chooser opens in the home
            // directory.
            if(  textInput.getText().length() == 0) {
                if (destdir.length() == 0)
                    f = new File(System.getProperty("user.home"));
                else
                    f = new File(destdir);
            }
            else {
                f = new File(textInput.getText());
            }
            // If that start path does not exist and fcdir was given, the chooser opens in fcdir
            // instead.
            if (! f.exists() && fcdir != null ) f = new File(fcdir);
             initFileChooser(f);
            int result = jfc.showOpenDialog(this);

            try {
               if (result == JFileChooser.APPROVE_OPTION) {
                  // The canonical path resolves relative parts and links; if it throws an
                  // IOException, the field keeps its old text.
                  inputValue = jfc.getSelectedFile().getCanonicalPath();
                  textInput.setText(inputValue);
               }

            } catch (IOException ex) {}
         }
      }
   }

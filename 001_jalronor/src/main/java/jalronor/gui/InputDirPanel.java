/*
 * Asks the user for a target directory, checks it and reports it under a configurable key.
 * setParams fills the text field from an earlier value, a resolved "destdir" parameter or the
 * user's home directory, and the browse button opens a directories-only chooser that writes its
 * choice back into the field. isFinished accepts the path only if it exists or the user agrees to
 * create it, and a test file can then be written into it. Each directory this panel creates is
 * appended to a Vector kept in the shared table gp, and end returns the path as an absolute path.
 * The constructor has to finish before setParams is called, because setParams uses the FileUtil
 * that createElements creates.
 */
package jalronor.gui;

import jalronor.oshandler.OsFactory;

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

/**
 * Könyvtárválasztó panel: beviteli mező és tallózás gomb, a kiválasztott könyvtár
 * szükség esetén létrejön és írhatósága ellenőrzésre kerül.
 */
public class InputDirPanel extends StepPanel implements ActionListener {
    /**
     * Shared settings table: it supplies fonts, colours, texts and earlier results, and it holds
     * the list of created directories.
     */
    private Hashtable gp;
    private String info;
    private String text;
    private String inputValue = "";
    /**
     * Key under which end reports the path and under which setParams looks for an earlier value;
     * it must be given, because Hashtable does not accept a null key.
     */
    private String resultkey;

    private JPanel inputPanel = new JPanel();
    private JButton btnBrowse = new JButton();
    private JTextField textInput = new JTextField();
    private JLabel lblInfo = new JLabel();
    private JTextArea textArea = new JTextArea();
    private TitledBorder titledBorder = new TitledBorder("");

    JFileChooser jfc;
    FileUtil fu;
    /**
     * The same Vector object that is stored in gp, so directories added by createDir can be read
     * by any code that holds gp.
     */
    Vector resultdirs;

    /**
     * Resolved "destdir" parameter; the browse dialog starts here when the field is empty, and the
     * value stays "" if it was never resolved.
     */
    String destdir = "";
    /**
     * Fallback start directory for the chooser, used only when the directory it would otherwise
     * open does not exist; null unless an "fcdir" parameter was resolved.
     */
    String fcdir = null;

    /**
     * Name of the test file that chkWriteFile writes and deletes in the chosen directory.
     */
    public final static String TMP_FILE = "enyk.tmp";

    public InputDirPanel(Hashtable params) {
        gp = params;

        try {
            initDataStore();
            createElements();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses a list already stored in gp, so several directory panels add to one list; the first
     * panel creates the list and stores it.
     */
    private void initDataStore() {
        // Könyvtár lista ellenőrzés
        if(gp.containsKey("parameter.option.install.dirlist")) {
            resultdirs = (Vector)gp.get("parameter.option.install.dirlist");
        } else {
            resultdirs = new Vector();
            gp.put("parameter.option.install.dirlist", resultdirs);
        }
    }

    public void createElements() throws Exception {
        // setParams depends on this helper, so it is created before anything else can fail.
        fu = new FileUtil();
        textArea.setEditable(false);
        textArea.setWrapStyleWord(true);
        textArea.setLineWrap(true);
        textArea.setOpaque(false);
        textArea.setFont((Font)(gp.get("gui.font.msg")));

        this.setBackground(SystemColor.control);

        // tallózás gomb
        btnBrowse.setOpaque(false);
        btnBrowse.addActionListener(this);
        btnBrowse.setForeground((Color)gp.get("gui.color.fgrnd"));
        btnBrowse.setText((String)gp.get("btn.text.browse"));

        // input text mező
        textInput.setColumns(5);

        //  inputPanel
        inputPanel.setOpaque(false);
        titledBorder.setTitle((String)(gp.get("file.browser.border.title")));
        titledBorder.setTitleFont((Font)gp.get("gui.font.msg"));
        EtchedBorder border = new EtchedBorder();
        titledBorder.setBorder(border);
        inputPanel.setBorder(titledBorder);

        // info label
        lblInfo.setFont((Font)gp.get("gui.font.msg"));

        setLayout(new GridBagLayout());
        inputPanel.setLayout(new GridBagLayout());

        GridBagConstraints gridbag = new GridBagConstraints();

        // lblInfo
        gridbag.gridx = 0;
        gridbag.gridy = 0;
        gridbag.gridwidth = 1;
        gridbag.gridheight = 1;
        gridbag.weightx = 0.0;
        gridbag.weighty = 0.0;
        gridbag.anchor = GridBagConstraints.WEST;
        gridbag.fill = GridBagConstraints.NONE;
        gridbag.insets = new Insets(0, 20, 0, 10);
        this.add(lblInfo, gridbag);

        // textArea

        gridbag.gridy = 1;
        gridbag.weightx = 1.0;
        gridbag.weighty = 1.0;
        gridbag.anchor = GridBagConstraints.CENTER;
        gridbag.fill = GridBagConstraints.BOTH;
        gridbag.insets = new Insets(5, 20, 5, 5);

        // The preferred width is small, but the fill and weight settings stretch the area across
        // the panel, where its text wraps at word boundaries.
        textArea.setPreferredSize(new Dimension(20,100));
        this.add(textArea, gridbag);

        // inputPanel
        gridbag.gridy = 2;
        gridbag.weighty = 0.0;
        gridbag.gridwidth = 2;
        gridbag.fill = GridBagConstraints.HORIZONTAL;
        gridbag.insets = new Insets(5, 10, 10, 5);
        this.add(inputPanel, gridbag);

        // textInput
        gridbag.gridx = 0;
        gridbag.gridy = 0;
        gridbag.gridwidth = 1;
        gridbag.gridheight = 1;
        gridbag.weightx = 1.0;
        gridbag.weighty = 0.0;
        gridbag.anchor = GridBagConstraints.CENTER;
        gridbag.fill = GridBagConstraints.HORIZONTAL;
        gridbag.insets = new Insets(5, 5, 5, 5);
        inputPanel.add(textInput, gridbag);

        //btnBrowse
        gridbag.gridx = 1;
        gridbag.weightx = 0.0;
        gridbag.fill = GridBagConstraints.HORIZONTAL;
        gridbag.insets = new Insets(5, 0, 5, 5);
        inputPanel.add(btnBrowse, gridbag);

        guiRefresh();
    }

    /**
     * Könyvtárválasztó dialógus létrehozása a megadott kezdőkönyvtárral.
     */
    public void initFileChooser(File dir) {
        jfc = new JFileChooser(dir);
        jfc.setDialogTitle((String)(gp.get("filechooser.title")));
        jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        jfc.setBackground((Color)(gp.get("gui.color.bgrnd")));
        jfc.setDoubleBuffered(true);
    }

    /**
     * Also called after the enabled state changes; it reapplies colours and the fixed size and
     * revalidates the layout.
     */
    public void guiRefresh() throws Exception {
        setOpaque(false);
        this.setBackground((Color)(gp.get("gui.color.bgrnd")));
        inputPanel.setBackground((Color)(gp.get("gui.color.bgrnd")));

        this.setMaximumSize((Dimension)(gp.get("gui.dimension.steppanel")));
        this.setPreferredSize((Dimension)(gp.get("gui.dimension.steppanel")));
        this.setMinimumSize((Dimension)(gp.get("gui.dimension.steppanel")));
        textArea.setForeground((Color)(gp.get("gui.color.fgrnd")));
        lblInfo.setForeground((Color)(gp.get("gui.color.fgrnd")));
        titledBorder.setTitleColor((Color)(gp.get("gui.color.fgrnd")));

        btnBrowse.setVisible(true);

        this.validate();
    }

    public boolean isActivate() {
        return true;
    }

    /**
     * The field is filled in this order: a non-empty string already in gp under resultkey, then
     * the resolved "destdir", then the user's home directory. For example, if gp already holds
     * "/opt/app" under resultkey, the field shows "/opt/app" and destdir is not read.
     */
    public void setParams(Hashtable params) {
        // kulcs neve
        resultkey = (String)(params.get("resultkey"));

        // info
        info = (String)(params.get("info"));
        lblInfo.setText(info);

        // text
        text = (String)(params.get("text"));
        textArea.setText(text);

        // filechooser kezdőkönyvtár
        if(params.containsKey("fcdir")) {
            try {
                fcdir = fu.replaceTokens((String)params.get("fcdir"), gp);
            } catch(Exception e) {
            }
        }

        // Beviteli mező értéke
        if(gp.containsKey(resultkey) && ((String)(gp.get(resultkey))).length() != 0) {
            textInput.setText((String)(gp.get(resultkey)));
        } else {
            if(params.containsKey("destdir")) {
                try {
                    destdir = fu.replaceTokens((String)(params.get("destdir")), gp);
                    File file = new File(destdir);

                    // Showing the path of a File object normalises the resolved string as a path
                    // name.
                    textInput.setText(file.getPath());
                } catch(Exception e) {
                    // If "destdir" cannot be resolved, the field is left empty, and isFinished
                    // will not accept an empty field.
                    textInput.setText("");
                }
            } else {
                textInput.setText(OsFactory.getOsHandler().getUserHomeDir());
            }
        }
        boolean enableFlag = true;
        // "readonlykey" names a Boolean entry in gp; when that entry is true, the field and the
        // browse button are disabled.
        if(params.containsKey("readonlykey")) {
            String enkey = (String)params.get("readonlykey");
            if(gp.containsKey(enkey) && ((Boolean)(gp.get(enkey))).booleanValue()) {
                enableFlag = false;
            }
        }
        enableComponents(enableFlag);
    }

    /**
     * Exceptions from the restyling are ignored, so a missing style entry cannot stop setParams.
     */
    private void enableComponents(boolean flag) {
        textInput.setEnabled(flag);
        btnBrowse.setEnabled(flag);
        try {
            guiRefresh();
        } catch(Exception e) {}
    }

    public boolean start(Hashtable start_params) {
        return true;
    }

    /**
     * Ellenőrzi a megadott könyvtárat: ha nem létezik, rákérdez a létrehozásra,
     * majd az írhatóságot vizsgálja.
     */
    public boolean isFinished(boolean stop) {
        // When the step is being left with stop set, it returns true at once without checking,
        // creating or prompting.
        if(stop) {
            return true;
        }

        File dir = null,
             relPath  = null;

        // An empty field keeps the user on this step and shows no message.
        if(textInput.getText().length() == 0) {
            return false;
        } else {
            try {
                // A relative path is resolved against the JVM's working directory, the same way
                // end resolves it.
                relPath = new File(textInput.getText());
                dir = relPath.getAbsoluteFile();
                System.out.println("dir = " + dir);

                // Könyvtár ellenőrzés
                if(dir.exists()) {
                    // nincs probléma a könyvtárral

                } else {
                    // a könyvtár nem létezik válasz doboz
                    System.out.println("dir = " + dir.getAbsolutePath());
                    // Only the Yes answer creates the directory; No or closing the dialog returns
                    // false and the step stays open.
                    if(JOptionPane.showOptionDialog(this,
                            "A könyvtár nem létezik. Létrehozza? ",
                            "Könyvtár létrehozása",
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.QUESTION_MESSAGE,
                            null,
                            null,
                            null) == JOptionPane.YES_OPTION) {

                        if(!createDir(dir)) {
                            return false;
                        }
                    } else {
                        // felhasználó lemond
                        return false;
                    }
                }
                // Reached for existing directories and for newly created ones, so both must pass
                // the write test.
                return chkWriteFile(dir);
            } catch (Exception e) {
                // Any exception during the checks ends in an error dialog and false.
                JOptionPane.showMessageDialog(this,
                    "Hiba a könyvtár létrehozása során: " + dir.getPath(),
                    "Hiba",
                    JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
    } // isFinished()


    /**
     * mkdirs also creates missing parent directories, but only the requested directory is added to
     * the shared list.
     */
    private boolean createDir(File dir) {

        if(!dir.mkdirs()) {
            try {
                System.out.println("dir.getCanonicalPath() = " + dir.getCanonicalPath());
            } catch (IOException e) {
                e.printStackTrace();
            }
            JOptionPane.showMessageDialog(this,
                "Hiba a könyvtár létrehozása során: " + dir.getPath(),
                "Hiba",
                JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // könyvtár listához hozzáadás
        resultdirs.add(dir);
        return true;
    } // createDir()


    /**
     * Checks write access by writing one line to TMP_FILE and deleting it; a file already named
     * like this in the directory would be overwritten and removed.
     */
    private boolean chkWriteFile(File dir) {
        // írás probléma ellenőrzése
        File file = null;
        PrintWriter pw = null;
        try {
            file = new File(dir.getAbsolutePath() + File.separator + TMP_FILE);
            pw = new PrintWriter(new BufferedWriter(new FileWriter(file)));
            pw.println();
            pw.close();
            // The writer is set to null after closing, so the catch block does not close it a
            // second time.
            pw = null;
            file.delete();
            return true;
        } catch(IOException e) {
            try {
                if(pw != null) {
                    pw.close();
                }
                // próba törlés
                if(file != null && file.exists()) {
                    file.delete();
                }
            } catch(Exception e1) {}

            JOptionPane.showMessageDialog(this,
                    "Nincs jogosultság a könyvtár írásához: " + dir.getPath(),
                    "Hiba",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
    } // chkWriteFile()


    /**
     * The result has exactly one entry: resultkey mapped to the absolute path. The canonical path
     * is only printed, not stored.
     */
    public Hashtable end() {
        Hashtable result = new Hashtable();
        File relPath = new File(textInput.getText());

        result.put(resultkey, relPath.getAbsolutePath());
        System.out.println("relPath = " + relPath.getAbsolutePath());
        try {
            System.out.println("relPath = " + relPath.getCanonicalPath());
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    public void actionPerformed(ActionEvent e) {
        if(e.getSource() == btnBrowse) {
            int returnVal;
            File dir;

            // filechooser indítása
            if(textInput.getText().length() == 0) {
                if(destdir.length() == 0) {
                    dir = new File(OsFactory.getOsHandler().getUserHomeDir());
                } else {
                    dir = new File(destdir);
                }
            } else {
                dir = new File(textInput.getText());
            }
            // ha a dir nem létezik
            if(! dir.exists() && fcdir != null) {
                dir = new File(fcdir);
            }
            initFileChooser(dir);

            returnVal = jfc.showOpenDialog(this);

            try {
                if(returnVal == JFileChooser.APPROVE_OPTION) {
                    // Only an approved choice changes the field, and it is stored as a canonical
                    // path; cancelling or an IOException leaves the field as it was.
                    inputValue = jfc.getSelectedFile().getCanonicalPath();
                    textInput.setText(inputValue);
                }
            } catch(IOException ioe) {
                // valami gáz
            }
        }
    } // actionPerformed()

} // class InputDirPanel

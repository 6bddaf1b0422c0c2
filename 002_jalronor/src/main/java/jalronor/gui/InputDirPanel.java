/*
 * Provides a wizard step where the user types or browses to a directory, and checks that directory
 * before the wizard moves on. The shared parameter table passed to the constructor supplies fonts,
 * colours, sizes and labels. It also holds a list of the directories this step creates. setParams
 * sets the result key, the starting text and whether input is enabled, so it has to run before the
 * step is validated or ended. isFinished validates the path, offers to create a missing directory
 * and probes write access with a temporary file; end then returns the path as an absolute string
 * under the result key.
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
 * <p>Osztály aminek a feladata kiválasztani egy könyvtárat
 *
 */
public class InputDirPanel extends StepPanel implements ActionListener {

    /**
     * Shared parameter table from the constructor; it is read for GUI settings and written to when
     * the directory list is first created.
     */
    private Hashtable gp;
    private String info;
    private String text;
    private String inputValue = "";

    /**
     * Key under which end() stores the chosen path; setParams also looks it up in the shared table
     * to restore an earlier non-empty answer.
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
     * Directories created by createDir; the same Vector object sits in the shared table, so
     * additions are visible to anything else reading that key.
     */
    Vector resultdirs;
    /**
     * Token-replaced default directory from setParams; it stays empty when none was given, and
     * browsing from an empty field then starts at the user home.
     */
    String destdir = "";
    /**
     * Token-replaced fallback start folder for the chooser, used only when the folder taken from
     * the field does not exist; it stays null if absent or if token replacement fails.
     */
    String fcdir = null;
    /**
     * Name of the probe file that chkWriteFile writes into the chosen directory and then deletes.
     */
    public static final String TMP_FILE = "enyk.tmp";

    /** <p>InputDirPanel
     * @param params Hashtable
     */
    public InputDirPanel(Hashtable params) {
        gp = params;
        try {
            // The data store is set up first, so the shared list exists even if building the
            // components throws; errors here are only printed.
            initDataStore();
            createElements();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** <p>Az eredmény adatok létrehozása
     */
    private void initDataStore() {
        // Az eredmény adatok létrehozása
        if (gp.containsKey("parameter.option.install.dirlist"))
          resultdirs = (Vector) gp.get("parameter.option.install.dirlist");
        else {
          // When there is no list yet, one is created and registered, so this panel and the table
          // share one instance.
          resultdirs = new Vector();
          gp.put("parameter.option.install.dirlist", resultdirs);
        }
    }


    /** <p>createElements
     *
     * @throws Exception
     */
    public void createElements() throws Exception {
        // Segédobjektum elkészítése
        fu = new FileUtil();

        // Üzenetmezo attributumainak beállítása
        textArea.setEditable(false);
        textArea.setWrapStyleWord(true);
        textArea.setLineWrap(true);
        textArea.setOpaque(false);

        // Felulrajzolodo komponensek tulajdonsagainak a beállítása
        textArea.setFont((Font) gp.get("gui.font.msg"));
        setBackground(SystemColor.control);
        btnBrowse.setOpaque(false);
        btnBrowse.addActionListener(this);
        btnBrowse.setForeground((Color) gp.get("gui.color.fgrnd"));
        btnBrowse.setText((String) gp.get("btn.text.browse"));
        textInput.setColumns(5);

        inputPanel.setOpaque(false);
        titledBorder.setTitle((String) gp.get("file.browser.border.title"));
        titledBorder.setTitleFont((Font) gp.get("gui.font.msg"));


        EtchedBorder border = new EtchedBorder();
        titledBorder.setBorder(border);
        inputPanel.setBorder(titledBorder);

        lblInfo.setFont((Font) gp.get("gui.font.msg"));


        // Felületi komponensek táblázatban történõ elhelyezése
        setLayout(new GridBagLayout());
        inputPanel.setLayout(new GridBagLayout());
        GridBagConstraints gridbag = new GridBagConstraints();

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

        gridbag.gridy = 1;
        gridbag.weightx = 1.0;
        gridbag.weighty = 1.0;
        gridbag.anchor = GridBagConstraints.CENTER;
        gridbag.fill = GridBagConstraints.BOTH;
        gridbag.insets = new Insets(5, 20, 5, 5);
        // A preferred width of 20 stops the wrapped text from dictating the panel width; the BOTH
        // fill and weights of 1.0 let it stretch into the available space.
        textArea.setPreferredSize(new Dimension(20, 100));
        this.add(textArea, gridbag);


        gridbag.gridy = 2;
        gridbag.weighty = 0.0;
        gridbag.gridwidth = 2;
        gridbag.fill = GridBagConstraints.HORIZONTAL;
        gridbag.insets = new Insets(5, 10, 10, 5);
        this.add(inputPanel, gridbag);

        // The constraints object is reused for the inner panel; coordinates restart at 0,0 because
        // they are relative to inputPanel's own GridBagLayout.
        gridbag.gridx = 0;
        gridbag.gridy = 0;
        gridbag.gridwidth = 1;
        gridbag.gridheight = 1;
        gridbag.weightx = 1.0;
        gridbag.weighty = 0.0;
        gridbag.anchor = GridBagConstraints.CENTER;
        gridbag.fill = GridBagConstraints.HORIZONTAL;
        gridbag.insets = new Insets(5, 5, 5, 5);
        // The text field gets weightx 1.0 and the button 0.0, so all extra width goes to the
        // field.
        inputPanel.add(textInput, gridbag);

        gridbag.gridx = 1;
        gridbag.weightx = 0.0;
        gridbag.fill = GridBagConstraints.HORIZONTAL;
        gridbag.insets = new Insets(5, 0, 5, 5);
        inputPanel.add(btnBrowse, gridbag);

        // Felületi komponens tulajdonságainak a beállítása
        guiRefresh();

    }


    /** <p>initFileChooser
     *
     * @param dir File
     */
    public void initFileChooser(File dir) {
       // A new chooser is built on every browse click, so it always opens at the folder computed
       // in actionPerformed.
       jfc = new JFileChooser(dir);
       jfc.setDialogTitle((String) gp.get("filechooser.title"));
       jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
       jfc.setBackground((Color) gp.get("gui.color.bgrnd"));
       jfc.setDoubleBuffered(true);
    }

    /** <p>guiRefresh
     *
     * @throws Exception
     */
    public void guiRefresh() throws Exception {

        // Panel attributumok beállítása
        setOpaque(false);
        setBackground((Color) gp.get("gui.color.bgrnd"));
        inputPanel.setBackground((Color) gp.get("gui.color.bgrnd"));

        // Minimum, preferred and maximum are all set to the same configured size, which pins the
        // panel's dimensions.
        setMaximumSize((Dimension) gp.get("gui.dimension.steppanel"));
        setPreferredSize((Dimension) gp.get("gui.dimension.steppanel"));
        setMinimumSize((Dimension) gp.get("gui.dimension.steppanel"));

        // Felületi komponensek attributumainak a beállítása
        textArea.setForeground( (Color) gp.get("gui.color.fgrnd"));
        lblInfo.setForeground( (Color) gp.get("gui.color.fgrnd"));
        titledBorder.setTitleColor((Color) gp.get("gui.color.fgrnd"));
        btnBrowse.setVisible(true);

        validate();
    }

    /** <p>Igaz értéket adunk vissza, tehát végig kell hajtódnia
     * @return boolean
     */
    public boolean isActivate() {
        // The step is always shown.
        return true;
    }

    /** <p>setParams
     * Adatkiadas a globalis adat tarbol
     * @param params Hashtable
     */
    public void setParams(Hashtable params) {
        // Az eredmény kulcs feltöltése
        resultkey = (String) params.get("resultkey");

        // Az információ szöveg feltöltése
        info = (String) params.get("info");
        lblInfo.setText(info);

        // Az magyarázó szöveg feltöltése
        text = (String) params.get("text");
        textArea.setText(text);

        // Induláskori könyvtár beállítása
        if (params.containsKey("fcdir")) {
        	try {
        		// A failed token replacement is ignored, which leaves fcdir at its previous value
        		// (null on the first call).
        		fcdir = fu.replaceTokens( (String) params.get("fcdir"), gp);
        	} catch (Exception e) {
        		;
        	}
        }
        // Beadott érték beállítása
        if (gp.containsKey( resultkey) && ((String) gp.get( resultkey)).length() != 0) {
          textInput.setText((String) gp.get( resultkey));
        }
        else if (params.containsKey("destdir")) {
            try {
              // Alapértelmezett könyvtár megjelenítése
              destdir = fu.replaceTokens( (String) params.get("destdir"), gp);

              File file = new File(destdir);
              // getPath keeps the path as given, so a relative destdir stays relative until
              // isFinished and end resolve it.
              textInput.setText(file.getPath());
            }
            catch (Exception e) {
              // When token replacement fails, the field is left empty, so isFinished refuses to
              // finish until the user enters a path.
              textInput.setText( "");
            }
        }

        else {
            textInput.setText( OsFactory.getOsHandler().getUserHomeDir());
        }


        // Mezo állapotának a beállítása
        boolean enableFlag = true;
        // Input is locked only when the named key exists in the shared table and holds Boolean
        // true; a missing key or false leaves it editable.
        if (params.containsKey("readonlykey")) {
          String enkey = (String) params.get("readonlykey");
          if (gp.containsKey( enkey))
            if ((Boolean) gp.get( enkey))
              enableFlag = false;
        }
        enableComponents( enableFlag);
    }

    /** <p>enableComponents
     *
     * @param flag boolean
     */
    private void enableComponents(boolean flag) {
        // Both controls share one flag; the refresh that follows reapplies colours and sizes and
        // revalidates the layout.
        textInput.setEnabled( flag);
        btnBrowse.setEnabled( flag);

        // GUI újrarajzolás
        try {
            guiRefresh();
        }
        catch (Exception e) {
            ;
        }
    }


    /** <p>start
     *
     * @param start_params Hashtable
     * @return boolean
     */
    public boolean start(Hashtable start_params) {
        return true;
    }

    /** <p>isFinished
     * Beallitja hogy mindent kivalasztottak-e
     * @param stop boolean
     * @return boolean
     */
    public boolean isFinished(boolean stop) {

        // Stopping (exit) is accepted without any validation.
        if (stop)
            return true;

        // Könyvtár érvényességének vizsgálata
        File dir = null;
        File relPath = null;

        // Inicializálás ellenörzése
        if (textInput.getText().length() == 0)
          return false;

        // Könyvtár ellenőrzése, szükség esetén létrehozása
        try {
            // An empty field blocks the step silently; otherwise a relative path is resolved
            // against the JVM working directory by getAbsoluteFile.
            relPath = new File(textInput.getText());
            dir = relPath.getAbsoluteFile();
        System.out.println("dir = " + dir);
            if (!dir.exists()) {
        System.out.println("dir = " + dir.getAbsolutePath());

                // Any answer other than Yes, including closing the dialog, cancels and keeps the
                // step open.
                if (JOptionPane.showOptionDialog( this,
                   "A könyvtár nem létezik. Létrehozza? ",
                   "Könyvtár létrehozása",
                   JOptionPane.YES_NO_OPTION, // Option típus
                   JOptionPane.QUESTION_MESSAGE,
                   null, null, null)!=JOptionPane.YES_OPTION) {
                       return false;
                       
        }
                  // Only a newly created directory is added to the result list; a directory that
                  // already existed is never added.
                  if (!createDir(dir))
                        return false;
            }
            // Both existing and newly created directories must pass the write probe before the
            // step can finish.
            return chkWriteFile(dir);
    	}
    	catch (Exception e) {
    	    JOptionPane.showMessageDialog(this, "Hiba a könyvtár létrehozása során: " + dir.getPath(),
                  "Hiba",
                  JOptionPane.ERROR_MESSAGE);
    		return false;
    	}
    }

    /** <p>createDir
     *
     * @param dir File
     * @return boolean
     */
    private boolean createDir(File dir) {

        // mkdirs also creates missing parents and returns false on failure; isFinished calls this
        // only for directories that do not exist.
        if (!dir.mkdirs()) {
            try {
            System.out.println("dir.getCanonicalPath() = " + dir.getCanonicalPath());
            } catch (IOException e) {

                e.printStackTrace();
            }
            JOptionPane.showMessageDialog(this, "Hiba a könyvtár létrehozása során: " + dir.getPath(),
                    "Hiba",
                    JOptionPane.ERROR_MESSAGE);
            // On failure an error is shown and the result list is left unchanged.
            return false;
        }
        // Eredmény listához hozzáadás
        resultdirs.add(dir);
        return true;
    }
    /** <p>chkWriteFile
     *
     * @param dir File
     * @return boolean
     */
    private boolean chkWriteFile(File dir) {
        File file = null;
        PrintWriter pw = null;
        
    	try {
    		file = new File(dir.getAbsolutePath() + File.separator + TMP_FILE);
    		pw = new PrintWriter(
        			new BufferedWriter(new FileWriter(file)));
    		// Writing a line break and closing forces the file to be created and flushed, so a
    		// permission problem shows up as an IOException in this block.
    		pw.println();
    		pw.close();
    		// Cleared so the error path does not close the writer a second time.
    		pw = null;
    		// The result of delete is ignored, so a leftover probe file does not fail the check.
    		file.delete();
    		return true;
    	}
    	catch (IOException e) {
    		// Cleanup failures are swallowed so the permission error dialog is still shown.
    		try {
                if (pw != null)
                   pw.close();
    			if (file != null && file.exists())
    			  file.delete();
    		}
    		catch (Exception e1) {
    			;
    		}
            JOptionPane.showMessageDialog(this, "Nincs jogosultság a könyvtár írásához: " + dir.getPath(),
                    "Hiba",
                    JOptionPane.ERROR_MESSAGE);
    		return false;
    	}
    }
    /** <p>end
     *
     * @return Hashtable
     */
    public Hashtable end() {
        // Returns a fresh table with a single entry; relative input is made absolute against the
        // working directory but not canonicalised, so '..' segments stay in the stored path.
        Hashtable result = new Hashtable();
        File relPath = new File(textInput.getText());
        result.put( resultkey, relPath.getAbsolutePath());
        System.out.println("relPath = " + relPath.getAbsolutePath());
        try {
        System.out.println("relPath = " + relPath.getCanonicalPath());
        } catch (IOException e) {

            e.printStackTrace();
        }
        return result;
    }

    /** <p>actionPerformed
     * Eseménykezelõ a fájl-kiválasztásra
     * @param e ActionEvent
     */
    public void actionPerformed(ActionEvent e) {
        // Fájlkiválasztás gomb
        if (e.getSource() == btnBrowse) {

        // Kiválasztó állapotának a beállítása
            File dir;
            // The start folder is the field text if it is non-empty, else destdir, else the user
            // home directory.
            if (textInput.getText().length() == 0) {
                if ( destdir.length() == 0)
                     dir = new File( OsFactory.getOsHandler().getUserHomeDir());
                else
                    dir = new File( destdir);
            }
            else
               dir = new File( textInput.getText());

            // For example, if the field holds a path that has not been created yet and fcdir is
            // set, the chooser opens at fcdir instead.
            if (!dir.exists() && fcdir != null) {
                dir = new File( fcdir);
            }
            initFileChooser( dir);

            // Kiválasztás ablak megjelenítése
            int returnVal = jfc.showOpenDialog( this);
            try {
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    // The canonical path resolves '.', '..' and symbolic links; if it throws, the
                    // field keeps its old text.
                    inputValue = jfc.getSelectedFile().getCanonicalPath();

                    // Beadott érték beállítása
                    textInput.setText( inputValue);
                }
            }
            catch(IOException ioe) {
                ;
            }
        }
    }
}

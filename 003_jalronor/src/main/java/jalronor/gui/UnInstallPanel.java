/*
 * Drives one uninstall step of the wizard. setParams supplies the heading and the path of the
 * uninstall list, and start reads that list to size the progress bar, then hands the deletion to
 * an UninstallUtil running on its own thread. The worker reports back through the IReport
 * callbacks: inFormStart shows the current path, inFormEnd advances the bar, and setResult stores
 * the outcome and moves the wizard forward through the navigation object held in gp. end passes
 * the stored outcome on, and isFinished(true) lets the wizard halt a running worker. Fonts,
 * colors, sizes and the navigation object all come from the shared gp table.
 */
package jalronor.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.URI;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JProgressBar;

public class UnInstallPanel extends StepPanel implements IReport{
    Hashtable gp;

    public static final String ERROR_AT_DELETE_FILE = "Hiba az állomány törlése során.";

    JLabel lblInfo = new JLabel();
    JLabel zippedFile = new JLabel();
    JLabel extractedFile = new JLabel();
    JProgressBar progressBar = new JProgressBar();
    INavigation navigation;

    URI sourcefile;
    String destDir;
    String info;
    String jarinstallerdir;
    boolean insresult = false;
    String errmsg = "";
    /**
     * Running total of the amounts reported by inFormEnd, and the value shown on the progress bar.
     */
    int pbvalue = 0;
    FileUtil fu;
    UninstallUtil unfu;
    Thread unfuThread;
    String uninstallfile;
    Vector removeFileList;
    Vector deletedFiles;
    Vector errFiles;

    /**
     * All settings are read from gp up front. A failure while building the widgets is only
     * printed, so the panel is still constructed, possibly without its layout.
     */
    public UnInstallPanel(Hashtable gp) {
        this.gp = gp;
        sourcefile = (URI)this.gp.get("parameter.option.sourcefile");
        destDir = (String) this.gp.get("DESTINATIONDIR");
        jarinstallerdir = (String) this.gp.get(
            "parameter.dir.jalronor");
        navigation = (INavigation) this.gp.get("navigation.frameid");

        try {
            createElements();
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void createElements() throws Exception {
        setOpaque(false);

        lblInfo.setFont((Font)gp.get("gui.font.title"));
        lblInfo.setOpaque(false);

        zippedFile.setFont((Font)gp.get("gui.font.msg.small"));
        zippedFile.setOpaque(false);

        extractedFile.setFont((Font)gp.get("gui.font.msg.small"));
        extractedFile.setOpaque(false);

        progressBar.setForeground((Color)gp.get("gui.color.progress"));
        progressBar.setDoubleBuffered(true);
        progressBar.setOpaque(false);

        // One-column grid with four rows: heading, current path, second file label and progress
        // bar. weightx 1 with horizontal fill stretches each row to the panel width, and the top
        // insets set the vertical gaps.
        setLayout(new GridBagLayout());

        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.weightx = 1.0d;
        constraints.weighty = 0.0d;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(10,20,10,10);
        add(lblInfo,constraints);

        constraints.gridy = 1;
        constraints.weightx = 1.0d;
        constraints.insets = new Insets(30,20,10,10);
        add(zippedFile,constraints);

        constraints.gridy = 2;
        constraints.insets = new Insets(15,20,10,10);
        add(extractedFile,constraints);

        constraints.gridy = 3;
        constraints.insets = new Insets(40,20,10,20);
        progressBar.setPreferredSize(new Dimension(150, 20));
        add(progressBar,constraints);

        refresh();
        guiRefresh();
    }

    /**
     * Reapplies the theme values from gp and clears both file labels and the bar, so the step
     * opens with no progress shown.
     */
    public void guiRefresh() throws Exception {
        setBackground(((Color)gp.get("gui.color.bgrnd")));
        setMaximumSize(((Dimension)gp.get("gui.dimension.steppanel")));
        setPreferredSize(((Dimension)gp.get("gui.dimension.steppanel")));
        setMinimumSize(((Dimension)gp.get("gui.dimension.steppanel")));
        lblInfo.setForeground(((Color)gp.get("gui.color.fgrnd")));
        zippedFile.setForeground(((Color)gp.get("gui.color.fgrnd")));
        extractedFile.setForeground(((Color)gp.get("gui.color.fgrnd")));
        zippedFile.setText("");
        extractedFile.setText("");
        progressBar.setValue(0);
        validate();
    }

    /**
     * The step stays selectable until an uninstall run has reported success through setResult.
     */
    public boolean isActivate() {
        return !insresult;
    }

    public void setParams(Hashtable params) {
        info = (String)params.get("info");
        uninstallfile = (String)params.get("uninstallfile");
        lblInfo.setText(info);
        validate();
    }

    public boolean start(Hashtable params){
        return exec();
    }

    private boolean exec(){
        try {
            fu = new FileUtil();
            // Tokens in the configured list path are replaced from gp before the file is read. The
            // bar's maximum is the line count of that list, one unit per entry; for example, 40
            // lines with 3 deleted files leave the bar at 3 of 40.
            String uninstallPath = fu.replaceTokens(uninstallfile, gp);
            removeFileList = readUninstallFile(uninstallPath);
            progressBar.setMaximum(removeFileList.size());

            // Cleared before launch, so the value returned below is false while the worker is
            // still running; the real outcome arrives later through setResult.
            insresult = false;

            // new UninstallUtil Thread indítása
            unfu = new UninstallUtil(gp);
            // The worker gets the path with its tokens already replaced and reports to this panel,
            // so these callbacks arrive on the worker thread.
            unfu.setUninstallfile(uninstallPath);
            unfu.setReport(this);

            unfuThread = new Thread(unfu);
            unfuThread.start();
        }catch(Exception e) {
            // If the list cannot be read or the thread cannot start, the message is kept for end
            // and the wizard moves on at once.
            errmsg = e.getMessage();
            navigation.fwd();
        }
        return insresult;
    }

    /**
     * Returns every line of the file as one entry, empty lines included. The reader is closed on
     * both the normal and the failing path, and the original exception is rethrown.
     */
    private Vector readUninstallFile(String fileName) throws Exception{
        BufferedReader in = null;
        try {
            Vector fileList = new Vector();
            in = new BufferedReader(new FileReader(fileName));
            String buff;
            while ((buff = in.readLine()) != null) {
                fileList.add(buff);
            }
            in.close();
            return fileList;
        }catch (Exception e){
            try{
                if (in != null) in.close();
            }catch (IOException ioe){}
            throw e;
        }
    }

    /**
     * Returns true either way. With waitForStop it first asks a live worker to stop and then polls
     * its stopped flag every two seconds, which blocks the caller until run has finished.
     */
    public boolean isFinished(boolean waitForStop) {
        if (waitForStop) {
            if (unfuThread != null && unfuThread.isAlive()) {
                unfu.stop();
                while (!unfu.isStopped()) sleep(2000); // wait for ready
                unfuThread = null;
            }
            return true;
        } else {
            return true;
        }
    }

    /**
     * An interrupt only ends the current wait early; the polling loop in isFinished then checks
     * again.
     */
    private void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // somebody wake up
        }
    }

    public Hashtable end() {
        // Drops this key from the shared table before passing on the result. The error message is
        // added only when the uninstall did not succeed.
        gp.remove("option.installed.msg");
        Hashtable exchangeparams = new Hashtable();
        exchangeparams.put("parameter.option.install.result",
                           new Boolean(insresult));
        if(!insresult) {
            exchangeparams.put("parameter.option.install.errmsg",errmsg);
        }
        return exchangeparams;
    }

    public void inFormStart(String zippedName, String extractedName, long amount){
        zippedFile.setText(zippedName);
        extractedFile.setText(extractedName);
        validate();
    }

    public void inFormEnd(String zippedName, String extractedName, long amount){
        // Each call adds its amount, and UninstallUtil sends 1 per deleted file, so the bar counts
        // deleted entries.
        pbvalue += (int) amount;
        progressBar.setValue(pbvalue);
        validate();
    }

    /**
     * Beállítja az utility eredményét
     */
    public void setResult(boolean insresult, String errmsg, Hashtable params){
        // Called by the worker at the end of its run, whether it succeeded, failed or was stopped.
        this.insresult = insresult;
        this.errmsg = errmsg;
        navigation.fwd();
    }

}

/*
 * Runs a user-level file step. The files and directories listed in gp under "userfiles" and
 * "userdirectories" are handed to a FileUtil worker in usertodo mode on its own thread, and every
 * name it reports is appended to a read-only text log. The worker is given the file and directory
 * result lists shared through gp, so entries from earlier steps and from this one collect in the
 * same lists. setResult stores the outcome and advances the wizard. end then marks the step done
 * under the donekey given in setParams, which makes isActivate turn the step off afterwards. start
 * skips the worker when gp holds USERINSTALL set to false.
 */
package jalronor.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class UserToDoPanel extends StepPanel implements IReport{
    Hashtable gp;

    /**
     * Either may stay null when gp has no matching key; they are passed to the worker as they are.
     */
    Vector files = null;
    Vector dirs = null;
    Vector resultfiles = null;
    Vector resultdirs = null;
    Vector actresults = null;

    JLabel lblInfo = new JLabel();
    JScrollPane text_pane = new JScrollPane();
    JTextArea text_area = new JTextArea();

    INavigation navigation;
    String destDir;
    String info;
    String jarinstallerdir;
    boolean insresult = false;
    String errmsg = "";
    FileUtil fu;
    Thread fuThread;
    /**
     * Copy of every logged name, kept so that write can rebuild the text area after a refresh.
     */
    Vector text;
    String donekey;


    public UserToDoPanel(Hashtable gp) {
        this.gp = gp;
        if(this.gp.containsKey("userfiles")){
            files = (Vector)this.gp.get("userfiles");
        }
        if(this.gp.containsKey("userdirectories")){
            dirs = (Vector)this.gp.get("userdirectories");
        }
        destDir = (String) this.gp.get("DESTINATIONDIR");
        jarinstallerdir = (String) this.gp.get(
            "parameter.dir.jalronor");
        navigation = (INavigation) this.gp.get("navigation.frameid");
        // The shared result lists must exist before exec hands them to the worker; this creates
        // them and registers them in gp if no earlier step did.
        initDataStore();
        try {
            createElements();
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void initDataStore() {
        if (gp.containsKey("parameter.option.install.filelist")) {
            resultfiles = (Vector)gp.get("parameter.option.install.filelist");
        } else {
            resultfiles = new Vector();
            gp.put("parameter.option.install.filelist", resultfiles);
        }
        if (gp.containsKey("parameter.option.install.dirlist")) {
            resultdirs = (Vector) gp.get("parameter.option.install.dirlist");
        } else {
            resultdirs = new Vector();
            gp.put("parameter.option.install.dirlist", resultdirs);
        }
    }

    public void createElements() throws Exception {
        setOpaque(false);

        lblInfo.setFont((Font)gp.get("gui.font.title"));
        lblInfo.setOpaque(false);

        text_pane.setPreferredSize(new Dimension(400,150));

        setLayout(new GridBagLayout());

        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.weightx = 0.0d;
        constraints.weighty = 0.0d;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill = GridBagConstraints.CENTER;
        constraints.insets = new Insets(0,20,0,10);
        add(lblInfo,constraints);

        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.weightx = 1.0d;
        constraints.weighty = 0.0d;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill = GridBagConstraints.CENTER;
        constraints.insets = new Insets(5,20,0,10);
        // The text area sits inside the scroll pane's viewport, and the pane's preferred size of
        // 400 by 150 fixes the visible area of the log.
        add(text_pane,constraints);

        text_area.setEditable(false);
        text_pane.getViewport().add(text_area, null);
        text_area.setAutoscrolls(true);
        text = new Vector(200);

        guiRefresh();
    }

    public void guiRefresh() throws Exception {
        setBackground(((Color)gp.get("gui.color.bgrnd")));
        setMaximumSize(((Dimension)gp.get("gui.dimension.steppanel")));
        setPreferredSize(((Dimension)gp.get("gui.dimension.steppanel")));
        setMinimumSize(((Dimension)gp.get("gui.dimension.steppanel")));
        lblInfo.setForeground(((Color)gp.get("gui.color.fgrnd")));
        text_area.setLineWrap(false);
        text_area.setForeground(((Color)gp.get("gui.color.fgrnd")));
        // Rebuilds the log from the saved lines and moves the caret to the start, so a refreshed
        // panel shows the top of the log.
        write();
        text_area.setCaretPosition(0);
        validate();
    }

    /**
     * Clears the area and appends each saved line with a newline; with no saved lines the area
     * stays empty.
     */
    private void write(){
        text_area.removeAll();
        text_area.setText("");
        if(text == null) return;
        String line;
        for(int i = 0; i < text.size(); i++){
            line = (String)text.elementAt(i);
            text_area.append(line + "\n");
        }
    }

    /**
     * With no done key the step is always active; with one, it stays active until end has stored
     * that key in gp.
     */
    public boolean isActivate() {
        if(donekey == null) return true;
        if( (!gp.containsKey(donekey)) ) return true;
        return false;
    }

    public void setParams(Hashtable params) {
        info = (String)params.get("info");
        donekey = (String)params.get("done");
        lblInfo.setText(info);
        validate();
    }

    public boolean start(Hashtable params){
        // Only an explicit false skips the work: the step then reports success at once, which
        // moves the wizard forward, and returns true. A missing key or a true value runs exec.
        if( (gp.containsKey("USERINSTALL"))&&
            (!((Boolean)gp.get("USERINSTALL")).booleanValue()) ){
            setResult(true, null, null);
            return true;
        } else return exec();
    }

    private boolean exec(){
        try {
            // Returns false after launch; the outcome arrives later through setResult.
            insresult = false;

            // Thread indítása
            fu = new FileUtil();
            fu.setDestdir(destDir);

            fu.setFiles(files);
            fu.setDirs(dirs);

            fu.setReport(this);
            fu.setResultfiles(resultfiles);
            fu.setResultdirs(resultdirs);
            fu.setParams(gp);
            fu.setUsertodo(true);
            fuThread = new Thread(fu);
            fuThread.start();
        }catch(Exception e) {
            // If the worker cannot be set up or started, the message is kept for end and the
            // wizard moves forward.
            errmsg = e.getMessage();
            navigation.fwd();
        }
        return insresult;
    }

    /**
     * Returns true in both cases. With waitForStop, a live worker is asked to stop and polled
     * every two seconds until it reports stopped.
     */
    public boolean isFinished(boolean waitForStop) {
        if (waitForStop) {
            if (fuThread.isAlive()) {
                fu.stop();
                while (!fu.isStopped()) sleep(2000); // wait for ready
                fuThread = null;
            }
            return true;
        } else {
            return true;
        }
    }

    private void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // somebody wake up
        }
    }

    public Hashtable end() {
        Hashtable exchangeparams = new Hashtable();
        // The ready key gets an empty value and the result is boxed to Boolean. The error message
        // is added only on failure.
        exchangeparams.put("parameter.option.install.ready", "");
        exchangeparams.put("parameter.option.install.result",
                           insresult);
        if(!insresult) {
            exchangeparams.put("parameter.option.install.errmsg",errmsg);
        }
        if(donekey != null) {
            // Marks the step done in the shared table, so isActivate returns false from then on.
            gp.put(donekey, Boolean.TRUE);//jelzi, hogy vege
        }
        return exchangeparams;
    }

    public void inFormStart(String zippedName, String extractedName, long amount){
        // Each name goes both to the visible area and to the saved lines that write replays.
        text_area.append(zippedName + "\n");
        text.add(zippedName);
    }

    /**
     * Only item starts are logged, so an item's end shows nothing.
     */
    public void inFormEnd(String zippedName, String extractedName, long amount){

    }

    /**
     * Beállítja az utility eredményét
     */
    public void setResult(boolean insresult, String errmsg, Hashtable params){
        // Reached both from the worker and directly from start when the work is skipped; in the
        // skipped case errmsg is null.
        this.insresult = insresult;
        this.errmsg = errmsg;
        navigation.fwd();
    }

}

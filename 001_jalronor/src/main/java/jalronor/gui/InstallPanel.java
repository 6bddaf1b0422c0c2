/*
 * Runs the install step: after a check of a path file, it unpacks the source URI with JarUtil in a
 * background thread. The constructor reads the source and the navigation object from gp. start
 * calls exec, which hands this panel to JarUtil as its IReport. JarUtil's callbacks update the two
 * file labels and the progress bar. setResult stores the outcome and moves the wizard on through
 * navigation.fwd, and end then reports that stored outcome. Once the install has succeeded,
 * isActivate returns false, so the step cannot be entered again.
 */
package jalronor.gui;

import jalronor.JarUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.net.URI;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JProgressBar;

/**
 * Telepítés lépés panelje: külön szálon kicsomagolja a forrás állományt, és
 * megjeleníti az aktuális állományokat és a haladást. Paraméter - [info] - a panel felirata.
 */
public class InstallPanel extends StepPanel implements IReport {
    Hashtable gp;

    JLabel lblInfo = new JLabel();
    JLabel zippedFile = new JLabel();
    JLabel extractedFile = new JLabel();
    JProgressBar progressBar = new JProgressBar();

    /**
     * Taken from gp under "navigation.frameid"; setResult and the start failure path both call its
     * fwd method.
     */
    INavigation navigation;
    URI sourcefile;
    String destDir;
    String info;
    String jarinstallerdir;

    /**
     * Stays false until setResult records success; end reports it and isActivate depends on it.
     */
    boolean insresult = false;
    String errmsg = "";
    /**
     * Running total of sizes passed to inFormEnd, shown against the maximum that exec sets.
     */
    int pbvalue = 0;
    JarUtil ju;
    Thread juThread;


    public InstallPanel(Hashtable params) {
        // gp átadás
        gp = params;

        // These casts need gp to hold a URI and a String under these keys.
        sourcefile = (URI)(gp.get("parameter.option.sourcefile"));
        destDir = (String)(gp.get("DESTINATIONDIR"));
        jarinstallerdir = (String)(gp.get("parameter.dir.jalronor"));

        // navigation osztály
        navigation = (INavigation)(gp.get("navigation.frameid"));

        try {
            createElements();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void createElements() throws Exception {
        this.setOpaque(false);

        // InstallInfoLabel
        lblInfo.setFont((Font)(gp.get("gui.font.title")));
        lblInfo.setOpaque(false);

        // ZippedFile
        zippedFile.setFont((Font)(gp.get("gui.font.msg.small")));
        zippedFile.setOpaque(false);

        // ExtractedFile
        extractedFile.setFont((Font)(gp.get("gui.font.msg.small")));
        extractedFile.setOpaque(false);

        // progressBar
        progressBar.setForeground((Color)(gp.get("gui.color.progress")));
        progressBar.setDoubleBuffered(true);
        progressBar.setOpaque(false);

        this.setLayout(new GridBagLayout());

        GridBagConstraints gridbag = new GridBagConstraints();

        gridbag.gridx = 0;
        gridbag.gridy = 0;
        gridbag.gridwidth = 1;
        gridbag.gridheight = 1;
        gridbag.weightx = 0.0;
        gridbag.weighty = 0.0;

        gridbag.anchor = GridBagConstraints.WEST;
        gridbag.fill = GridBagConstraints.HORIZONTAL;

        gridbag.insets = new Insets(10, 20, 10, 10);
        this.add(lblInfo, gridbag);

        gridbag.gridy = 1;
        gridbag.weightx = 1.0;

        gridbag.insets = new Insets(30, 20, 10, 10);
        this.add(zippedFile, gridbag);

        gridbag.gridy = 2;

        gridbag.insets = new Insets(15, 20, 10, 10);
        this.add(extractedFile, gridbag);

        gridbag.gridy = 3;

        gridbag.insets = new Insets(30, 20, 10, 20);
        progressBar.setPreferredSize(new Dimension(150,20));
        this.add(progressBar, gridbag);

        // guiRefresh runs last, so both labels start empty and the bar starts at 0.
        refresh();
        guiRefresh();
    }

    public void guiRefresh() throws Exception {
        this.setBackground((Color)(gp.get("gui.color.bgrnd")));
        this.setMaximumSize((Dimension)(gp.get("gui.dimension.steppanel")));
        this.setPreferredSize((Dimension)(gp.get("gui.dimension.steppanel")));
        this.setMinimumSize((Dimension)(gp.get("gui.dimension.steppanel")));
        lblInfo.setForeground((Color)(gp.get("gui.color.fgrnd")));
        zippedFile.setForeground((Color)(gp.get("gui.color.fgrnd")));
        extractedFile.setForeground((Color)(gp.get("gui.color.fgrnd")));
        zippedFile.setText("");
        extractedFile.setText("");
        progressBar.setValue(0);


        this.validate();
    }

    public boolean isActivate() {
        // véletlenül se lehessen később ide vissza térni
        return !insresult;
    }

    public void setParams(Hashtable params) {
        // info
        info = (String)(params.get("info"));
        lblInfo.setText(info);

        this.validate();
    }

    /**
     * Elindítja a telepítést.
     *
     * @param start_params indítási paraméterek (nem használt)
     *
     * @return a telepítés eredménye az indítás pillanatában
     */
    public boolean start(Hashtable start_params) {
        // The returned value is usually false even on a good start, because unpacking goes on in a
        // thread and the real outcome arrives later through setResult.
        return exec();
    } // start()


    private boolean checkParameterFileSecurity(Hashtable params) {
        final char NL = '\n';

        String mainprogram = (String)(params.get("MAINPROGRAM"));
        // The check runs only for the main program: a missing or empty MAINPROGRAM, or "true" in
        // any case, counts as main, and any other value, such as "false", passes at once.
        boolean isMain = (mainprogram == null || mainprogram.length() == 0 || mainprogram.equalsIgnoreCase("true"));
        if(! isMain) {
            return true;
        }
        try {
            // Ha a be van állítva Env változó, akkor nem kell ellenőrizni az állomány írási jogosultságát
            String pathvar = (String)(params.get("install.path.var"));
            String installDir = (String)(params.get(pathvar));
            if(installDir != null && installDir.length() > 0) {
                return true;
            }
            String rootdir = (String)params.get("PATHFILEDIR");
            String rootfile = (String)params.get("PATHFILENAME");
            // The file checked is PATHFILEDIR joined with PATHFILENAME by the platform separator.
            File rfile = new File(rootdir + File.separator + rootfile);

            try {
                if(rfile.exists()) {
                    if(rfile.canWrite()) {
                        return true;
                    } else {
                        this.setResult(false, "Az alábbi állomány írásához nincs jogosultsága:" + NL + rfile.getAbsolutePath() + NL + "Futtassa a telepítőt rendszergazdai jogosultságokkal, " + NL + "vagy adjon írási jogosultságot az állományra. ",
                                null);
                        return false;
                    }
                }
            } catch(Exception e) {
                this.setResult(false, "Az alábbi állomány írásához nincs jogosultsága:" + NL + rfile.getAbsolutePath() + NL + "Futtassa a telepítőt rendszergazdai jogosultságokkal, " + NL + "vagy adjon írási jogosultságot az állományra. ",
                        null);
                return false;
            }
            try {
                // The file was missing a moment before, so createNewFile returning false or
                // throwing means it could not be created; both lead to the error below.
                if(rfile.createNewFile()) {
                    // ha sikerült létrehozni, akkor töröl
                    rfile.delete();
                    // mehet a feldolgozás
                    return true;
                }
            } catch(Exception e) {
                ;
            }
            this.setResult(false, "Az alábbi állomány létrehozásához nincs jogosultsága:" + NL + rfile.getAbsolutePath() + NL + "Futtassa a telepítőt rendszergazdai jogosultságokkal, " + NL + "vagy hozza létre és adjon írási jogosultságot az állományra. ",
                    null);
            return false;

        } catch(Exception e) {
            // Each failure here goes through setResult, which also moves the wizard on, so exec
            // only has to return.
            this.setResult(false, e.getMessage(), null);
            return false;
        }
    }


    /**
     * If the check fails, setResult has already run and the navigation has moved on, so exec
     * returns the stored false without starting anything.
     */
    private boolean exec() {
        // Biztonsági ellenőrzés
        if(! checkParameterFileSecurity(gp)) {
            return insresult;
        }
        try {
            insresult = false;
            ju = new JarUtil(sourcefile);
            ju.setReport(this);
            ju.setParams(gp);
            // The bar's maximum comes from ju.list(), and inFormEnd adds each finished entry's
            // size against it.
            progressBar.setMaximum(ju.list());
            juThread = new Thread(ju);
            juThread.start();
        } catch (Exception e) {
            // valamiért nem indult el, vagy elindulva elhalt
            errmsg = e.getMessage();
            // navigáció tovább, hiba miatt továbblépés
            navigation.fwd();
        }
        // When starting fails, errmsg holds the exception message and insresult stays false, so
        // end reports the failure.
        return insresult;
    }


    /* (non-Javadoc)
     * @see jalronor.gui.StepPanel#isFinished(boolean stop)
     */
    public boolean isFinished(boolean stop) {
        // When stopped while the worker is alive, it asks JarUtil to stop and waits. In every case
        // the method returns true.
        if(stop) {
            if(juThread != null && juThread.isAlive()) {
                // megszakítja
                ju.stop();
                // Checks every two seconds; the calling thread is blocked until JarUtil reports
                // that it has stopped.
                while(! ju.isStopped()) {
                    // várja a megállítást
                    sleep(2000);
                }
                juThread = null;
            }
            return true;
        }

        return true;
    } // isFinished()


    /**
     * Várakozáshoz használja a funkció
     *
     * @param time várakozási idő milliszekundumban
     * @see Thread#sleep
     */
    private void sleep(long time) {
        // An interrupt only cuts the wait short; the caller's loop checks the stop flag again.
        try {
            Thread.sleep(time);
        } catch(InterruptedException e) {}
    } // sleep()


    /*
     * (non-Javadoc)
     * @see jalronor.gui.StepPanel#end()
     */
    public Hashtable end() {
        // Clears "option.installed.msg" from gp, then returns the outcome as a Boolean; the error
        // message is added only when the install did not succeed.
        gp.remove("option.installed.msg");
        Hashtable result = new Hashtable();
        result.put("parameter.option.install.result", new Boolean(insresult));
        if(! insresult) {
            result.put("parameter.option.install.errmsg", errmsg);
        }
        return result;
    } // end()


    //
    // IReport interface
    //

    public void inFormStart(String msg, String info, long size) {
        zippedFile.setText(msg);
        extractedFile.setText(info);
        this.validate();
    }

    public void inFormEnd(String msg, String info, long size) {
        // The size is cast to int before it is added, so the total stays in the bar's int range
        // only if the sizes do.
        pbvalue += (int)size;
        progressBar.setValue(pbvalue);
    }

    /**
     * Used both by JarUtil when it finishes and by the security check; either way it records the
     * outcome and moves to the next step.
     */
    public void setResult(boolean result, String msg, Hashtable data) {
        // információ tárolás visszatéréshez: eredmény, hibaüzenet
        insresult = result;
        errmsg = msg;

        // navigáció tovább
        navigation.fwd();
    }

} // class InstallPanel

/*
 * Runs the installation step: on start it checks write access for a path file, then hands gp to a
 * JarUtil that runs on its own thread and extracts from the source URI read from gp. JarUtil
 * reports progress through the IReport callbacks: inFormStart shows the current source and target
 * names, inFormEnd advances the progress bar, and setResult stores the outcome and moves
 * navigation forward. end publishes the result flag, plus an error message on failure. isActivate
 * turns false once a successful result has been stored, and isFinished stops a running worker when
 * the user exits.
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

public class InstallPanel extends StepPanel implements IReport {

   Hashtable gp;

   JLabel lblInfo = new JLabel();
   JLabel zippedFile = new JLabel();
   JLabel extractedFile = new JLabel();

   JProgressBar progressBar = new JProgressBar();

   INavigation navigation;
   URI sourcefile;
   String destDir;
   String info;
   String jarinstallerdir;
   /**
    * Outcome of the install; stays false until setResult reports success.
    */
   boolean insresult = false;
   String errmsg = "";
   /**
    * Running total of the counts reported by inFormEnd, used as the progress bar value.
    */
   int pbvalue = 0;
   JarUtil ju;
   Thread juThread;

   public InstallPanel(Hashtable gp) {
      this.gp = gp;

      // These values are read once, at construction, so gp must already hold them; later changes
      // to gp are not seen.
      sourcefile = (URI)this.gp.get("parameter.option.sourcefile");
      destDir = (String)this.gp.get("DESTINATIONDIR");
      jarinstallerdir = (String) this.gp.get("parameter.dir.jalronor");
      navigation = (INavigation)this.gp.get("navigation.frameid");

      try {
        createElements();
      } catch (Exception e) {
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

        this.setLayout(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.weightx = 0;
        constraints.weighty = 0;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(10, 20, 10, 10);
        this.add(lblInfo, constraints);

        constraints.gridy = 1;
        constraints.weightx = 1;
        constraints.insets = new Insets(30, 20, 10, 10);
        this.add(zippedFile, constraints);

        constraints.gridy = 2;
        constraints.insets = new Insets(15, 20, 10, 10);
        this.add(extractedFile, constraints);

        constraints.gridy = 3;
        constraints.insets = new Insets(30, 20, 10, 20);
        progressBar.setPreferredSize(new Dimension(150, 20));
        this.add(progressBar, constraints);

        refresh();
        guiRefresh();
   }

   public void guiRefresh() throws Exception {

      this.setBackground((Color) gp.get("gui.color.bgrnd"));
      this.setMaximumSize((Dimension) gp.get("gui.dimension.steppanel"));
      this.setPreferredSize((Dimension) gp.get("gui.dimension.steppanel"));
      this.setMinimumSize((Dimension) gp.get("gui.dimension.steppanel"));
      lblInfo.setForeground((Color) gp.get("gui.color.fgrnd"));
      zippedFile.setForeground((Color) gp.get("gui.color.fgrnd"));
      extractedFile.setForeground((Color) gp.get("gui.color.fgrnd"));
      zippedFile.setText("");
      // Each refresh blanks the file labels and resets the bar to 0.
      extractedFile.setText("");
      progressBar.setValue(0);
      this.validate();
   }

   public boolean isActivate() {
       return !insresult;
   }

   public void setParams(Hashtable params) {
         info = (String) params.get("info");
         lblInfo.setText(info);

         this.validate();
   }

   public boolean start (Hashtable params) {
       return exec();
   }

   /**
    * Only runs for the main program: MAINPROGRAM missing, empty or "true" (any case) counts as
    * main; for example "false" skips the check and returns true. If the variable named by
    * install.path.var has a non-empty value, the check also passes. Otherwise the file
    * PATHFILEDIR/PATHFILENAME must be writable if it exists, or creatable if not.
    */
   private boolean checkParameterFileSecurity(Hashtable params) {
       final char newline = '\n';
       String dialog = "";
       File f;
       boolean is_mp = true;
       String mp = (String) params.get("MAINPROGRAM");

       if (mp != null && mp.length() != 0 && !mp.equalsIgnoreCase("true")) is_mp = false;
       if (!is_mp) return true;
       else {
           try {
               // A double lookup: "install.path.var" holds the name of another key, and that key's
               // value is the one tested.
               String var = (String) params.get(params.get("install.path.var"));
               if (var == null || var.length() <= 0)
               {
                   String pfd = (String)params.get("PATHFILEDIR");
                   String pfn = (String)params.get("PATHFILENAME");
                   f = new File(pfd + File.separator + pfn);

                   try {
                       if (f.exists()) {
                           if (f.canWrite()) return true;
                           dialog = "Az alábbi állomány írásához nincs jogosultsága:" + newline
                                   + f.getAbsolutePath() + newline
                                   + "Futtassa a telepítőt rendszergazdai jogosultságokkal, " + newline
                                   + "vagy adjon írási jogosultságot az állományra. ";

                           // setResult also moves navigation forward, so a failed check advances
                           // the wizard with insresult false and this message.
                           setResult(false, dialog, null);

                           return false;

                       }
                   }
                   catch (Exception e) {
                       dialog = "Az alábbi állomány írásához nincs jogosultsága:" + newline
                               + f.getAbsolutePath() + newline
                               + "Futtassa a telepítőt rendszergazdai jogosultságokkal, " + newline
                               + "vagy adjon írási jogosultságot az állományra. ";

                       setResult(false, dialog, null);
                       return false;
                   }
                   try {
                       // When the path file is missing, creating it and deleting it again proves
                       // that it can be created later.
                       if (f.createNewFile()) {
                           f.delete();
                           return true;
                       }
                   }
                   catch (Exception e) {
                   }
                   dialog = "Az alábbi állomány létrehozásához nincs jogosultsága:" + newline
                           + f.getAbsolutePath() + newline
                           + "Futtassa a telepítőt rendszergazdai jogosultságokkal, " + newline
                           + "vagy hozza létre és adjon írási jogosultságot az állományra. ";

                   setResult(false, dialog, null);
                   return false;

               }
           }
           catch (Exception e) {
               // Any other exception's message becomes the error text.
               setResult(false, e.getMessage(), null);
               return false;
           }
       }
       return true;
   }

   private boolean exec () {

       if (! checkParameterFileSecurity(this.gp)) {
           // insresult is false here, having been set by setResult during the check.
           return insresult;
       }
       try {
           // Resets the outcome before each run so an earlier result is not reported again.
           this.insresult = false;
           this.ju = new JarUtil(sourcefile);
           ju.setReport(this);
           ju.setParams(this.gp);
           // The bar's maximum is the value returned by ju.list(), which the counts summed in
           // inFormEnd are measured against.
           progressBar.setMaximum(ju.list());

           juThread = new Thread(ju);
           // start returns at once with insresult still false; the real outcome arrives later
           // through setResult.
           juThread.start();
       } catch (Exception e) {
           errmsg = e.getMessage();
           // On a setup error, the message is kept and the wizard moves forward with insresult
           // false, so end reports failure.
           this.navigation.fwd();
       }
       return insresult;
   }

   public boolean isFinished(boolean exiting) {
       if(exiting) {
           // stop thread
           if (juThread != null && juThread.isAlive()) {
               this.ju.stop();
               while (!ju.isStopped()) sleep(2000);
               juThread = null;
           }
           return true;
       }
       return true;
   }

   /**
    * Waits without propagating interruption; an interrupt just ends the wait early.
    */
   private void sleep(long millis) {
       try {
           Thread.sleep(millis);
       }
       catch(InterruptedException ex) {

       }
   }

   public Hashtable end() {
      // Removes the "option.installed.msg" entry from the shared gp table each time the step ends.
      gp.remove("option.installed.msg");

      Hashtable retparams = new Hashtable();
      retparams.put("parameter.option.install.result", new Boolean(this.insresult));
      // The error message is included only on failure.
      if (!this.insresult) retparams.put("parameter.option.install.errmsg", errmsg);
      return retparams;
   }

   /*
    * ********* IReport interfesz method. ******
    */

   /**
    * Kicsomagolas elejen
    * @param zippedFile zippedFile
    * @param extractedFile extractedFile
    * @param totalCount totalCount
    */
   public void inFormStart(String zippedFile, String extractedFile, long totalCount) {
      // Shows the names reported at the start of each extraction.
      this.zippedFile.setText(zippedFile);
      this.extractedFile.setText(extractedFile);
      this.validate();
   }

   /**
    * Kicsomagolas vegen
    * @param zippedFile zippedFile
    * @param extractedFile extractedFile
    * @param count count
    */
   public void inFormEnd(String zippedFile, String extractedFile, long count) {
      // Counts add up: reports of 100 and then 250 leave the bar at 350.
      this.pbvalue += (int) count;
      progressBar.setValue(this.pbvalue);
   }

   /**
    * A kicsomagolasrol
    * @param result result
    * @param errmsg errmsg
    */
   public void setResult(boolean result, String errmsg, Hashtable retparams) {
      this.insresult = result;
      this.errmsg = errmsg;
      // Every reported result, success or failure, moves navigation forward.
      navigation.fwd();
   }
}

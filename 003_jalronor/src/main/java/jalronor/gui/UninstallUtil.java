/*
 * Deletes the files named in an uninstall list on its own thread and reports each entry and the
 * final outcome to an IReport. run reads the list and removes the entries. It then deletes the
 * list file and removes directories under the install path, and it sets the result true only if no
 * file was left undeleted. Deleted files are appended to a Vector shared through gp, and stop asks
 * the loop to end before the next entry.
 */
package jalronor.gui;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

public class UninstallUtil implements Runnable{

    volatile boolean stop = false;
    boolean stopped = false;
    IReport report = null;
    FileUtil fu;
    String uninstallfile;
    Vector removeFileList;
    Vector deletedFiles;
    Vector errFiles;
    Hashtable gp;
    boolean insresult = false;

    public UninstallUtil(Hashtable gp){
        this.gp = gp;
    }

    public void setUninstallfile(String uf){
        uninstallfile = uf;
    }

    public void setReport(IReport report) {
        this.report = report;
    }

    public void run() {
        try {
            initDataStore();
            fu = new FileUtil();

            String path = fu.replaceTokens(uninstallfile, gp);
            removeFileList = fu.readFile(path);

            // Eltávolítások
            errFiles = new Vector();
            // A stop request makes removeFiles throw; the catch below handles this and reports it
            // as a failure.
            removeFiles(removeFileList, deletedFiles, errFiles);

            // delete uninstall file
            File file = new File(path);
            // A file that could not be deleted counts as an error only if it still exists. The
            // directory path then needs two lookups: the value stored under "install.path.var" is
            // itself the gp key whose value is the path.
            if (file.delete()) deletedFiles.add(file);
            else if (file.exists()) errFiles.add(file);

            // Remove parent directories
            fu.removeRDirs(new File((String)gp.get(gp.get("install.path.var"))));

            insresult = errFiles.isEmpty();
            report.setResult(insresult, insresult ? "" : "Az alábbi állományokat nem sikerült törölni: " + errFiles, null);
        }catch(Exception e) {
            report.setResult(false, "Hiba a paraméter állományok beállításánál(" + e.toString() + ")", null);
        }
        // Set after the result has been reported, on both the success and the exception path; this
        // is what the panels' polling waits for.
        stopped = true;
    }

    /**
     * Reuses the deleted-file list already in gp, so entries from earlier steps and from this run
     * end up in one list.
     */
    private void initDataStore() {
        if (gp.containsKey("parameter.option.install.filelist")) {
            deletedFiles = (Vector) gp.get("parameter.option.install.filelist");
        } else {
            deletedFiles = new Vector();
            gp.put("parameter.option.install.filelist", deletedFiles);
        }
    }

    /**
     * Directory entries are skipped, and a path already removed in this run is not removed again.
     * Every entry triggers inFormStart, but only a successful removal triggers inFormEnd. A failed
     * entry is recorded only if the file still exists, so entries already gone are passed over
     * silently.
     */
    private void removeFiles(Vector removeFileList, Vector deletedFiles, Vector errFiles) throws Exception{
        File file;
        Vector removedPath = new Vector();
        String path;
        for (int i = 0; i < removeFileList.size(); i++) {
            if (stop) throw new Exception("Megszakítva felhasználói beavatkozásra");
            path = (String) removeFileList.elementAt(i);
            file = new File(path);
            report.inFormStart(file.getPath(), "", 1);
            if (!file.isDirectory()) {
                if (!removedPath.contains(path)) {
                    if (fu.removeFile(file)) {
                        deletedFiles.add(file);
                        removedPath.add(path);
                        report.inFormEnd(file.getPath(), "", 1);
                    } else if (file.exists()) {
                        errFiles.add(file);
                    }
                }
            }
        }
    }

    public void stop() {
        stop = true;
    }

    public boolean isStopped() {
        return stopped;
    }
}

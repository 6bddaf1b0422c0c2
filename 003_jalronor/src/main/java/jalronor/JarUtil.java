package jalronor;

import jalronor.gui.DebugInfo;
import jalronor.gui.FileUtil;
import jalronor.gui.IReport;
import jalronor.oshandler.IOsHandler;
import jalronor.oshandler.OsFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 *
 *
 * <p>Description: JAR file eszközök</p>
 */
public class JarUtil implements Runnable {

    /**
         * Path elválasztás JAR fileon belül
         */
    public static final String JAR_PATH_SEPARATOR = "/";

    /**
     * Debug futtatás van e?
     * <br>true=debug módban fut (pl. a hibaüzenet nem csak az usernek szól)
     * <br>false=normál mód
     */
    private boolean debugOn = false;

    /**
     * Set by stop() from another thread, hence volatile. It is checked after every read chunk and
     * after each file is written.
     */
    private volatile boolean stop = false;

    /**
     * Set at the end of run(), whether it succeeded or failed. Callers poll it through
     * isStopped().
     */
    private volatile boolean stopped = false;

    /**
     * A JAR file tartalma
     * <br>Kulcs=Path - JAR fileon belüli elérési út (Pl.: test/TEst/hello.txt)
     * <br>Érték=Méret - a JAR fileon belüli bejegyzés (tömörítetlen) mérete
     */
    private Hashtable items = null;

    /**
     * JAR file aktuális elérési útvonala
     */
    private String path = null;

    /**
     * JAR file név
     * <br>Kiterjesztéssel együtt<br>
     * c:/abc/lee/test.jar<br>
     * Pl. /sdfds/sdfsf/test.jar
     * Pl. /test.jar
     */
    private String jarfile = null;

    private JarFile jf;

    /**
     * Az URL "file" protokollal kezdődik-e
     * <br>true=file URL, a JAR jar: URL-en keresztül nyílik meg
     * <br>false=a JAR a path alapján nyílik meg
     */
    private boolean isurl = false;

    /**
     * Aktuális URL
     */
    private URL url = null;

    private URI uri = null;

    private ErrorHandler err;

    private IReport report;

    private FileUtil fu;

    private Vector extractedDirs;

    private Vector extractedFiles;

    /**
     * Shared parameter table. It holds "copies", "protflags" and the token values, and
     * initDataStore stores the extracted file and directory lists back into it.
     */
    private Hashtable gp;

    /**
     * Maps a prefix inside the JAR to a target directory. getFile concatenates the two without
     * adding a separator.
     */
    Hashtable dest=null;

    /**
     * Az objektum nem jön létre ha nincs meg a JAR
     * @param uri URI
     */
    public JarUtil(URI uri) throws Exception {
        err=new ErrorHandler(debugOn);
        this.fu=new FileUtil();
        this.uri = uri;
        try {
            this.url = uri.toURL();
            // True only when the URL text starts with "file". Such JARs are opened through a jar:
            // URL, all others by path.
            this.isurl = (this.url.toString().indexOf("file") == 0);
            this.jarfile = this.url.getPath();
            this.path=uri.getPath();
            DebugInfo.showMessage("uri = "+uri);
            DebugInfo.showMessage("url = "+this.url);
            DebugInfo.showMessage("isurl = "+isurl);
            DebugInfo.showMessage("jarfile = "+jarfile);
            DebugInfo.showMessage("path = "+this.path);
            this.init();
        } catch (Exception ex) {
            throw new Exception(err.errAdmin("15000", "JAR file olvasási hiba", ex, this.jarfile));
        }
    }

    public boolean isIsurl() {
        return isurl;
    }

    /**
     * Lists the JAR lazily on the first call. If listing fails, items stays empty or partial and
     * is not filled again.
     */
    public boolean contains(String name) {
        if (this.items == null) {
            this.items = new Hashtable();
            this.list();
        }
        return items.containsKey(name);
    }

    public void close() {
        try {
            if (this.jf != null) {
                this.jf.close();
            }
        } catch (IOException ex) {
        }
    }

    /**
     * Megnyitja a JAR file-t
     * @throws Exception ha a JAR nem olvasható
     */
    private void init() throws Exception {
        try {
            if (isurl) {
                // The trailing "!/" addresses the archive root, so getJarFile returns the whole
                // JAR.
                URL jarurl = new URL("jar:" + this.url + "!/");
                DebugInfo.showMessage("jarurl = "+jarurl);
                JarURLConnection connection = (JarURLConnection) jarurl.openConnection();
                jf = connection.getJarFile();
            } else  {
                try {
                    jf = new JarFile(this.jarfile);
                }
                // Ha a file név alapján nem nyitható meg, az URI path-jával próbálkozom
                catch(IOException ex) {
                    // URL.getPath keeps percent escapes (%20 for a space), while URI.getPath is
                    // decoded, so this second attempt can find such a file.
                    jf = new JarFile(path);
                }
            }
        } catch (MalformedURLException ex) {
            throw new Exception(err.errAdmin("15001", "Belső hiba a JAR file olvasása közben", ex, this.jarfile));
        } catch (IOException ex) {
            throw new Exception(err.errAdmin("15002", "JAR file olvasási hiba", ex, this.jarfile));
        }
    }

    /**
     * JAR file listázása
     * @return int az elemek összmérete<br> 0=nincs jar file, vagy hiba lépett fel
     */
    public int list() {
        // Sum of the uncompressed entry sizes. An entry whose size is unknown adds -1.
        int ret = 0;
        if (jf == null)
            return ret;
        if (this.items == null) {
            this.items = new Hashtable();
        }
        try {
            Enumeration e = jf.entries();
            while (e.hasMoreElements()) {
                JarEntry f = (JarEntry) e.nextElement();
                int size=(int)f.getSize();
                ret += size;
                this.items.put(f.getName(), new Integer(size));
            }
        } catch (Exception ex) {
            err.errAdmin("15003", "Hiba a JAR file listázása során", ex, null);
            return 0;
        }
        return ret;
    }

    /**
     * Hány elemből áll a jar fileunk (sub-directory is elem)
     * @return long
     */
    public long getElements() {
        return jf.size();
    }

    /**
     * Visszadja a JAR file egy elemét
     * @param name String a JAR-on belüli elem neve
     * @return byte[]
     */
    public byte[] getEntry(String name) {
        // Triggers the lazy listing, so a name not in the JAR returns null before any stream is
        // opened.
        if (!this.contains(name))
            return null;
        byte[] ret = null;
        JarEntry je = jf.getJarEntry(name);
        if (je != null) {
            InputStream ii = null;
            try {
                ii = jf.getInputStream(je);
            } catch (IOException ex) {
                err.errAdmin("15004", "JAR file olvasási hiba", ex, this.jarfile);
                return null;
            }
            ret = this.readInputStream(ii);
        }
        return ret;
    }

    /**
     * Beolvas egy Stream-et
     * @param i InputStream
     * @return byte[]
     */
    private byte[] readInputStream(InputStream i) {
        try {
            // The buffer is sized from available(). The data is returned only if exactly that many
            // bytes were read; an early end of stream yields null.
            int size = i.available();
            byte[] buf = new byte[size];
            int len_all = 0;
            int len = size;
            while ((len-len_all) > 0) {
               int readLen = i.read(buf, len_all, (len-len_all));;
               if (readLen == -1) break;
	           len_all = len_all + readLen;
               // Cancellation is checked after every chunk. The exception is caught below and also
               // ends in null.
               if (this.stop) {
                   throw new Exception(err.errAdmin("15012", "Megszakítva felhasználói beavatkozásra", null, ""));
               }
            }
            i.close();
            if (size == len_all) {
                return buf;
            } else {
                return null;
            }
        } catch (Exception ex) {
	        err.errAdmin("15005", "JAR file olvasási hiba", ex, this.jarfile);
            try {
                i.close();
            } catch (IOException ex1) {
            }
            return null;
        }
    }

    /**
     *
     * @param destDir String nem használt
     * @param report IReport
     * @throws Exception hiba esetén
     */
    public void extract(String destDir, IReport report) throws Exception {
        this.report = report;
        this.extract();
    }

    /**
     *
     * @throws Exception hiba esetén
     */
    public void extract() throws Exception {
        // report must be set first, through extract(String, IReport) or setReport.
        if (this.report == null) {
            throw new Exception(err.errAdmin("15020", "Hiányos paraméterek", null, null));
        }

        if (jf == null)
            return;
        String jarName = "";
        File destFile = null;
        try {
            Enumeration e = jf.entries();
            while (e.hasMoreElements()) {
                JarEntry f = (JarEntry) e.nextElement();
                    jarName =f.getName();
                    destFile = this.getFile(jarName);
                    // Entries matching no configured prefix, or containing "..", are skipped.
                    if (destFile == null) continue;
                    this.report.inFormStart(jarName,destFile.getPath(), f.getSize());
                    this.extractFile(f, destFile);
                    this.report.inFormEnd(jarName,destFile.getPath(), f.getSize());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            try {
                fu.remove(extractedFiles,extractedDirs);
            }
            catch(Exception dummy) {}
            throw ex;
        }
    }

    /**
     * Visszaadja a célkönyvtárak alapján a fájl helyét
     * Pl.:Input input/dir/file.txt
     * Output: output/dir/file.txt, ahol az output az elem előtagjához
     * tartozó célkönyvtár.
     * @param jarElem String
     * @return File null, ha nincs hozzá célkönyvtár, vagy az elem a célkönyvtáron kívülre mutatna
     */
    private File getFile(String jarElem) {
        // The first key in enumeration order whose prefix matches decides the target. Example: key
        // "lib/" mapped to "C:/app/" turns "lib/a/x.jar" into "C:/app/a/x.jar".
        for(Enumeration e = dest.keys(); e.hasMoreElements(); ) {
            String key = (String)e.nextElement();
            if (jarElem.startsWith(key)) {
                String destDir=(String)dest.get(key);
                String rest=jarElem.substring(key.length());
                // Any ".." segment, with either slash, is rejected so the result stays under
                // destDir.
                if (hasParentReference(rest)) return null;
                File f= new File(destDir+rest);
                return f;
            }
        }
        return null;
    }

    /**
     * Tartalmaz-e az útvonal szülőkönyvtárra mutató ("..") elemet
     * @param name String
     * @return boolean
     */
    private static boolean hasParentReference(String name) {
        // Splits on both / and \ because entry names may use either.
        String[] parts = name.split("[/\\\\]");
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].equals("..")) return true;
        }
        return false;
    }

    /**
     * Kicsomagol egy elemet
     * @param je JarEntry a JAR-on belüli elem
     * @param destFile File ahová az elem kerül
     * @throws Exception
     */
    private void extractFile(JarEntry je, File destFile) throws Exception {
        try {
            if (je.isDirectory()) {
                // Only the directory passed to mkDir is recorded, not the parents that mkdirs
                // creates along the way.
                if (!destFile.exists()) {//Ha még nem létezik egy directory, akkor létrehozom
                    this.mkDir(destFile);
                }
                return;
            }
            File dirDir = destFile.getParentFile();
            if (!dirDir.exists()) {//Ha a szülő directory nem létezik, akkor létrehozom
                this.mkDir(dirDir);
            }
            byte data[] = readInputStream(jf.getInputStream(je));
            if (data == null) {
               throw new Exception(err.errAdmin("15010", "JAR file olvasási hiba", null,destFile.getAbsolutePath()));
            }
            if (this.stop) {
               throw new Exception(err.errAdmin("15012", "Megszakítva felhasználói beavatkozásra", null,destFile.getAbsolutePath()));
            }
            this.writeFile(destFile, data); //Fizikailag kiírom a file-t
            // A file is recorded only after it has been fully written. A failed write is deleted
            // in writeFile instead.
            this.extractedFiles.add(destFile);
            // Checked again after writing, so the file just written is also removed by the
            // rollback.
            if (this.stop) {
                throw new Exception(err.errAdmin("15012", "Megszakítva felhasználói beavatkozásra", null,destFile.getAbsolutePath()));
            }
        } catch (Exception ex) {
            throw new Exception(err.errAdmin("15014","Hiba a file kicsomagolása során - "+ex.getMessage(), ex,destFile.getAbsolutePath()));
        }
    }

    /**
     * Könyvtár készítés
     * @param dirName File
     * @throws Exception
     */
    private void mkDir(File dirName) throws Exception {
        // mkdirs also returns false when the directory already exists, which is why callers test
        // exists() first.
        boolean ret=dirName.mkdirs();
        if (!ret) throw new Exception(err.errAdmin("15011", "Hiba a könyvtár létrehozása során", null,dirName.getAbsolutePath()));
        extractedDirs.add(dirName);
    }

    /**
     * Létrehozza a kiírandó file-t és ha írási hiba van, törli
     * @param destFile A kimeneti file
     * @param data   A fájl tartalma
     * @throws Exception
     */
    private void writeFile(File destFile, byte[] data) throws Exception {
        FileOutputStream out=null;
        try {
            // An existing file is removed first. If that fails, the entry aborts instead of being
            // overwritten.
            if (destFile.exists()) {
                boolean succ=this.fu.removeFile(destFile);
                if (!succ) throw new Exception(err.errAdmin("15015", "Hiba a file létrehozása során",null,destFile.getPath()));
            }
            out = new FileOutputStream(destFile);
            if (out == null) throw new Exception(err.errAdmin("15015",   "Hiba a file létrehozása során",null,destFile.getPath()));
            out.write(data);
            out.close();
        } catch (FileNotFoundException fnf) {
            throw new Exception(err.errAdmin("15016",   "Hiba a file létrehozása során",fnf,destFile.getPath()));
        } catch (IOException ex) {
            // A partly written file is closed and deleted before the error is raised.
            try {
                if (out != null)
                    out.close();
                destFile.delete();
            } catch (Exception exx) {
                ex.printStackTrace();
            }
            throw new Exception(err.errAdmin("15017", "Hiba a file írása során",ex,destFile.getPath()));
        }
    }

    public String getPath() {
        return path;
    }

    public String getFileName() {
        return jarfile;
    }

    public URL getUrl() {
        return url;
    }

    public URI getUri() {
        return uri;
    }

    public boolean isItem(String item) {
        return items.containsKey(item);
    }

    public Enumeration getItems() {
        return items.elements();
    }

    public Vector getExtractedFiles() {
        return extractedFiles;
    }

    public void setReport(IReport report) {
        this.report = report;
    }

    public void setParams(Hashtable gp) {
        this.gp=gp;
    }

    /**
         * JAR extract szál - indítása
         */
        public void run() {
            // Order matters. Destinations must be read before getFile uses them, and the data
            // store must exist before files are recorded. Execute flags are set only once every
            // file is in place.
            try {
                if (!readDestinations("copies")) throw new Exception(err.errAdmin("15020", "Hiányos paraméterek", null, "copies"));
                this.initDataStore();
                this.extract();
                this.setFileProtection();
                this.report.setResult(true,"",null);
            }
            catch(Exception e) {
                // Any failure, cancellation included, is reported as a result and is not thrown
                // out of the thread.
                this.report.setResult(false,e.getMessage(),null);
            }
            // Set after the result has been reported.
            stopped=true;
        }


    /**
     *
     * @param parName String
     * @return boolean
     */
    public boolean readDestinations(String parName) {
        // dest is replaced on every call. A missing parameter leaves it empty and returns false.
        this.dest=new Hashtable();
        if (!gp.containsKey(parName)) return false;
        Vector v=(Vector)gp.get(parName);
        try {
            for(int i=0; i<v.size(); i++) {
                Hashtable h=(Hashtable)v.elementAt(i);
                String jarDir=(String)h.get("destdir");
                // Rows with an empty destdir are skipped. Both jardir and destdir are then passed
                // through token replacement against gp.
                if (jarDir.trim().length()==0) continue; //Üres mezők adminisztrációt nem csinálok hozzá
                jarDir=(String)h.get("jardir");

                jarDir=fu.replaceTokens(jarDir,gp);
                String destDir=(String)h.get("destdir");
                destDir=fu.replaceTokens(destDir,gp);
                this.dest.put(jarDir,destDir);
            }
            return true;
        }
        catch (Exception ex) { //Hiba esetén ürítem a destinations-t
           this.dest.clear();
           return false;
         }
    }


    /**
         * Ha extract:install volt, akkor a kicsomagolt file/dir-ek lista feltöltődik
         */
        public void initDataStore() {
            // Reuses lists already stored in gp, so a later run appends to them. Otherwise new
            // lists are created and stored there.
            if (!this.gp.containsKey("parameter.option.install.filelist")) {
                this.extractedFiles = new Vector();
                this.gp.put("parameter.option.install.filelist", this.extractedFiles);
            } else {
                this.extractedFiles = (Vector) this.gp.get("parameter.option.install.filelist");
            }
            if (!this.gp.containsKey("parameter.option.install.dirlist")) {
                this.extractedDirs = new Vector();
                this.gp.put("parameter.option.install.dirlist", this.extractedDirs);
            } else {
                this.extractedDirs = (Vector) this.gp.get("parameter.option.install.dirlist");
            }
        }

    /**
         * A szál futásának befejezése
         */
    public void stop() {
        this.stop = true;
    }

    public boolean isStopped() {
        return stopped;
    }

    /**
     * Sets the execute flag on each "protflags" filename that exists after token replacement.
     * Names that do not exist are skipped without error.
     */
    private void setFileProtection() throws Exception {
        String parName="protflags";
        // Clears the destination mapping. getFile finds nothing afterwards until readDestinations
        // runs again.
        this.dest=new Hashtable();
        IOsHandler oh=null;
        try {
            oh = OsFactory.getOsHandler();
            if (!gp.containsKey(parName)) return;
            Vector v=(Vector)gp.get(parName);
            for(int i=0; i<v.size(); i++) {
                Hashtable h=(Hashtable)v.elementAt(i);
                String fName=(String)h.get("filename");
                if (fName.trim().length()==0) continue; //Üres mezők adminisztrációt nem csinálok hozzá
                fName=fName.trim();
                fName=fu.replaceTokens(fName,gp);
                File f = new File(fName);
                if (f.exists()) {
                    oh.setExecuteFlag(f.getAbsolutePath());
                }
            }
        }
        catch (Exception ex) {
            throw new Exception(err.errAdmin("15019", "Hiba a futtatási jog beállítása során", ex, ex.getMessage()));
        }

    }
}

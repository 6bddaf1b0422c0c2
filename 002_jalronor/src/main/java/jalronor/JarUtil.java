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
 * Jar file kezelő osztály
 */
public class JarUtil implements Runnable {
  public static final String JAR_PATH_SEPARATOR = "/";

  private boolean debugOn = false;

  /** Megállításhoz szükséges flag */
  private volatile boolean stop        = false;

  /** A feldolgozás leállt, vagy megállították */
  private volatile boolean stopped     = false;

  /** Belső változó, a contains és list műveletek elvégzéséhez */
  private Hashtable items              = null;
  
  /** Jar file neve teljes elérési úttal (az URI alapján) */
  private String path                  = null;

  /** Jar file neve teljes elérési úttal (az URL alapján) */
  private String jarfile               = null;

  /** Java JarFile osztály */
  private JarFile jf;

  /** A Jar file URL-en keresztül érhető el (http, ftp vagy file protokoll) */
  private boolean isurl                = false;

  /** Jar xxx.jar filenak megfelelő protokolok alapján konvertált objektum */
  private URL url                      = null;
  private URI uri                      = null;
  private ErrorHandler err;
  private IReport report;

  private FileUtil fu;

  private Vector extractedDirs;
  private Vector extractedFiles;

  private Hashtable gp;
  Hashtable dest    = null;

  /**
   * Konstruktor. Megnyitja és feldolgozza a Jar file-t.
   * @param uri a Jar file helye
   * @throws java.lang.Exception
   */
  public JarUtil(URI uri) throws Exception {
    err = new ErrorHandler(debugOn);
    fu = new FileUtil();

    this.uri = uri;

    try {
      url = uri.toURL();

      String protocol = url.getProtocol().toLowerCase();
      isurl = false;
      // Any protocol containing "http" or "ftp" counts, so "https" and "sftp" do too. A URL whose
      // text starts with "file" is also flagged, so local archives are opened through a jar: URL
      // as well.
      if (protocol.indexOf("http")>-1 || protocol.indexOf("ftp")>-1) {
        isurl = true;
      }
      else {
        if (url.toString().toLowerCase().indexOf("file")==0) isurl = true;
      }

      jarfile = url.getPath();
      path = uri.getPath();

      DebugInfo.showMessage("uri = "+uri);
      DebugInfo.showMessage("url = "+url);
      DebugInfo.showMessage("isurl = "+isurl);
      DebugInfo.showMessage("jarfile = "+jarfile);
      DebugInfo.showMessage("path = "+path);

      init();
      
    } catch (Exception e) {
      // Any failure while resolving or opening the archive is rethrown as error 15000.
      throw new Exception(err.errAdmin("15000", "JAR file olvasási hiba", e, jarfile));
    }
  }

  /**
   * A Jar file URL-en keresztül érhető el (http, ftp vagy file protokoll)
   * @return boolean
   */
  public boolean isIsurl() {
    return isurl;
  }


  /**
   * Megvizsgalja, hogy van-e keresett tartalma a JAR file-nak
   * @param key
   * @return
   */
  public boolean contains(String key) {
    // Items are built lazily on the first lookup. isItem and getItems rely on contains or list
    // having run first, because otherwise items is still null.
    if (items==null) {
      items = new Hashtable();
      list();
    }
    
    return items.containsKey(key);
  }

  public void close() {
    try {
      if (jf!=null) jf.close();
    } catch (IOException e) {
    }
  }

  private void init() throws Exception {
    URL jarurl = null;
    try {
      if (isurl) {
        // The "!/" suffix makes the jar: URL point at the archive root, and JarURLConnection
        // returns the JarFile behind it.
        jarurl = new URL("jar:"+url+"!/");
        DebugInfo.showMessage("jarurl = "+jarurl);
        JarURLConnection jarConnection = (JarURLConnection)jarurl.openConnection();
        jf = jarConnection.getJarFile();
      }
      else {
        try {
          jf = new JarFile(jarfile);
        }
        catch(IOException e) {
          // URL.getPath keeps percent escapes, but URI.getPath decodes them. For example,
          // "/a%20b/x.jar" fails and "/a b/x.jar" is tried next.
          jf = new JarFile(path);
        }
      }
    } catch (MalformedURLException e) {
      throw new Exception(err.errAdmin("15001", "Belső hiba a JAR file olvasása közben", e, jarfile));
    } catch (IOException e) {
      throw new Exception(err.errAdmin("15002", "JAR file olvasási hiba", e, jarfile));
    }
  }

  /**
   * A JAR file tartalmát kilistázza és összeszámolja a teljes méretet.
   * @return int a JAR file tartalmának teljes méret byteban
   */
  public int list() {
    JarEntry ze;
    int size;
    int sum = 0;
    if (jf==null) return sum;
    
    if (items==null) items = new Hashtable();

    try {
      for (Enumeration e = jf.entries(); e.hasMoreElements();) {
        ze = (JarEntry)e.nextElement();
        // getSize is -1 when the entry has no recorded size, and that value is stored and summed
        // unchanged.
        size = (int)ze.getSize();
        sum = sum + size;

        // Tartalom hozzáadása a kulcs-érték adatszerkezethez
        items.put(ze.getName(), new Integer(size));
        }

    }
    catch(Exception e) {
      err.errAdmin("15003", "Hiba a JAR file listázása során", e, null);
      return 0;
    }

    return sum;
  }

  /**
   * A JAR file elemeinek számát adja meg
   * @return long
   */
  public long getElements() {
    return jf.size();
  }

  /**
   * A JAR file egy bejegyzését adja vissza byte tömb formájában
   * @param name a bejegyzés neve a JAR file-on belül
   * @return byte[] file tartalom byte tömb formátumban
   */
  public byte[] getEntry(String name) {
    /** Ha nincs a JAR file-ban akkor null-al térünk vissza. */
    if (!contains(name)) return null;

    JarEntry ze;
    byte[] cf = null;

    ze = jf.getJarEntry(name);
    if (ze!=null) {
      InputStream jis = null;
      try {
        jis = jf.getInputStream(ze);
      } catch (IOException e) {
        err.errAdmin("15004", "JAR file olvasási hiba", e, jarfile);
        return null;
      }
      cf = readInputStream(jis, (int)ze.getSize());
    }

    return cf;
  }
  
  /**
   * A lekérdezett InputSream objektumból byte tömb adattá konvertálja
   * az adatot és visszaadja egy byte tömbben.
   * @param fis - A konvertálás alapját képező InputStream
   * @param size int - A stream byteban mért mérete
   * @return byte[] Az InputStream byte[] megfelelője
   */
  private byte[] readInputStream (InputStream fis, int size) {
    try {
      byte[] b = new byte[size];
      int rb = 0;
      // A single read may return fewer bytes, so the loop keeps filling the array until size bytes
      // have arrived, EOF is hit, or a stop is requested.
      while ((size-rb)>0) {
        int lrb = fis.read(b, rb, size-rb);
        if (lrb == -1) break;
        
        rb = rb + lrb;
        
        // Környezetből megállási kérelem érkezett
        if (stop) throw new Exception(err.errAdmin("15012", "Megszakítva felhasználói beavatkozásra", null, ""));
      }
      fis.close();
      
      // Only a full read counts. An early EOF returns null, and a negative size fails the
      // allocation, which also returns null.
      if (size==rb) return b;    // All done well
      return null;               // A generált hibákat a szint feljebbi szinten kezeljük.
    } catch (Exception e) {
      err.errAdmin("15005", "JAR file olvasási hiba", e, jarfile);
      try {
        fis.close();
      } catch (IOException e1) {
      }
      return null;
    }

  }

  /**
   * Kicsomagolja a JAR file-ban tárolt tartalmat
   * @param destDir nem használt, a célkönyvtárakat a readDestinations határozza meg
   * @param report Interface az eredmény visszaadására
   * @throws Exception
   */
  public void extract(String destDir, IReport report) throws Exception {
    this.report = report;
    extract();
  }

  /**
   * A JAR file kicsomagolása
   * Ha gond van a kicsomagolás közben, akkor kitesz mindent, amit eddig kiraktunk,
   * így olyan mintha meg sem jelent volna.
   * @throws java.lang.Exception
   */
  public void extract() throws Exception {
    // A report sink is mandatory. Without an open archive, nothing is extracted and no error is
    // raised.
    if (report==null) throw new Exception(err.errAdmin("15020", "Hiányos paraméterek", null, null));
    if (jf==null) return;

    // Kicsomagolja az archivumot
    try {
      for (Enumeration e = jf.entries(); e.hasMoreElements();) {
        JarEntry ze = (JarEntry)e.nextElement();
        String en = ze.getName();
        
        File destFile = getFile(en);
        // Entries with no matching destination prefix are skipped, as are entries rejected by
        // leavesBaseDir.
        if (destFile==null) continue;

        report.inFormStart(en, destFile.getPath(), ze.getSize());
        extractFile(ze, destFile);
        report.inFormEnd(en, destFile.getPath(), ze.getSize());
      }
      
    } catch (Exception e) {
      e.printStackTrace();
      // Amit eddig ideraktunk azt is tegyük ki.
      try {
        // This removes everything recorded in the shared file and directory lists, which can
        // include items from earlier runs that used the same parameter table. The original
        // exception is then rethrown.
        fu.remove(extractedFiles, extractedDirs);
      } catch (Exception dm) {
      }
      
      throw e;
    }

  }

  private File getFile(String fn) {
    // The first key that prefixes the entry name wins. Hashtable order is unspecified, so with
    // overlapping keys such as "lib/" and "lib/ext/" the choice is undefined.
    for (Enumeration en=dest.keys(); en.hasMoreElements();) {
      String key = (String) en.nextElement();
      if (fn.startsWith(key)) {
        String destPath = (String)dest.get(key); 
        String rest = fn.substring(key.length());
        if (leavesBaseDir(rest)) return null;
        // The destination path and the remainder are joined by plain string concatenation. For
        // example, key "bin/" with destination "/opt/app/" maps "bin/run.sh" to "/opt/app/run.sh",
        // so the separator must come from the key or the destination.
        return new File(destPath + rest);
      }
    }
    return null;
  }

  /**
   * Megvizsgálja, hogy a relatív útvonal tartalmaz-e szülőkönyvtárra mutató elemet.
   */
  private static boolean leavesBaseDir(String rest) {
    // The remainder is split on both '/' and '\', so a ".." segment is caught with either
    // separator.
    String[] parts = rest.split("[/\\\\]");
    for (int i=0;i<parts.length;i++) {
      if (parts[i].equals("..")) return true;
    }
    return false;
  }
  
  private void extractFile(JarEntry ze, File destFile) throws Exception {
    try {
      if (ze.isDirectory()) {
        if (!destFile.exists()) {
          mkDir(destFile);
        }
      }
      else {
        File dir = destFile.getParentFile();
        if (!dir.exists()) mkDir(dir);

        // Kiolvassuk az adatot
        InputStream jis = jf.getInputStream(ze);
        byte[] data = readInputStream(jis, (int)ze.getSize());
        if (data==null) throw new Exception(err.errAdmin("15010", "JAR file olvasási hiba", null, destFile.getAbsolutePath()));

        // Stop is checked before writing so that no file is created after a cancel.
        if (stop) throw new Exception(err.errAdmin("15012", "Megszakítva felhasználói beavatkozásra", null, destFile.getAbsolutePath()));

        // Létrehozzuk a destinantion File-t az adattal
          writeFile(destFile, data);
          // A file is recorded only after a complete write, because writeFile deletes its own
          // partial output on I/O errors.
          extractedFiles.add(destFile);
          
        // This check runs after the file is recorded, so cleanup on failure still removes it.
        if (stop) throw new Exception(err.errAdmin("15012", "Megszakítva felhasználói beavatkozásra", null, destFile.getAbsolutePath()));
      }

    }
    catch(Exception e) {
      throw new Exception(err.errAdmin("15014", "Hiba a file kicsomagolása során - "+e.getMessage(), e, destFile.getAbsolutePath()));
    }
  }


  /**
   * Könyvtár létrehozása
   */
  private void mkDir(File dir) throws Exception {
    // mkdirs also returns false if the directory already exists, which is why callers test exists
    // first. Only the requested directory is recorded, not any parent directories mkdirs created
    // on the way.
    if (!dir.mkdirs()) throw new Exception(err.errAdmin("15011", "Hiba a könyvtár létrehozása során", null, dir.getAbsolutePath()));
    extractedDirs.add(dir);
  }

  /**
   * Adatokból file létrehozása
   * @param file File-al kapcsolatos objektum
   * @param data A file byte tömbbé konvertált tartalma
   * @throws java.lang.Exception
   */
  private void writeFile(File file, byte[] data) throws Exception {
    FileOutputStream fout = null;
    try {
      if (file.exists()) {
        // An existing target must be removable, otherwise extraction aborts with 15015 instead of
        // overwriting.
        if (!fu.removeFile(file)) throw new Exception(err.errAdmin("15015", "Hiba a file létrehozása során", null, file.getPath()));
      }
      
      fout = new FileOutputStream(file);
      if (fout==null) throw new Exception(err.errAdmin("15015", "Hiba a file létrehozása során", null, file.getPath()));
      
      fout.write(data);
      fout.close();
    } catch (FileNotFoundException e) {
      throw new Exception(err.errAdmin("15016", "Hiba a file létrehozása során", e, file.getPath()));
    } catch (IOException e) {
      try {
        // The stream is closed before delete so the partial file can be removed.
        if (fout!=null) fout.close();
        file.delete();
      } catch (Exception dm) {
        e.printStackTrace();
      }
      throw new Exception(err.errAdmin("15017", "Hiba a file írása során", e, file.getPath()));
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

  public boolean isItem(String key) {
    return items.containsKey(key);
  }

  /**
   * Visszaadja az összes JAR file-on belüli file méretét.
   * @return
   */
  public Enumeration getItems() {
    return items.elements();
  }

  
  /**
   * Visszaadja azokat a file objektumokat, amiket telepítés közben kiraktunk.
   * @return
   */
  public Vector getExtractedFiles() {
    return extractedFiles;
  }

  /** 
   * Procedurális report interface regisztrálása
   */
  public void setReport(IReport report) {
    this.report = report;
  }

  public void setParams(Hashtable ht) {
    gp = ht;
  }

  /** Szálként indítva ezt a kódot tudja elindítani az installálást */
  public void run() {
    try {
      // The order matters because extract needs dest, the shared lists and report. Execute flags
      // are set only after all files exist.
      if (!readDestinations("copies")) throw new Exception(err.errAdmin("15020", "Hiányos paraméterek", null, "copies"));

      initDataStore();
      extract();

      setFileProtection();
      
      report.setResult(true, "", null); 
    } catch (Exception e) {
      report.setResult(false, e.getMessage(), null);
    }
    // This is set on both success and failure, so isStopped means finished rather than cancelled.
    stopped = true;
  }

  public boolean readDestinations(String node) {
    dest = new Hashtable();
    if (!gp.containsKey(node)) return false;
    
    Vector copies = (Vector)gp.get(node);
    try {
      for (int i=0;i<copies.size();i++) {
        Hashtable ht = (Hashtable)copies.elementAt(i);
        String destdir = (String)ht.get("destdir");
        // A blank destdir skips the entry. A missing destdir or jardir throws, and then all
        // destinations are discarded.
        if (destdir.trim().length()==0) continue;

        String jardir = (String)ht.get("jardir");
        // Both the key and the target have tokens replaced from the parameter table before use.
        dest.put(fu.replaceTokens(jardir, gp), fu.replaceTokens(destdir, gp));
      }
    } catch (Exception e) {
      dest.clear();
      return false;
    }
    
    return true;
  }

  /** Adatszerkezetek inicializációja */
  public void initDataStore() {
    // Jegyzék képző adatszerkezetek inicializációja
    if (gp.containsKey("parameter.option.install.filelist")) {
      // The lists are shared through the parameter table, so other code and later runs see and
      // extend the same collections.
      extractedFiles = (Vector)gp.get("parameter.option.install.filelist");
    }
    else {
      extractedFiles = new Vector();
      gp.put("parameter.option.install.filelist", extractedFiles);
    }
    if (gp.containsKey("parameter.option.install.dirlist")) {
      extractedDirs = (Vector)gp.get("parameter.option.install.dirlist");
    }
    else {
      extractedDirs = new Vector();
      gp.put("parameter.option.install.dirlist", extractedDirs);
    }
  }

  /** Kérelmet küld a kicsomagolás leállítására */
  public void stop() {
    stop = true;
  }
  
  /** Ellenőrzi, hogy a feldolgozás befejeződött-e */
  public boolean isStopped() {
    return stopped;
  }

  private void setFileProtection() throws Exception {
    String node = "protflags";

    dest = new Hashtable();
    try {
      IOsHandler os = OsFactory.getOsHandler();
      
      if (!gp.containsKey(node)) return;
      
      Vector copies = (Vector)gp.get(node);
      for (int i=0;i<copies.size();i++) {
        Hashtable ht = (Hashtable)copies.elementAt(i);
        String filename = (String)ht.get("filename");
        if (filename.trim().length()==0) continue;
  
        String fname = fu.replaceTokens(filename.trim(), gp);
        File path = new File(fname);
        // Files that do not exist are skipped silently, without raising an error.
        if(path.exists()) {
          os.setExecuteFlag(path.getAbsolutePath());
        }
      }
    } catch (Exception e) {
      throw new Exception(err.errAdmin("15019", "Hiba a futtatási jog beállítása során", e, e.getMessage()));
    }
  }
}

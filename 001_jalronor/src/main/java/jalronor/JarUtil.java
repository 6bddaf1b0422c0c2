/*
 * Opens a jar from a URI, lists and reads its entries, and as a Runnable extracts them into
 * directories described by a shared parameter table. The constructor opens the archive, through a
 * jar: URL connection or directly as a JarFile, and fails with code 15000 if it can't. Before
 * run() the caller must supply the table through setParams and a report through setReport. run()
 * then maps jar prefixes to destinations, binds the file and directory lists stored in the table,
 * extracts, and sets execute flags. Another thread may call stop() to abort, and can poll
 * isStopped() to learn when run() has finished.
 */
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
 * <b>Jar file kezelő</b>
 * 
 */
public class JarUtil implements Runnable {

  public static final String JAR_PATH_SEPARATOR = "/";
  private boolean debugOn = false;
  /**
   * Written by stop() on another thread and read between read chunks and after each file, so a
   * cancel takes effect mid-extraction.
   */
  private volatile boolean stop = false;
  /**
   * Set only at the very end of run(), after success or failure alike, so a thread polling
   * isStopped() knows the result has been reported.
   */
  private volatile boolean stopped = false;
  /**
   * Entry name mapped to its uncompressed size as an Integer; stays null until contains() or
   * list() fills it.
   */
  private Hashtable items = null;
  private String path = null;
  private String jarfile = null;
  private JarFile jf;
  private boolean isurl = false;
  private URL url = null;
  private URI uri = null;
  private ErrorHandler err;
  private IReport report;
  private FileUtil fu;
  /**
   * Both lists are taken from or stored in gp by initDataStore, so successive runs append to the
   * same lists, which also serve as the rollback set in extract().
   */
  private Vector extractedDirs;
  private Vector extractedFiles;
  private Hashtable gp;
  /**
   * Jar path prefix mapped to destination path, rebuilt by readDestinations; setFileProtection
   * replaces it with an empty table.
   */
  Hashtable dest = null;

  /**
   * Konstruktor <br>
   * uri - a jar file elérési útja
   *   throws Exception
   */
  public JarUtil(URI uri) throws Exception {

    err = new ErrorHandler(debugOn);
    fu = new FileUtil();

    this.uri = uri;
    try {
      url = uri.toURL();

      // Protocols containing http or ftp, and any URL whose text begins with file, are opened
      // through a jar: URL in init(); for example file:/opt/app.jar gives isurl true.
      String protocol = url.getProtocol().toLowerCase();
      isurl = false;
      if (protocol.indexOf("http") > -1 || protocol.indexOf("ftp") > -1) {
        isurl = true;
      } else if (url.toString().toLowerCase().indexOf("file") == 0) {
        isurl = true;
      }

      // URL.getPath keeps percent-escapes while URI.getPath decodes them, so a name such as
      // my%20app.jar has both forms, and init() tries the escaped one first, then the decoded one.
      jarfile = url.getPath();
      path = uri.getPath();

      DebugInfo.showMessage("uri = " + uri);
      DebugInfo.showMessage("url = " + url);
      DebugInfo.showMessage("isurl = " + isurl);
      DebugInfo.showMessage("jarfile = " + jarfile);
      DebugInfo.showMessage("path = " + path);

      init();
    } catch (Exception e) {
      // Any failure, including one thrown by init(), is rewrapped with code 15000 and the jar
      // path; the cause text appears only when debug is on.
      throw new Exception(err.errAdmin("15000", "JAR file olvasási hiba", e, jarfile));
    }

  }

  public boolean isIsurl() {
    return isurl;
  }

  /**
   * This file contains
   * 
   * @param key
   * @return
   */
  public boolean contains(String key) {

    // Fills the table on first use, so contains() and getEntry() work without an earlier list()
    // call.
    if (items == null) {
      items = new Hashtable();
      list();
    }
    return items.containsKey(key);

  }

  /**
   * Megnyitott adatfájlok zárása
   */
  public void close() {

    try {
      if (jf != null) {
        jf.close();
      }
    } catch (IOException e) {
    }

  }

  /**
   * Inicializáló eljárás
   * 
   * @throws Exception
   */
  private void init() throws Exception {

    URL jarurl = null;

    try {

      if (isurl) {
        // The jar:<url>!/ form addresses the archive root; for example file:/opt/app.jar becomes
        // jar:file:/opt/app.jar!/.
        jarurl = new URL("jar:" + url + "!/");
        DebugInfo.showMessage("jarurl = " + jarurl);
        JarURLConnection jarConnection = (JarURLConnection) jarurl.openConnection();
        jf = jarConnection.getJarFile();
      } else {
        try {
          jf = new JarFile(jarfile);
        } catch (IOException e) {
          // Falls back to the decoded path when the raw URL path cannot be opened.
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
   * @return a jar file-ban lévő állományok összhossza bájtokban (0
   * hibát jelez)
   */
  public int list() {

    // A result of 0 comes from an unopened jar, a listing error, or a jar whose entries are all
    // empty.
    int sum = 0;
    if (jf == null) {
      return sum;
    }

    if (items == null) {
      items = new Hashtable();
    }

    try {
      Enumeration e = jf.entries();
      while (e.hasMoreElements()) {
        JarEntry entry = (JarEntry) e.nextElement();
        // JarEntry reports an unknown size as -1; that value is stored and added as it is.
        int size = (int) entry.getSize();
        sum += size;
        items.put(entry.getName(), new Integer(size));
      }
    } catch (Exception e) {
      err.errAdmin("15003", "Hiba a JAR file listázása során", e, null);
      return 0;
    }
    return sum;

  }

  /**
   * Returns the number of entries, not bytes; it needs the jar opened by the constructor.
   */
  public long getElements() {

    return jf.size();

  }

  /**
   * @return jar file egy állományának tartalma, bájtsorozatban vagy a megadott
   * hosszúságú bájtsorozatban (null is lehet a hibajelzés)
   */
  public byte[] getEntry(String name) {

    // Unknown names return null before the jar is touched.
    if (!contains(name)) {
      return null;
    }
    byte[] cf = null;

    // Jar állomány egyetlen bejegyzésének kinyerése
    JarEntry entry = jf.getJarEntry(name);

    // Bejegyzés beolvasása egy bájtsorozatba
    if (entry != null) {

      // Bejegyzés olvasása
      InputStream jis = null;
      try {
        jis = jf.getInputStream(entry);
      } catch (IOException e) {
        err.errAdmin("15004", "JAR file olvasási hiba", e, jarfile);
        return null;
      }
      // Beolvasás
      cf = readInputStream(jis, (int) entry.getSize());
    }
    return cf;

  }

  /**
   * Az input stream kiolvasása
   * 
   * @param fis
   * @param size
   * @return
   */
  private byte[] readInputStream(InputStream fis, int size) {

    // Loops because read may return fewer bytes than asked; for example with size 10, reads of 6
    // and 4 give rb 10 and the array is returned, while an end of stream after 6 gives null.
    try {

      // Beolvasás
      byte b[] = new byte[size];
      int rb = 0;
      while (size - rb > 0) {
        int lrb = fis.read(b, rb, size - rb);
        if (lrb == -1) {
          // File vége esetén befejezés
          break;
        }
        rb += lrb;
        if (stop) {
          // This exception is caught just below and logged as 15005, so a cancel reaches the
          // caller as a null result.
          throw new Exception(err.errAdmin("15012", "Megszakítva felhasználói beavatkozásra", null, ""));
        }
      }
      fis.close();
      if (size == rb) {
        return b;
      } else {
        return null;
      }
    } catch (Exception e) {
      // Visszajelzés
      err.errAdmin("15005", "JAR file olvasási hiba", e, jarfile);
      try {
        fis.close();
      } catch (IOException e1) {
      }
      return null;
    }
  }

  public void extract(String destDir, IReport report) throws Exception {

    this.report = report;
    extract();

  }

  /**
   * The jar file a destination directory will be extracted
   * 
   * @throws Exception
   */
  public void extract() throws Exception {

    // Extraction requires a report; run() depends on setReport having been called.
    if (report == null) {
      throw new Exception(err.errAdmin("15020", "Hiányos paraméterek", null, null));
    }

    if (jf == null) {
      return;
    }

    try {
      Enumeration e = jf.entries();

      // Bejegyzések kicsomagolása
      while (e.hasMoreElements()) {
        JarEntry entry = (JarEntry) e.nextElement();

        String en = entry.getName();
        // Entries under no mapped prefix, or whose remaining path contains "..", are skipped
        // without error.
        File destFile = getFile(en);
        if (destFile == null) {
          continue;
        }

        // form lépés indítása
        report.inFormStart(en, destFile.getPath(), entry.getSize());

        // állomány létrehozás
        extractFile(entry, destFile);

        // Debug report
        report.inFormEnd(en, destFile.getPath(), entry.getSize());
      }

    } catch (Exception e) {
      e.printStackTrace();
      try {
        // The recorded files and directories, including those from earlier runs sharing the same
        // lists, go to fu.remove before the original exception is rethrown.
        fu.remove(extractedFiles, extractedDirs);
      } catch (Exception e1) {
        // continue
      }
      throw e;
    }
  }

  private File getFile(String fn) {

    // The first key in Hashtable enumeration order that prefixes the name wins; for example key
    // lib/ mapped to /opt/app/lib/ turns lib/a.jar into /opt/app/lib/a.jar.
    Enumeration en = dest.keys();

    while (en.hasMoreElements()) {

      String key = (String) en.nextElement();
      if (fn.startsWith(key)) {
        String destPath = (String) dest.get(key); // destinations path
        String rest = fn.substring(key.length());
        if (hasParentReference(rest)) {
          err.errAdmin("15018", "Érvénytelen bejegyzés név", null, fn);
          return null;
        }
        return new File(destPath + rest);
      }
    }
    return null;
  }

  private boolean hasParentReference(String name) {

    // Splits on either slash style, so x/../y or x\..\y both yield a ".." part; trim also catches
    // " .. ".
    String[] parts = name.split("[/\\\\]");
    for (int i = 0; i < parts.length; i++) {
      if ("..".equals(parts[i].trim())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Egy állomány jar file-ból történő kimentése
   * 
   * @param entry
   * @param destFile
   * @throws Exception
   */
  private void extractFile(JarEntry entry, File destFile) throws Exception {

    try {

      // Könyvtár bejegyezése
      if (entry.isDirectory()) {

        // Könyvtár hozzáadása a könyvtárlistához
        if (!destFile.exists()) {
          mkDir(destFile);
        }

      } else {

        // Célkönyvtár létrehozása ha szükséges
        File dir = destFile.getParentFile();
        if (!dir.exists()) {
          mkDir(dir);
        }

        // Bejegyzés olvasása
        InputStream jis = jf.getInputStream(entry);

        // Beolvasás
        byte[] data = readInputStream(jis, (int) entry.getSize());
        // A null result means a short read or a cancel inside readInputStream.
        if (data == null) {
          throw new Exception(err.errAdmin("15010", "JAR file olvasási hiba", null, destFile.getAbsolutePath()));
        }
        if (stop) {
          throw new Exception(err.errAdmin("15012", "Megszakítva felhasználói beavatkozásra", null, destFile
          .getAbsolutePath()));
        }

        // Dest állomány létrehozása
        writeFile(destFile, data);

        // Állomány bejegyezése a listába
        extractedFiles.add(destFile);
        if (stop) {
          throw new Exception(err.errAdmin("15012", "Megszakítva felhasználói beavatkozásra", null, destFile
          .getAbsolutePath()));
        }
      }
    } catch (Exception e) {
      // Every failure here, the 15010 to 15017 errors included, is wrapped again as 15014, and the
      // inner message is kept in the text.
      throw new Exception(err.errAdmin("15014", "Hiba a file kicsomagolása során - " + e.getMessage(), e, destFile
      .getAbsolutePath()));
    }

  }

  private void mkDir(File dir) throws Exception {

    // mkdirs creates any missing parents, but only dir itself is added to the rollback list.
    if (!dir.mkdirs()) {
      throw new Exception(err.errAdmin("15011", "Hiba a könyvtár létrehozása során", null, dir.getAbsolutePath()));
    }
    extractedDirs.add(dir);

  }

  /**
   * File létrehozása
   * 
   * @param file
   * @param data
   */
  private void writeFile(File file, byte[] data) throws Exception {

    // Kiírás
    FileOutputStream fout = null;
    try {
      // An existing file is removed first, and a failed removal stops the write with 15015.
      if (file.exists() && !fu.removeFile(file)) {
        throw new Exception(err.errAdmin("15015", "Hiba a file létrehozása során", null, file.getPath()));
      }

      fout = new FileOutputStream(file);

      if (fout == null) {
        throw new Exception(err.errAdmin("15015", "Hiba a file létrehozása során", null, file.getPath()));
      }
      fout.write(data);
      fout.close();

    } catch (FileNotFoundException e) {
      throw new Exception(err.errAdmin("15016", "Hiba a file létrehozása során", e, file.getPath()));
    } catch (IOException e) {
      // After a write error the stream is closed and the partial file deleted before the 15017
      // error is raised.
      try {
        if (fout != null) {
          fout.close();
        }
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

  /**
   * items must already be filled by list() or contains().
   */
  public boolean isItem(String key) {

    return items.containsKey(key);

  }

  /**
   * Returns the stored sizes, not the entry names.
   */
  public Enumeration getItems() {

    return items.elements();
  }

  public Vector getExtractedFiles() {

    return extractedFiles;
  }

  /**
   * @param report the report to set
   */
  public void setReport(IReport report) {

    this.report = report;
  }

  public void setParams(Hashtable ht) {

    gp = ht;
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Runnable#run()
   */
  public void run() {

    // The order matters: destinations must exist before extract(), and the data store must be
    // bound before files are recorded.
    try {

      /*
       * Célállományok elkészítése
       */
      if (!readDestinations("copies")) {
        throw new Exception(err.errAdmin("15020", "Hiányos paraméterek", null, "copies"));
      }

      /*
       * Állományok kibontása
       */

      initDataStore();
      extract();

      setFileProtection();

      report.setResult(true, "", null);

    } catch (Exception e) {
      // The exception message, already formatted by errAdmin, becomes the failure text.
      report.setResult(false, e.getMessage(), null);
    }

    stopped = true;

  }

  /**
   * Célállomány struktúra beolvasása
   * 
   * @param node
   * @return
   */
  public boolean readDestinations(String node) {

    dest = new Hashtable();

    if (gp.containsKey(node)) {
      // állomány bejegyzés
      Vector copies = (Vector) gp.get(node);
      try {

        // Állományok kiírása
        for (int i = 0; i < copies.size(); i++) {

          Hashtable ht = (Hashtable) copies.elementAt(i);
          String destdir = (String) ht.get("destdir");
          // A blank destdir disables that mapping; a missing one throws, which empties the table
          // and returns false.
          if (destdir.trim().length() == 0) {
            continue; // nem végrehajtandó
          }
          String jardir = (String) ht.get("jardir");
          dest.put(fu.replaceTokens(jardir, gp), fu.replaceTokens(destdir, gp));

        }
      } catch (Exception e) {
        dest.clear();
        return false;
      }
    } else {
      // A missing node also reports failure, so run() stops with 15020.
      return false;
    }
    return true;

  }

  public void initDataStore() {

    // Adat rögzítő bufferek beállítása
    if (gp.containsKey("parameter.option.install.filelist")) {
      // Létező vector
      extractedFiles = (Vector) gp.get("parameter.option.install.filelist");
    } else {
      // Új Vector-t kell rakni
      extractedFiles = new Vector();
      // be is kell tenni a globális HashTable-be
      gp.put("parameter.option.install.filelist", extractedFiles);
    }

    if (gp.containsKey("parameter.option.install.dirlist")) {
      // Létező vector
      extractedDirs = (Vector) gp.get("parameter.option.install.dirlist");
    } else {
      // Új Vector-t kell rakni
      extractedDirs = new Vector();
      gp.put("parameter.option.install.dirlist", extractedDirs);
    }

  }

  /**
   * Kicsomagolás megszakítása
   */
  public void stop() {

    // Only raises the flag; the running thread notices it at its next check.
    stop = true;

  }

  /**
   * A szál leállási állapota
   * 
   * @return true ha a thread leállt
   */
  public boolean isStopped() {

    return stopped;

  }

  /**
   * File módja és védelme
   */
  private void setFileProtection() throws Exception {

    String node = "protflags";
    dest = new Hashtable();

    try {

      IOsHandler os = OsFactory.getOsHandler();

      // Without a protflags node nothing is changed and the method succeeds.
      if (!gp.containsKey(node)) {
        return;
      }
      // állomány bejegyzés
      Vector copies = (Vector) gp.get(node);

      // Állományok kiírása
      for (int i = 0; i < copies.size(); i++) {
        Hashtable ht = (Hashtable) copies.elementAt(i);
        String filename = (String) ht.get("filename");
        if (filename.trim().length() == 0) {
          continue; // nem hajtható végre!
        }
        String fname = fu.replaceTokens(filename.trim(), gp);
        File path = new File(fname);
        if (path.exists()) {
          // The absolute path is quoted before being passed on; files that do not exist are
          // skipped silently.
          os.setExecuteFlag("\"" + path.getAbsolutePath() + "\"");
        }
      } // end of for-i loop
    } catch (Exception e) {
      // Any error, including a failure to get the OS handler, is wrapped as 15019.
      throw new Exception(err.errAdmin("15019", "Hiba a futtatási jog beállítása során", e, e.getMessage()));
    }

  }

}

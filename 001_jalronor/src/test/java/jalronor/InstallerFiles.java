package jalronor;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Test helpers: reading and writing files, running the built installer jar, the path file.
 */
public class InstallerFiles {

    /** the packaged installer (set by failsafe) */
    public static final File JAR = new File(String.valueOf(System.getProperty("jalronor.jar")));

    public static String read(File file) throws Exception {
        return read(file, "UTF-8");
    }

    public static String read(File file, String charset) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), charset);
    }

    public static void write(File file, String text, String charset) throws Exception {
        file.getParentFile().mkdirs();
        // Creates the missing parent folders first.
        Files.write(file.toPath(), text.getBytes(charset));
    }

    /** java -jar on the built installer with the user's home pointed at home */
    public static int run(File home, String... args) throws Exception {
        // Uses this JVM's own java binary. user.home points the installer's home-relative paths at
        // home.
        List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
                "-Duser.home=" + home, "-jar", JAR.getPath()));
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).directory(home).redirectErrorStream(true)
                .redirectOutput(new File(home.getParentFile(), "jalronor.out")).start();
        // Fails the test if the installer has not ended within 60 seconds.
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        return p.exitValue();
    }

    /** where an install writes the path file: /etc when it is writable, else the user's folder */
    public static File pathFile(File home) {
        // Must match the installer's choice: /etc when its folder is writable, otherwise
        // ~/.abevjava/abevjavapath.cfg.
        return SYSTEM_PATH_FILE.getParentFile().canWrite() ? SYSTEM_PATH_FILE : new File(home, ".abevjava/abevjavapath.cfg");
    }

    public static final File SYSTEM_PATH_FILE = new File("/etc/abevjavapath.cfg");

    /**
     * Only deletes where the test could have written, so runs without root leave /etc untouched.
     */
    public static void removeSystemPathFile() {
        if (SYSTEM_PATH_FILE.getParentFile().canWrite()) {
            SYSTEM_PATH_FILE.delete();
        }
    }
}

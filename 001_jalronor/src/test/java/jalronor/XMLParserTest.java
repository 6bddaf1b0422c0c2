/*
 * Tests how XMLParser maps a document to Hashtables and Vectors. An element with attributes
 * becomes a Hashtable of its attribute values plus its child elements by name. An element without
 * attributes becomes a Vector of its children: tables, or the trimmed text of text-only elements.
 * A malformed file gives null instead of an exception.
 */
package jalronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XMLParserTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void attributesMakeTablesPlainElementsMakeLists() throws Exception {
        String xml = "<jalronor PATHFILENAME=\"a.cfg\">"
                + "<desktop name=\"abevjava\"/>"
                + "<pages><page type=\"start\"/><page type=\"result\"/></pages>"
                + "<files><file filename=\"{D}/x\"><lines><line>első sor</line><line>${L}</line></lines></file></files>"
                + "</jalronor>";
        Hashtable root = (Hashtable) new XMLParser(new ErrorHandler(false)).parse(xml.getBytes("UTF-8"));

        // Attributes of the root element sit directly in the returned table.
        assertEquals("a.cfg", root.get("PATHFILENAME"));
        assertEquals("abevjava", ((Hashtable) root.get("desktop")).get("name"));
        Vector pages = (Vector) root.get("pages");
        assertEquals(2, pages.size());
        assertEquals("result", ((Hashtable) pages.get(1)).get("type"));
        Hashtable file = (Hashtable) ((Vector) root.get("files")).get(0);
        assertEquals("{D}/x", file.get("filename"));
        // Placeholders such as {D} and ${L} are kept verbatim; the parser does not resolve them.
        assertEquals(Arrays.asList("első sor", "${L}"), file.get("lines"));
    }

    @Test
    public void textIsKeptWholeInListsAndLeftOutOfTables() throws Exception {
        // The text "leírás" inside desktop, which has attributes, must not appear in its table,
        // while the line's text is kept.
        String xml = "<jalronor a=\"1\"><desktop name=\"x\">leírás</desktop>"
                + "<lines><line> Tom &amp; Jerry </line></lines></jalronor>";
        Hashtable root = (Hashtable) new XMLParser(new ErrorHandler(false)).parse(xml.getBytes("UTF-8"));

        assertEquals("x", ((Hashtable) root.get("desktop")).get("name"));
        // The &amp; entity is decoded and the surrounding spaces are trimmed.
        assertEquals(Arrays.asList("Tom & Jerry"), root.get("lines"));
    }

    @Test
    public void brokenFileGivesNull() throws Exception {
        File file = tmp.newFile("rossz.xml");
        // The pages element is never closed, which makes the file invalid XML.
        InstallerFiles.write(file, "<jalronor a=\"1\"><pages></jalronor>", "UTF-8");

        assertNull(new XMLParser(new ErrorHandler(false)).parse(file));
    }
}

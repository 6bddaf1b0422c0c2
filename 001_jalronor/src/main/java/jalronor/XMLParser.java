package jalronor;

import jalronor.gui.DebugInfo;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Turns an XML document into nested tables. An element with attributes becomes a Hashtable holding
 * those attributes, and one without attributes becomes a Vector. For example, <c
 * a="1"><l><v>p</v><v>q</v></l></c> yields {a=1, l=[p, q]}.
 */
public class XMLParser implements ContentHandler {

    /**
     * Beállítja a  SAX feldolgozás eredményét tároló Hashtable
     * kezdeti méretét
     */
    public static final int RESULT_INITIAL_SIZE = 10;

    /**
     * defines if debug message is shown on parser error
     */
    private boolean debugOn = false;

    private XMLReader xml_r;

    /**
     * jelen példányban előforduló objektummal indexált
     * objektum stackeket tartalmazó Vector
     */
    private Vector objectpath = new Vector();

    private Object acttable;
    private Object newtable;
    private boolean root;
    private boolean stepUp;

    private ErrorHandler errorlist = null;

    private StringBuffer datastore = new StringBuffer();


    /**
     * Default konstruktor létrehoz egy XMLReader-t Crimson parser-el,
     * ha az nem érhető el, a beépített Xerces parser-el
     */
    public XMLParser(ErrorHandler errorlist) {
        /* itt példányosítja azt a parsert, amit használni
         * fog a programban
         */
        this.setErrorlist(errorlist);
        try {
            // The Xerces class name is tried only when creating the Crimson reader throws. If both
            // fail, xml_r remains null and the error is reported.
            try{
                this.xml_r = XMLReaderFactory.createXMLReader( "org.apache.crimson.parser.XMLReaderImpl" );
            } catch (SAXException e) {
                this.xml_r = XMLReaderFactory.createXMLReader( "com.sun.org.apache.xerces.internal.parsers.SAXParser" );
            }
            /* xml_r a példányosított parser, ehhez
             * regisztráljuk ezt a példányt, mint ContentHandler
             */
            this.xml_r.setContentHandler( this );
        }
        catch( SAXException e ){
            errAdmin("9000", "XML olvasó létrehozási hiba", e, null);
        }
    }

    /**
     * Konstruktor, létrehoz egy XMLReader-t
     * @param parser_class String a parser osztály neve
     */
    public XMLParser( String parser_class, ErrorHandler errorlist ) {
        try {
            this.setErrorlist(errorlist);
            this.xml_r = XMLReaderFactory.createXMLReader( parser_class );
            this.xml_r.setContentHandler( this );
        }
        catch( SAXException e ){
            errAdmin("9000", "XML olvasó létrehozási hiba", e, parser_class);
        }
    }

    /**
     * parse
     * @param input InputSource
     * @return a feldolgozott dokumentum gyökér táblája
     * @throws SAXException feldolgozási hiba esetén
     * @throws IOException olvasási hiba esetén
     */
    public Object parse( InputSource input )
        throws SAXException,IOException{
        xml_r.parse( input );
        // Returns the root Hashtable, which is the bottom of the stack.
        return objectpath.firstElement();
    }

    /**
     * parse
     * @param uri String
     * @return Object
     */
    public Object parse( String uri ) {
        InputSource input = new InputSource();
        input.setSystemId( uri );
        try {
            return parse( input );
        } catch (IOException ioe ) {
            errAdmin("9001", "Sikertelen az állomány beolvasása", ioe, uri);
        } catch (SAXException se ) {
            errAdmin("9003", "Sikertelen az állomány beolvasása", se, uri);
        }
        return null;
    }

    /**
     * parse
     * @param source byte[]
     * @return Object
     */
    public Object parse( byte[] source ) {
        InputSource input = new InputSource();
        input.setByteStream( new ByteArrayInputStream( source ) );
        try {
            return parse( input );
        } catch (IOException ioe ) {
            errAdmin("9008", "XML olvasó indítási hiba", ioe, source);
        } catch (SAXException se ) {
            errAdmin("9009", "Sikertelen az állomány beolvasása", se, source);
        }
        return null;
    }

    /**
     * parse
     * @param file File
     * @return Object
     */
    public Object parse( File file ) {


        try {
            InputSource input = new InputSource();
            input.setByteStream( new BufferedInputStream( new FileInputStream( file ) ) );
            return parse( input );
        } catch (IOException ioe ) {
            errAdmin("9010", "XML olvasó indítási hiba", ioe, file.getPath());
        } catch (SAXException se ) {
            errAdmin("9011", "Sikertelen az állomány beolvasása", se, file.getPath());
        }
        return null;
    }

    /**
     *
     * @param errorlist ErrorHandler
     */
    public void setErrorlist(ErrorHandler errorlist) {
        this.errorlist = errorlist;
    }


    /* Bejött az állomány vége. */
    @Override
    public void endDocument()
        throws SAXException
    {
        log("ed");
    }

    @Override
    public void startDocument()
        throws SAXException
    {
        log("sd");
        // Clearing the stack and the root flag lets one instance parse several documents in turn.
        this.objectpath.removeAllElements();
        acttable = new Hashtable( XMLParser.RESULT_INITIAL_SIZE );
        root = true;

    }

    @Override
    public void characters( char[] ch,int start,int length )
    throws SAXException
    {
        String value = String.valueOf( ch, start, length );
        // SAX may deliver text in several chunks. Whitespace-only chunks are dropped only before
        // any text has arrived, so spaces inside a value are kept. Text collected under a
        // Hashtable element is cleared in endElement without being stored.
        if (value.trim().length() == 0 && datastore.length() == 0){
        	return;
        }
        datastore.append(value);

    }

    @Override
    public void ignorableWhitespace( char[] ch, int start, int length )
        throws SAXException
    {
        log("whitesp");
    }

    @Override
    public void endPrefixMapping(String prefix )
        throws SAXException
    {
        log("endPrefixMapping");
    }

    @Override
    public void skippedEntity(String name )
        throws SAXException
    {
        log("skippedEntity");
    }

    @Override
    public void setDocumentLocator(Locator locator)
    {
        log("skippedEntity");
    }

    @Override
    public void processingInstruction(String target,String data )
        throws SAXException
    {
        log("processingInstruction");
    }

    @Override
    public void startPrefixMapping(String prefix,String uri )
        throws SAXException
    {
        log("startPrefixMapping");
    }

    /* Megérkezett egy záró tag, amelyhez nyitó tag is tartozott. */
    @Override
    public void endElement(String namespaceURI,String localName,String qName )
        throws SAXException
    {
        log("endElement-qName:"+qName);

        if (datastore.length() > 0 ){
            //ezzel csak egyszintű szöveges elemeket lehet megcsinálni, de sok mindenre elég lesz
            if (acttable instanceof Vector) {
                ((Vector)acttable).add(datastore.toString().trim());
            }
            datastore.delete(0, datastore.length());
        }

        // stepUp is false only when startElement returned early for a text-only child of a Vector.
        // Nothing was pushed for that child, so nothing is popped here. Resetting the flag lets
        // the enclosing element's end pop normally.
        if ( !stepUp ) {
            stepUp = true;
            return;
        }

        /* Az utolsó régi táblázatot eltakarítom az
         * aktuális Hashtable-ök listájából
         */
        if (objectpath.size() > 1) {
            // The stack never shrinks below one entry, so the root table stays at index 0 for
            // parse to return.
            objectpath.remove( objectpath.size() - 1 );
            acttable = objectpath.lastElement();
        }
    }

    /* Megérkezett egy nyitó tag
     * Itt gyűjteném ki ha ismeretlen minta alapján akarom beolvasni az xml-t
     */
    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
        throws SAXException
    {
        //attribútumos elemből Hashtable, attribútum nélküliből Vector lesz

        datastore.delete(0, datastore.length());
        try {
        log("startElement-qName:"+qName);
        stepUp = true;
        // A child without attributes inside a Vector gets no table of its own. Its trimmed text is
        // appended to that Vector in endElement, which is how [p, q] in the example is built.
        if ( atts.getLength() == 0 ) {
            if (acttable instanceof Vector) {
                stepUp = false;
                return;
            }
        }

        if ( !root ) {
            if ( atts.getLength() == 0 ){
                newtable = new Vector();
            }else{
                newtable = new Hashtable( XMLParser.RESULT_INITIAL_SIZE );
            }
            // Inside a Hashtable the child is stored under its tag name. A second sibling with the
            // same qName replaces the first.
            if ( acttable instanceof Vector ) {
                ((Vector)acttable).add( newtable );
            } else {
                ((Hashtable)acttable).put( qName, newtable );
            }
            acttable = newtable;
        }

        /* Az éppen aktuális táblát elrakjuk, a visszaérkezés jelentősége,
         * hogy annak az objektumnak lesz attribútuma
         * Az objektumPath vector ugyan úgy viselkedik, mint egy stack
         */
        objectpath.add( acttable );

        /* Minden elemhez tartozó attribútumok Hashtable-ként kerülnek a
         * már korábban becsomagolt táblázatba
         */
        for ( int i = 0; i < atts.getLength(); i++ ) {
            // The cast holds because attributes exist only when acttable is a Hashtable: the table
            // from startDocument for the root, or a newly made Hashtable otherwise.
            String value = atts.getValue( i );
            log(atts.getQName( i ) + "-"+ value);
            ((Hashtable)acttable).put( atts.getQName( i ), value );
        }
        // The root element reuses the Hashtable from startDocument instead of nesting a new one.
        // Its attributes therefore land at the top level, and this holds even when the root has no
        // attributes.
        root = false;
        } catch (Exception e) {
            errAdmin("9010", "XML Olvasási hiba", e, localName);
            // Rethrowing stops parsing. The String, byte[] and File overloads report the error and
            // return null.
            throw new SAXException(e);
        }
    }

    /**
     * if debug mode on output parameter is written to standard out
     * @param msg Object
     */
    public void log(Object msg){
        if (debugOn){
            DebugInfo.showMessage(msg.toString());
        }
    }

    private String errAdmin(String id, String msg, Exception e, Object o){
        if (debugOn){
            if (e != null){
                e.printStackTrace();
            }
        }
        String errmsg = msg + ":" + (o == null ? "" : o.toString());
        if (errorlist != null) {
            // Exceptions thrown by the error handler are swallowed. Without a handler the message
            // goes to DebugInfo instead.
            try{
                this.errorlist.errAdmin(id, errmsg, null, o);
            }catch (Exception e1){}
        } else {
            DebugInfo.showMessage(id + " " + errmsg);
        }
        return id + " " + errmsg;
    }
}

/*
 * A Swing installer wizard that walks through an ordered list of page descriptions from a shared
 * parameter table, showing one step panel at a time between a fixed image strip, a title bar and a
 * navigation bar. The constructor reads the pages, resources and installed-file lists from the
 * table, builds the fixed layout, shows queued warnings, checks whether the product may be
 * installed, and then moves to the first page. The navigation callbacks back, fwd, cancel and end
 * all lead into doNextStep or doClose. doNextStep merges the leaving panel's results into the
 * shared table, picks the next index, creates the panel for that page type on first use and swaps
 * it into the centre. doClose can confirm a cancel, delete the listed files, dispose the frame and
 * end the JVM.
 */
package jalronor.gui;

import jalronor.ErrorHandler;
import jalronor.oshandler.IOsHandler;
import jalronor.oshandler.OsFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.SystemColor;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.UIManager;

/**
 * A telepito fo megjelenitese (java Frame -el)
 */
public class MainFrame extends JFrame implements INavigation
{

    //debug on-of
    private boolean debugOn = false ;

    /**
     * lapoknak megfelelo osszes lehetseges StepPanel tipus
     */
    public final static String STPANEL_TYPE_START = "start" ;       //indito lap
    /**
     * Each value is compared with compareTo against a page's "type" entry in doNextStep; a type
     * that matches no branch there shows no panel, yet the page index still moves.
     */
    public final static String STPANEL_TYPE_INFO = "info" ;         //informacios lap
    public final static String STPANEL_TYPE_EDITORPANE = "editorpane" ; // all human readable 
    public final static String STPANEL_TYPE_OPTION = "option" ;     //telepites mikentje
    public final static String STPANEL_TYPE_REINSTALL = "reinstal" ;//katalogus/csak file valasztas
    public final static String STPANEL_TYPE_UNINSTALL = "uninstall" ;//termek eltavolitasa
    public final static String STPANEL_TYPE_ACCEPT = "accept" ;     //licensz
    public final static String STPANEL_TYPE_INPUTDIR = "inputdir" ; //telepites helyenek kivalasztasa
    public final static String STPANEL_TYPE_INSTALL = "install" ;   //telepites lefuttatasa
    public final static String STPANEL_TYPE_RESULT = "result" ;     //eredmeny panel
    public final static String STPANEL_TYPE_TODO = "todo" ;         //intezkedes get
    public final static String STPANEL_TYPE_USER_TODO = "usertodo" ; //intezkedes post
    public final static String STPANEL_TYPE_RADIO = "radio" ;       //normal/egyedi telepites

    // error reporter
    ErrorHandler err ;

    /**
     * When false, doClose ends the whole JVM with System.exit after disposing the frame.
     */
    private boolean is_applet ;  //applet-es modban indult-e
    private URI source ;

    /**
     * Shared with every panel, which receives it in its constructor; each panel's end() result is
     * merged in, and the constructor also reads its configuration keys from here.
     */
    private Hashtable params ;       //a panelek altal ide szurt infok
    /**
     * One Hashtable per page, read for the keys "type", "id", "lastpanel", "resultpanel" and
     * "nextpages".
     */
    private Vector pages ;           //az ossze oldal adatai
    /**
     * Starts at -1, so the first forward step of +1 lands on page 0.
     */
    private int actpage ;            //aktualis panel
    /**
     * Highest valid index; doNextStep ignores any target outside 0..lastpage.
     */
    private int lastpage ;           //utolso panel
    /**
     * Index of the first page whose "resultpanel" is "true", or -1; with -1 the forced jump after
     * a failed install fails the range check, so the wizard does not move.
     */
    private int resultpage ;         // a pane, ahol nem lehet visszatol
    /**
     * Cleared once the install result is false; from then on the result page becomes the last
     * panel, and the flag goes to navPanel.setLastPage.
     */
    private boolean insresult = true ;
    /**
     * True only for a cancel or a window close; doClose then asks for confirmation and may delete
     * the installed files.
     */
    private boolean canceled = false;//meg lett nyomva a cancel
    /**
     * Taken from params by getDataStore and handed to FileUtil.remove on a confirmed cancel; each
     * list stays null when its key is absent.
     */
    private Vector resultFiles;
    private Vector resultDirs ;

    private Resource resource ;

    //a panelek peldanyositasai
    private EmptyPanel emptyPanel = null ;
    /**
     * The image, navigation and title panels are built once in createElements and stay in place
     * for the frame's life.
     */
    private ImagePanel imagePanel = null ;
    private NavPanel navPanel = null ;
    private TitlePanel titlePanel = null ;
    /**
     * Step panels are created on their first visit and reused on later visits, so what a user
     * entered on them is still there after going back.
     */
    private StartPanel startPanel = null ;
    private ResultPanel resultPanel = null ;
    private InfoPanel infoPanel = null ;
    private InstallPanel installPanel = null ;
    private InputDirPanel inputDirPanel = null ;
    private EditorPanePanel editorPanePanel = null ;
    private OptionPanel optionPanel = null ;
    private RadioPanel radioPanel = null ;
    private UnInstallPanel unInstallPanel = null ;
    private ToDoPanel toDoPanel = null;
    private UserToDoPanel usertoDoPanel = null;

    /**
     * Starts as emptyPanel, so the first doNextStep can call end() on a real panel.
     */
    private StepPanel actpanel = null ;

    /**
     * mpane is the content pane, with the image at WEST and pane at EAST; pane holds the title at
     * NORTH, the step panel at CENTER and the navigation at SOUTH.
     */
    private JPanel mpane ;
    private JPanel pane ;

    //az ablak merete (peldanyositas)
    private final static int DEF_X = 650 ;
    private final static int DEF_Y = 300 ;
    /**
     * The frame is 650 by 300; the image strip is 200 wide and the right pane DEF_X-210 = 440
     * wide.
     */
    private static Dimension panelDim = new Dimension(DEF_X, DEF_Y) ;

    //Layout
    private BorderLayout frameLayout = new BorderLayout() ;
    private BorderLayout panelLayout = new BorderLayout() ;

    //root pane kezeles (pl. JProgressBar)
    private static JRootPane rp = null ;

    IOsHandler osHandler = OsFactory.getOsHandler();


    /**
     * konstruktor, beallitja a parametereket es elkezdi a kivalasztasi folyamatot
     */
    public MainFrame(URI sv, boolean ia, Hashtable hmp)
    {
        source = sv ;
        is_applet = ia ;
        params = hmp;

        err = new ErrorHandler(debugOn);

        // rp is static, so getRPane returns the root pane of the most recently built frame; panels
        // can also read it from params under "rootpane".
        rp = getRootPane() ;
        params.put("rootpane",rp) ;
        // Lets panels reach this frame through the shared table.
        params.put("navigation.frameid",this) ;


        // "pages" must hold a Vector; if it is missing, pages.size() on the next lines throws a
        // NullPointerException.
        resource = (Resource)params.get("parameter.option.resources") ;
        pages = ( Vector )params.get("pages") ;
        actpage = -1 ;
        lastpage = pages.size()-1 ;
        // Must run after pages is assigned, because it scans that Vector.
        resultpage = setResultPage();

        // Reads the file lists before any path can reach doClose.
        getDataStore();

        setUserParamsExists(params);
        
        // navPanel is created here, and it is the parent of the dialogs shown below.
        createElements() ;

        // "main_logic_messages" must be a Vector of Strings; each one is shown in order as its own
        // modal warning, before the product check.
        Vector messages = (Vector)params.get("main_logic_messages");
        for( int i = 0 ; i < messages.size() ; i++ )
        {
            String msg = (String)messages.elementAt(i);
            JOptionPane.showMessageDialog(navPanel, msg, "Figyelmeztetés", JOptionPane.WARNING_MESSAGE);           
        }

        // When the product cannot be installed, doClose runs with canceled false: no confirmation,
        // no file removal, just dispose and exit. The return also skips the first page and the
        // window listener.
        if(  !checkInstallable() )
        {
            JOptionPane.showMessageDialog(navPanel, 
                    "A keretprogramot kell először telepítenie, csak utána telepítheti ezt!", 
                    "Hiba", JOptionPane.ERROR_MESSAGE);
            doClose();
            return;
        }
     
        // The current panel here is emptyPanel; actpage -1 + 1 = 0. The "nextpages" rules are
        // skipped because actpage is still -1.
        doNextStep(1, null);

        //ablak eventek kezelői
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        // With DO_NOTHING_ON_CLOSE, closing the window is treated as a cancel, and doClose decides
        // whether the frame really goes away.
        addWindowListener(new WindowAdapter() { public void windowClosing(WindowEvent e){ canceled = true ; doClose(); }});

    }

    /**
     * Sets "USERPARAMSEXISTS" to "true" only when both KRDIR and DESTINATIONDATADIR are non-empty;
     * otherwise the key is left untouched, not set to false. Both values are cast to String, so a
     * non-String value throws ClassCastException.
     */
    private void setUserParamsExists( Hashtable params )
    {
        //Ha beallitottuk a default adatokat, most adjuk hozza ezt
        if( params.containsKey("KRDIR") && ( (String)params.get("KRDIR") ).length() > 0 &&
                params.containsKey("DESTINATIONDATADIR") && ((String)params.get("DESTINATIONDATADIR") ).length() > 0 )
        {
            params.put("USERPARAMSEXISTS", "true");
        }
    }

    /**
     * kiirja a system property-ket (DebugInfo)
     * debug dolgokhoz kell
     */
    public void viewSystemProperties()
    {
        // Prints every system property through DebugInfo, then a separator, then the entries of
        // the JDK-private static ClassLoader field usr_paths read by reflection.
        Enumeration keys = System.getProperties().keys();

        while(keys.hasMoreElements())
        {
            String key = (String)keys.nextElement();
            DebugInfo.showMessage(key + " = " + System.getProperty(key));
        }
        DebugInfo.showMessage("--------------------------------------------------");
        try
        {
            Field ff = ClassLoader.class.getDeclaredField("usr_paths");
            ff.setAccessible(true);
            String[] paths = (String[])ff.get(null);
            for (int i = 0; i < paths.length; i++)
            {
                String s = paths[i];
                DebugInfo.showMessage(s);
            }
        }
        catch (Exception ex) {}
    }

    /**
     * beallitja a parameter hashtable-be a megadott parametereket
     */
    private void setParams( String key, Object data )
    {
        // Creates the table when none exists, so a put never hits null.
        if( params == null )
        {
            params = new Hashtable() ;
        }
        params.put(key,data) ;
    }

    /**
     * gui-n megjelenes parametereinek beallitasa
     */
    private void setGuiProperties()
    {
        // Panels read these entries from params, so this must run before any panel is constructed;
        // createElements calls it first.
        params.put("gui.dimension.steppanel", new Dimension(180, 200)) ;
        params.put("gui.color.bgrnd",SystemColor.control) ;
        params.put("gui.color.fgrnd",Color.BLACK) ;
        params.put("gui.color.title",Color.BLACK) ;
        params.put("gui.color.progress",Color.BLUE) ;

        params.put("gui.color.btn",SystemColor.controlText) ;

        params.put("gui.font.title", new Font("TimesRoman",Font.PLAIN,18)) ;
        params.put("gui.font.medium", new Font("TimesRoman",Font.PLAIN,14)) ;
        params.put("gui.font.msg", new Font("TimesRoman",Font.PLAIN,12)) ;
        params.put("gui.font.msg.small", new Font("TimesRoman",Font.PLAIN,11)) ;
        params.put("btn.text.cancel","Mégse") ;
        params.put("btn.text.back","Vissza") ;
        params.put("btn.text.fwd","Tovább") ;
        params.put("btn.text.done","Befejezés") ;
        params.put("btn.text.browse","Tallózás...") ;
        params.put("filechooser.title","Könyvtár választás") ;
        params.put("file.browser.border.title"," Könyvtár ") ;
    }


    /**
     * a frame rootpane visszaadasa (pl. JProgessbar beallitashoz)
     */
    public static JRootPane getRPane()
    {
        return rp ;
    }

    /**
     * visszaadja a parameter hashtable-bol a keresett adatot
     */
    private Object getParam( String key )
    {
        // Returns null for an absent key; callers that dereference the result need the key
        // present.
        if( params.containsKey(key) )
        {
            return params.get(key);
        }
        return null ;
    }

    /**
     * visszaadja a keresett panel parametereit
     */
    private Hashtable getPanelParams( int pnum )
    {
        // Returns null for any index outside 0..lastpage, including the -1 that getPageById and
        // setResultPage return for no match.
        if( (pnum>=0) && (pnum<=lastpage) )
        {
            return (Hashtable)pages.get(pnum);
        }
        return null ;
    }

    /**
     * a keretprogram nelkul nem telepitheto termek ablaka nem jelenik meg
     */
    public void setVisible( boolean b )
    {
        // The frame can never be shown while checkInstallable is false, whatever b is.
        super.setVisible( b && checkInstallable() );
    }

    private boolean checkInstallable()
    {
        Boolean installed = (Boolean)params.get("ISINSTALLED");
        boolean isInstalled = (installed != null && installed.booleanValue());
        String mainprogram = (String)params.get("MAINPROGRAM");
        // MAINPROGRAM absent, empty or "true" in any case counts as main. Example: ISINSTALLED
        // absent and MAINPROGRAM "false" gives false and false, so the method returns false.
        boolean isMain = (mainprogram == null || mainprogram.length() == 0 || mainprogram.equalsIgnoreCase("true"));
        if( !isInstalled && !isMain )
        {
            return false;
        }
        return true;
    }

    /**
     * elemi panelok letrehozasa
     */
    private void createElements()
    {
        // Must come before the panels below, because they take params in their constructors.
        setGuiProperties() ;

        mpane = new JPanel() ;
        pane = new JPanel() ;

        imagePanel = new ImagePanel(this.params);
        titlePanel = new TitlePanel(this.params);
        navPanel = new NavPanel(this, this.params) ;
        emptyPanel = new EmptyPanel() ;

        guiInit();
    }


    /**
     * gui elemek illesztese
     */
    private void guiInit()
    {
        // UIManager settings are global, so these Hungarian labels apply to every later dialog and
        // file chooser in this JVM.
        setProperties();

        // "mainfrane.title" must be present; getParam returns null otherwise and toString throws.
        this.setTitle(getParam("mainfrane.title").toString()) ;
        this.setResizable(true) ;
        this.setContentPane(mpane) ;
        mpane.setOpaque(true) ;
        pane.setDoubleBuffered(true) ;

        this.setResizable(false) ;
        mpane.setLayout(frameLayout) ;
        mpane.setPreferredSize(panelDim) ;

        // The image strip is fixed at 200 wide; with the 440-wide right pane and gaps, the total
        // fits the 650 frame width.
        imagePanel.setMinimumSize(new Dimension(200, DEF_Y)) ;
        imagePanel.setMaximumSize(new Dimension(200, DEF_Y)) ;
        imagePanel.setPreferredSize(new Dimension(200, DEF_Y)) ;
        mpane.add(imagePanel, BorderLayout.WEST) ;

        pane.setLayout(panelLayout) ;
        pane.setMinimumSize(new Dimension(DEF_X-210, DEF_Y)) ;
        pane.setMaximumSize(new Dimension(DEF_X-210, DEF_Y)) ;

        // The height is the frame's preferred height at this moment, before the frame is sized.
        pane.setPreferredSize(new Dimension(DEF_X-210, (int)this.getPreferredSize().getHeight())) ;
        mpane.add(pane, BorderLayout.EAST) ;

        pane.add(titlePanel, BorderLayout.NORTH) ;

        // The empty placeholder keeps actpanel non-null until the first real page replaces it.
        pane.add(emptyPanel, BorderLayout.CENTER) ;
        actpanel = emptyPanel ;

        pane.add(navPanel, BorderLayout.SOUTH) ;

        this.validate() ;
        // Sizing comes after validate, so the layout is computed against the fixed 650x300 frame.
        this.setSize(panelDim);
    }


    /**
     * enableAllButtons     minden gomb bekapcsolasa
     * disableAllButtons    minden gomb kikapcsolasa
     * ...
     *
     */
    private void enableAllButtons()
    {
        // Each helper passes three flags to NavPanel.enableButtons; doNextStep calls one per page
        // type, and a result page reached after a failed install calls none.
        navPanel.enableButtons(true,true,true);
    }
    private void disableAllButtons()
    {
        navPanel.enableButtons(false,false,false);
    }
    private void disableAllButtonsExceptCancel()
    {
        navPanel.enableButtons(true,false,false);
    }
    private void enableAllButtonsExceptBk()
    {
        navPanel.enableButtons(true,false,true);
    }
    private void enableAllButtonsExceptCancel()
    {
        navPanel.enableButtons(false,true,true);
    }

    /**
     * setPanelParams       a panelbe beallitja a parametereket
     *
     */
    public void setPanelParams( StepPanel panel, Hashtable page_params )
    {
        // A null panel is ignored; exceptions from setParams are printed and swallowed, so
        // navigation goes on.
        if( panel != null )
        {
            try
            {
                panel.setParams(page_params);
            }
            catch (Exception e)
            {e.printStackTrace();}
        }

    }

    /**
     * frissiti a cim- es az aktualis panelt
     */
    public void guiRefresh()
    {
        titlePanel.refresh();

        // Before the first page, actpanel is emptyPanel, so a refresh still reaches a panel.
        if( actpanel != null )
        {
            actpanel.refresh();
        }

        this.validate();
    }

    /**
     * megjelenites engedelyezese v tiltasa
     */
    public void setStepVisible( boolean b )
    {
        if( actpanel != null )
        {
            actpanel.setVisible(b);
        }

        this.guiRefresh();
    }

    /**
     * beallitja az aktualis panel tipusat
     */
    private void addPanel( StepPanel np )
    {
        // The old panel is hidden and removed first, so the container keeps only one step panel.
        if( actpanel != null )
        {
            actpanel.setVisible(false);
            pane.remove(actpanel);
        }

        pane.add(np, BorderLayout.CENTER);
        actpanel = np ;
        actpanel.setVisible(true);
        // Validates the new panel right away so it is laid out before start() fills it in
        // doNextStep.
        actpanel.validate();
    }



    public void cancel()
    {
        canceled = true ;
        doClose();
    }

    public void back()
    {
        // The "nextpages" rules only apply to forward steps, so back goes to index actpage-1. The
        // exception is a forced jump to the result page after a failed install.
        doNextStep(-1, null);
    }

    public void fwd()
    {
        // Below page 1 the current panel is not asked; on later pages, a panel whose
        // isFinished(false) returns false keeps the wizard on the current page.
        if( actpage > 0 && !(actpanel.isFinished(false)) )
        {   //A 0. panel nem tudja magarol a valaszt, ezert 0-lol nem kerdezek vissza
        }
        else
        {
            doNextStep(1, null);
        }
    }

    public void end()
    {
        // Clearing the flag makes doClose skip the confirmation and the file removal.
        canceled = false ;
        doClose();
    }

    /**
     * nextstep
     * akkor van meghivva, ha megvannak a panelen az adatok/gombot nyomtak
     */
    public void doNextStep( int step, String id )
    {
        // end() runs and its results are merged even when the move is then abandoned, for example
        // when no "nextpages" rule matches or the target panel refuses activation.
        Hashtable result = actpanel.end();

        if( result != null )
        {
            params.putAll(result);
        }

        //Kovetkezo oldal id-ja
        int nextpage = actpage + step;
        if( id != null )
        {
            nextpage = getPageById(id);
        }


        //Ha az aktualis oldalnak megvan a nextpages tombje
        if( actpage > -1 && step > 0 )
        {
            Hashtable pagetable = getPanelParams(actpage);
            if( pagetable.containsKey("nextpages") )
            {
                String foundpage = null;
                Vector pp = (Vector)pagetable.get("nextpages");

                int i = 0;
                // i is post-incremented in the condition, so the body reads element i-1.
                while( ( i++ < pp.size() ) && ( foundpage == null ) )
                {
                    Hashtable pht = (Hashtable)pp.elementAt(i-1);
                    String key = (String)pht.get("key");
                    // The value under each key must be a Boolean; any other type throws
                    // ClassCastException here.
                    if( params.containsKey(key) && (Boolean) params.get(key) )
                    {
                        foundpage = (String)pht.get("nextpageid");
                    }
                }

                // If no rule matches, the wizard stays on the current page.
                if( foundpage == null )
                {
                    return;
                }
                nextpage = getPageById(foundpage);
            }
        }
        // Once the install result is false, every later step, back included, goes to the result
        // page.
        if( params.containsKey("parameter.option.install.result") && !(Boolean)params.get("parameter.option.install.result") )
        {
            nextpage = resultpage;
            insresult = false;
        }

        if( nextpage >= 0 && nextpage <= lastpage )
        {
            Hashtable pagetable = getPanelParams(nextpage);

            String pagetype = (String)pagetable.get("type");
            DebugInfo.showMessage("pagetype = " + pagetype);

            boolean lastpanel = false;
            if( pagetable.containsKey("lastpanel") )
            {
                // Only the exact string "true" makes the page the last panel.
                lastpanel = ( ((String)pagetable.get("lastpanel")).compareTo("true") == 0 );
            }

            StepPanel nextPanel = null ;	//ha nem letezik jelenleg az elem, ezzel jelezzuk

            //StartPanel
            if( pagetype.compareTo(STPANEL_TYPE_START) == 0 )
            {
                // In every branch, a panel whose isActivate() returns false makes the method
                // return before actpage changes, so the wizard stays on the current page instead
                // of skipping it.
                if( startPanel == null )
                {
                    startPanel = new StartPanel(this.params) ;
                }
                nextPanel = startPanel ;
                if( !nextPanel.isActivate() )
                {
                    return ;
                }
                this.enableAllButtonsExceptBk();
            }
            //InfoPanel
            else if( pagetype.compareTo(STPANEL_TYPE_INFO) == 0 )
            {
                if( infoPanel == null )
                {
                    infoPanel = new InfoPanel(this.params) ;
                }
                nextPanel = infoPanel ;
                if( !nextPanel.isActivate() )
                {
                    return;
                }
                this.enableAllButtons();
            }
            //RadioPanel
            else if( pagetype.compareTo(STPANEL_TYPE_RADIO) == 0 )
            {
                if( radioPanel == null )
                {
                    radioPanel = new RadioPanel(this.params) ;
                }
                nextPanel = radioPanel ;
                if( !nextPanel.isActivate() )
                {
                    return ;
                }
                this.enableAllButtons();
            }
            //UNInstallPanel
            else if( pagetype.compareTo(STPANEL_TYPE_UNINSTALL) == 0 )
            {
                if( unInstallPanel == null )
                {
                    unInstallPanel = new UnInstallPanel( this.params );
                }
                nextPanel = unInstallPanel ;
                if( !nextPanel.isActivate() )
                {
                    return ;
                }
                this.disableAllButtons();
            }
            else if( pagetype.compareTo(STPANEL_TYPE_EDITORPANE) == 0 )
            {
                if( editorPanePanel == null )
                {
                    editorPanePanel = new EditorPanePanel(this.params) ;
                }
                nextPanel = editorPanePanel ;
                if( !nextPanel.isActivate() )
                {
                    return ;
                }
                this.enableAllButtons();
            }
            else if( pagetype.compareTo(STPANEL_TYPE_OPTION) == 0 )
            {
                if( optionPanel == null )
                {
                    optionPanel = new OptionPanel(this.params) ;
                }
                nextPanel = optionPanel ;
                if( !nextPanel.isActivate() )
                {
                    return ;
                }
                this.enableAllButtons();
            }
            //InstallPanel
            else if( pagetype.compareTo(STPANEL_TYPE_INSTALL) == 0 )
            {
                if( installPanel == null )
                {
                    installPanel = new InstallPanel(this.params) ;
                }
                nextPanel = installPanel ;
                if( !nextPanel.isActivate() )
                {
                    return ;
                }
                // During installation only the first flag stays on.
                this.disableAllButtonsExceptCancel();
            }
            //Intezkedes a telepites utan (GET)
            else if( pagetype.compareTo(STPANEL_TYPE_TODO) == 0 )
            {
                if( toDoPanel == null )
                {
                    toDoPanel = new ToDoPanel(this.params) ;
                }
                nextPanel = toDoPanel ;
                if( !nextPanel.isActivate() )
                {
                    return ;
                }
                this.disableAllButtons();
            }
            //Intezkedes a telepites utan (POST)
            else if( pagetype.compareTo(STPANEL_TYPE_USER_TODO) == 0 )
            {
                if( usertoDoPanel == null )
                {
                    usertoDoPanel = new UserToDoPanel(this.params) ;
                }
                nextPanel = usertoDoPanel ;
                if( !nextPanel.isActivate() )
                {
                    return ;
                }
                this.disableAllButtons();
            }
            //InputDirPanel
            else if( pagetype.compareTo(STPANEL_TYPE_INPUTDIR) == 0 )
            {
                if( inputDirPanel == null )
                {
                    inputDirPanel = new InputDirPanel(this.params) ;
                }
                nextPanel = inputDirPanel ;
                if( !nextPanel.isActivate() )
                {
                    return ;
                }
                this.enableAllButtons();
            }
            //ResultPanel
            else if( pagetype.compareTo(STPANEL_TYPE_RESULT) == 0 )
            {
                if( resultPanel == null )
                {
                    resultPanel = new ResultPanel(this.params) ;
                }
                nextPanel = resultPanel ;
                if( !nextPanel.isActivate() )
                {
                    return ;
                }
                // After a failed install, the button states are left as the previous page set
                // them, and the page is forced to be the last panel.
                if( insresult )
                {
                    this.enableAllButtonsExceptCancel();
                }
                else
                {
                    lastpanel = true;
                }
            }
            // This runs even when the type matched no branch, so the navigation bar is updated for
            // the new index anyway.
            navPanel.setLastPage(lastpanel, insresult );

            // Updated before the panel is filled, so a later step counts from this page even if
            // nextPanel is null.
            actpage = nextpage;

            if( nextPanel != null )
            {
                // The page table goes to the panel and the title first; after addPanel, start()
                // gets the whole shared table.
                nextPanel.setParams( pagetable );
                this.titlePanel.setParams( pagetable ) ;

                addPanel(nextPanel);

                //a panelen levo adatok (scan) csoportos beallitasa
                nextPanel.start(this.params);
            }
            this.validate() ;
            this.guiRefresh();
        }//from if( nextpage >= 0 && nextpage <= lastpage )
    }

    /**
     * Returns the first flagged page, or -1 when no page is flagged.
     */
    private int setResultPage()
    {
        for( int i = 0 ; i < pages.size() ; i++ )
        {
            Hashtable ht = (Hashtable)pages.elementAt(i);
            if( ht.containsKey("resultpanel") && ((String)ht.get("resultpanel")).compareTo("true") == 0 )
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the first page whose "id" equals id, or -1 when there is none.
     */
    private int getPageById( String id )
    {
        for( int i = 0 ; i < pages.size() ; i++ )
        {
            Hashtable ht = (Hashtable)pages.elementAt(i);
            if( ht.containsKey("id") && ((String)ht.get("id")).compareTo(id) == 0 )
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Cancel gombra meghivodik
     */
    public void doClose()
    {
        if( canceled )
        {
            // Choosing No or closing the dialog returns at once, so the installer stays open.
            int res = JOptionPane.showOptionDialog(navPanel, "Valóban ki akar lépni?", 
                "Kilépés a telepítőből", 
                    JOptionPane.YES_NO_OPTION, 
                        JOptionPane.QUESTION_MESSAGE, 
                            null, null, null);
            if( res != JOptionPane.YES_OPTION )
            {
                return;
            }



            try
            {
                // The current panel is told it is being finished; its return value is ignored.
                actpanel.isFinished(true);

                // Files are deleted only when "parameter.option.install.ready" was never set; any
                // exception here is swallowed so the window still closes.
                if( !params.containsKey("parameter.option.install.ready") )
                {
                    FileUtil fu = new FileUtil();
                    fu.remove(resultFiles, resultDirs);
                }
            }
            catch( Exception ioe  )
            {
            }
        }
        System.gc();
        this.dispose() ;
        // In applet mode only the frame is disposed; otherwise the JVM exits with status 0.
        if( !is_applet )
        {
            System.exit(0);
        }
    }

    private void getDataStore()
    {
        // An absent key leaves the matching list null.
        if( params.containsKey("parameter.option.install.filelist") )
        {
            resultFiles = (Vector)params.get("parameter.option.install.filelist");
        }
        if( params.containsKey("parameter.option.install.dirlist") )
        {
            resultDirs = (Vector)params.get("parameter.option.install.dirlist");
        }
    }

    /**
     * beallitja a gui elemek tulajdonsagait
     */
     	private void setProperties()
	{
	// Localises the yes/no buttons of option dialogs and the texts of file choosers for the whole
	// process.
	UIManager.put("OptionPane.yesButtonText", "Igen" );
	UIManager.put("OptionPane.noButtonText", "Nem" );
	UIManager.put("FileChooser.title", "Válasszon fájlt" );
	UIManager.put("FileChooser.lookInLabelText", "Hely :" );
	UIManager.put("FileChooser.filesOfTypeLabelText", "Fájltípus :" );
	UIManager.put("FileChooser.upFolderToolTipText", "Egy szinttel feljebb" );
	UIManager.put("FileChooser.fileNameLabelText", "Fájlnév :" );
	UIManager.put("FileChooser.homeFolderToolTipText", "Nyitómappa" );
	UIManager.put("FileChooser.newFolderToolTipText", "Új mappa" );
	UIManager.put("FileChooser.listViewButtonToolTipTextlist", "Nézet" );
	UIManager.put("FileChooser.detailsViewButtonToolTipText", "Részletek" );
	UIManager.put("FileChooser.listViewButtonToolTipText", "Lista" );
	UIManager.put("FileChooser.saveButtonText", "Mentés" );
	UIManager.put("FileChooser.openButtonText", "Megnyitás" );
	UIManager.put("FileChooser.directoryOpenButtonText", "Megnyitás" );
	UIManager.put("FileChooser.cancelButtonText", "Mégsem" );
	UIManager.put("FileChooser.updateButtonText", "Frissítés" );
	UIManager.put("FileChooser.helpButtonText", "Segítség !" );
	UIManager.put("FileChooser.saveButtonToolTipText", "Mentés" );
	UIManager.put("FileChooser.openButtonToolTipText", "A kijelölt fájlok megnyitása" );
	UIManager.put("FileChooser.directoryOpenButtonToolTipText", "A kijelölt mappa megnyitása" );
	UIManager.put("FileChooser.cancelButtonToolTipText", "Mégsem" );
	UIManager.put("FileChooser.updateButtonToolTipText", "Frissítés" );
	UIManager.put("FileChooser.helpButtonToolTipText", "Segítség" );
	UIManager.put("FileChooser.acceptAllFileFilterText", "Minden könyvtár" );
	UIManager.put("FileChooser.fileNameHeaderText", "Név" );
	UIManager.put("FileChooser.fileSizeHeaderText", "Méret" );
	UIManager.put("FileChooser.fileTypeHeaderText", "Típus" );
	UIManager.put("FileChooser.fileDateHeaderText", "Módosítva" );
	UIManager.put("FileChooser.fileAttrHeaderText", "Attributum" );
	}





}

package jalronor.gui;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

/**
 * Segédosztály a JAR fájl tartalmának hozzáféréséhez.
 */ 

public class Resource {

  // Forrás fájl azonosító
  URI sourcefile;
  // URL az erőforrásokhoz (ikon, kép, szöveg)
  URL jarresource;

  // az alkalmazás könyvtára a JAR fájlon belül
  String application;
  
  /**
   * Konstruktor
   * 
   * @param s forrás fájl (JAR vagy classes könyvtár)
   * @param a az alkalmazás könyvtára a JAR fájlon belül
   */
  
  public Resource(URI s, String a){
    
    sourcefile = s;
    application = a;
    
    try {
	
	if (sourcefile.getPath().indexOf("classes") > -1)
	  jarresource = sourcefile.toURL();
	else
	  jarresource = new URL("jar:"+sourcefile+"!/"+a);
    } catch (MalformedURLException e) {}
  }
    
  /**
   * Megadja az erőforrás fájl URL leírását.
   * 
   * @param filename Erőforrás fájl neve
   * @return URL amin keresztül elérhetjük a fájlt
   */
  public URL getResource(String filename){
      
    URL r = null;
    
    try {
	
	// IDE
	if (jarresource.getPath().indexOf("classes") > -1)
          r = new URL(jarresource+filename);
			
	else{
	 
	  if (filename.startsWith("/") || filename.startsWith("\\"))
            r=new URL(jarresource+filename);
	  else
            r = new URL(jarresource+"/"+filename);
	}
    } catch (MalformedURLException e) {}
    
    return r;
  }
}

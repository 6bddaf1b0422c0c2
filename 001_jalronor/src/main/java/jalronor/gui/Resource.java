package jalronor.gui;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

/**
 * Класс для работы с jar-ресурсами.
 */
public class Resource {

    /**
     * URI исходного файла.
     */
    URI sourcefile;

    /**
     * URL реального нахождения ресурса. В случае jar-нахождения содержит jar:
     */
    URL jarresource;

    /**
     * Имя запускаемого приложения.
     */
    String application;


    /**
     * Конструктор класса.
     * @param sourcefile - Путь к файлу, содержащему ресурс.
     * @param application - Имя запускаемого файла, который является старовой точкой для ресурсов.
     */
    public Resource(URI sourcefile, String application){
        this.sourcefile = sourcefile;
        this.application = application;
        try{
            if (sourcefile.toString().indexOf("classes")>-1)
                jarresource = sourcefile.toURL();
            else
                jarresource = new URL("jar:"+sourcefile+"!/"+application);
        }catch (MalformedURLException e){}
    }


    /**
     * Получение URL ресурса по имени.
     * @param resourcename - Имя ресурса.
     * @return - Полный URL ресурса. Нулевое значение в случае неудачной попытки получить имя ресурса
     */
    public URL getResource(String resourcename){
        URL nurl = null;
        try {
            if(jarresource.getPath().indexOf("classes")>-1){
                nurl = new URL(jarresource+resourcename);
            } else {
                if(!resourcename.startsWith("/")&&!resourcename.startsWith("\\"))
                    nurl = new URL(jarresource+"/"+resourcename);
                else
                    nurl = new URL(jarresource+resourcename);
            }
        } catch(MalformedURLException  e){
        }
        return nurl;
    }
}

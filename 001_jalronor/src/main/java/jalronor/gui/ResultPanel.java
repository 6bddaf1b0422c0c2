/*
 * Final wizard step that reports the install or uninstall outcome: a heading label above a
 * read-only scrolling text area. setParams reads the outcome flag, file list and error message
 * from the global parameter table. It then picks the heading from its own params, depending on
 * success and on whether the run was an uninstall, and refills the text vector. write() copies
 * that vector into the text area one line per element, and guiRefresh also rewrites it, so
 * restyling keeps the current list.
 */
package jalronor.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Класс отображения шага с результатом установки
 */
public class ResultPanel extends StepPanel {

    /**
     * Хэш глобалны параметров
     */
    Hashtable gp;

    /**
     * Лейбл с верхними комментариями
     */
    JLabel info_lab = new JLabel("");

    /**
     * Панель прокрутки с списком исправленных файлов
     */
    JScrollPane text_pane = new JScrollPane();

    /**
     * Элемент-список для отображения списка исправлений
     */
    JTextArea text_area = new JTextArea();

    /**
     * Список измененных/вставленных файлов
     */
    Vector text;

    /**
     * Текст верхних комментариев
     */
    String info;

    /**
     * Создание панели результата
     * @param param ссылка на хэш параметров
     */
    public ResultPanel(Hashtable param) {
        gp = param;
        // gp must be assigned first, because guiRefresh, called at the end of createElements,
        // reads sizes, fonts and colours from it.
        try {
            createElements();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Создание и позиционирование дочерних элементов
     * @throws Exception при невозможности создать дочь
     */
    public void createElements() throws Exception {
        // Sets the area the file list gets before it starts scrolling.
        text_pane.setPreferredSize(new Dimension(400, 150));
        this.setLayout(new GridBagLayout());
        GridBagConstraints gridbag = new GridBagConstraints();

        //информационный лейбл
        gridbag.gridx = 0;
        gridbag.gridy = 0;
        gridbag.gridwidth = 1;
        gridbag.gridheight = 1;
        gridbag.weightx = 0.0;
        gridbag.weighty = 0.0;
        gridbag.anchor = GridBagConstraints.WEST;
        gridbag.fill = GridBagConstraints.CENTER;
        gridbag.insets = new Insets(0, 20, 0, 10);
        this.add(info_lab, gridbag);

        // контрол визуализации списка
        gridbag.gridx = 0;
        gridbag.gridy = 1;
        gridbag.gridwidth = 1;
        gridbag.gridheight = 1;
        gridbag.weightx = 1.0;
        gridbag.weighty = 0.0;
        gridbag.anchor = GridBagConstraints.WEST;
        gridbag.fill = GridBagConstraints.CENTER;
        gridbag.insets = new Insets(5, 20, 0, 10);
        this.add(text_pane, gridbag);

        // The text area goes inside the viewport so that a long file list scrolls instead of
        // enlarging the panel.
        text_pane.getViewport().add(text_area, null);
        text_area.setEditable(false);   // тока чтение
        text_area.setAutoscrolls(true); // автоматическая прокрутка
        // setParams clears and refills this vector, so it must exist first. The 200 is only an
        // initial capacity.
        text = new Vector(200);
        guiRefresh();
    }

    @Override
    public void guiRefresh() throws Exception {
        this.setOpaque(false);
        this.setMaximumSize((Dimension)gp.get("gui.dimension.steppanel"));
        this.setPreferredSize((Dimension)gp.get("gui.dimension.steppanel"));
        this.setMinimumSize((Dimension)gp.get("gui.dimension.steppanel"));

        this.setBackground((Color)gp.get("gui.color.bgrnd"));
        this.info_lab.setFont((Font)gp.get("gui.font.msg"));
        this.info_lab.setForeground((Color)gp.get("gui.color.title"));
        this.info_lab.setBackground((Color)gp.get("gui.color.bgrnd"));

        // With no wrapping, each path stays on one line and wide entries scroll horizontally.
        text_area.setLineWrap(false);

        text_area.setForeground((Color)gp.get("gui.color.fgrnd"));
        info_lab.setText(info);
        write();
        // Moving the caret to 0 keeps the view at the first line after refilling.
        text_area.setCaretPosition(0);
        validate();
    }

    @Override
    public boolean isActivate() {
        return true;
    }

    @Override
    public void setParams(Hashtable params) {
        // A Boolean under this key must be in gp before the step is shown, or the cast and
        // unboxing fail.
        boolean result = ((Boolean)gp.get("parameter.option.install.result")).booleanValue();
        String okkey = "insok";
        String errorkey = "inserror";
        // Uninstall is assumed only when the flag exists and is true. The heading keys then switch
        // from insok/inserror to uninsok/uninserror.
        if (gp.containsKey("INSTALLTYPE.UNINSTALL")&&((Boolean)gp.get("INSTALLTYPE.UNINSTALL")).booleanValue()){
            okkey = "uninsok";
            errorkey = "uninserror";
        }
        text_area.setText("");
        text.removeAllElements();
        // On success every File path is listed. On failure only the single stored error message is
        // shown, and write() later casts it to String.
        if(result){
            info = (String)params.get(okkey);
            Vector files = (Vector)gp.get("parameter.option.install.filelist");
            for(int i=0; i<files.size(); i++){
                File file = (File)files.elementAt(i);
                text.add(file.getPath());
            }
        } else {
            info = (String)params.get(errorkey);
            text.add(gp.get("parameter.option.install.errmsg"));
        }
        info_lab.setText(info);
        write(); // отобразить список
        text_area.setCaretPosition(0); 
        validate();
    }

    /**
     * Отображение списка элементов
     */
    private void write() {
        // Both resets make repeated calls replace the text rather than add to it. Each element
        // gets a trailing newline, so two paths a and b give "a\nb\n".
        text_area.removeAll();
        text_area.setText("");
        if(text!=null){
            for(int i=0; i<text.size();i++){
                String line = (String)text.elementAt(i);
                text_area.append(line+"\n");
            }
        }
    }

    /**
     * The remaining callbacks return fixed values, and end() yields null because this step
     * collects no answers.
     */
    @Override
    public boolean start(Hashtable params) {
        return true;
    }

    @Override
    public boolean isFinished(boolean instResult) {
        return true;
    }

    @Override
    public Hashtable end() {
        return null;
    }
}

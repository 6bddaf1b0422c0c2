/*
 * Wizard step with up to five checkboxes, each tied to a Boolean option kept in the global
 * parameter hashtable. All five boxes are built hidden at construction. setParams then shows and
 * labels one box per entry of the "parameters" vector, taking ticks and enabled states from the
 * global table, and end() returns a key-to-Boolean map for the visible boxes. Index i of the
 * checkbox list corresponds to index i of that vector, and this is what ties each box to its
 * entry's key.
 */
package jalronor.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

/**
 * Класс отображения шага с опцией множественного выбора
 */
public class OptionPanel extends StepPanel implements ActionListener {
    /**
     * Максимальное кол-во пунктов для выбора
     */
    public static final int ELEMENTS_COUNT = 5;

    /**
     * Хэш глобальны параметров
     */
    Hashtable gp;

    /**
     * Список чекбоксов с опциями выбора
     */
    Vector checkBoxList;

    /**
     * Список опций
     */
    Vector lines;

    /**
     * Лейбл с верхними комментариями
     */
    JLabel info_lab = new JLabel("");

    /**
     * Текст верхних комментариев
     */
    String info = "";


    /**
     * Объект для манипуляций с файлами
     */
    FileUtil fileUtil;


    /**
     * Создание экземпляра класса
     * @param param ссылка на хэш глобальных параметров
     */
    public OptionPanel(Hashtable param) {
        // gp must be set before createElements, because guiRefresh reads the panel size, fonts and
        // colours from it.
        gp = param;
        // setParams needs fileUtil to expand tokens in "need" keys.
        fileUtil = new FileUtil();
        try {
            createElements();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Создание дочерних элементов панели
     * @throws Exception при невозможности создать элемент
     */
    public void createElements() throws Exception {
        // With a null layout every child is placed by setBounds, so the label and boxes keep fixed
        // pixel positions whatever size the panel has.
        this.setLayout(null);
        checkBoxList = new Vector();

        // установка позиционируемых дочерних элементов
        this.add(info_lab);
        info_lab.setBounds(23, 0, 200, 24);

        // добавление дочерних элементов чекбоксов
        for(int i = 0; i<ELEMENTS_COUNT; i++){
             // Five boxes are always made. setParams reveals only as many as the step has options.
             checkBoxList.add(createChkBox(i));
        }

        guiRefresh();
    }

    /**
     * Создание скрытого чекбокса и размещение его на панели
     * @param skip порядковый номер, задающий смещение по вертикали
     * @return созданный чекбокс
     */
    private JCheckBox createChkBox(int skip){
        JCheckBox jcb = new JCheckBox("");
        this.add(jcb);
        // Boxes are 24 px tall and stacked from y=50, so box i sits at 50+24*i; for example, box 4
        // is at y=146.
        jcb.setBounds(23, 50+skip*24, 250, 24);
        jcb.setSelected(true);
        jcb.setVisible(false);

        jcb.addActionListener(this);
        jcb.setActionCommand(String.valueOf(skip));
        return jcb;
    }

    /**
     * The style is re-read on every call, and the label shows whatever info setParams last stored.
     */
    @Override
    public void guiRefresh() throws Exception {
        //установка свойств презентации
        this.setOpaque(false);
        this.setMaximumSize((Dimension)gp.get("gui.dimension.steppanel"));
        this.setPreferredSize((Dimension)gp.get("gui.dimension.steppanel"));
        this.setMinimumSize((Dimension)gp.get("gui.dimension.steppanel"));

        this.setBackground((Color)gp.get("gui.color.bgrnd"));
        this.info_lab.setFont((Font)gp.get("gui.font.msg"));
        this.info_lab.setForeground((Color)gp.get("gui.color.title"));
        this.info_lab.setBackground((Color)gp.get("gui.color.bgrnd"));
        this.info_lab.setText(info);

        for(int i=0; i<checkBoxList.size(); i++){
            JCheckBox box = (JCheckBox)checkBoxList.elementAt(i);
            box.setOpaque(false);
            box.setFont((Font)gp.get("gui.font.msg"));
            box.setForeground((Color)gp.get("gui.color.title"));
            box.setBackground((Color)gp.get("gui.color.bgrnd"));
        }
        validate();
    }

    @Override
    public boolean isActivate() {
        return true;
    }

    @Override
    public void setParams(Hashtable params) {
        // lines may hold at most ELEMENTS_COUNT entries, since a sixth makes checkBoxList.get
        // throw. Boxes revealed by an earlier call are not hidden again here.
        info = (String)params.get("info");
        info_lab.setText(info);
        lines = (Vector)params.get("parameters");
        for(int i=0; i<lines.size(); i++){
            Hashtable line = (Hashtable)lines.elementAt(i);
            JCheckBox chk = (JCheckBox)checkBoxList.get(i);
            // The rules run in order and later ones override earlier ones. First comes a stored
            // Boolean under the entry's key, else true. Then "notselected" clears the tick if the
            // key it names exists. Then "need" unticks and disables the box if the expanded key is
            // absent.
            if(gp.containsKey(line.get("key")))
                chk.setSelected((Boolean)gp.get(line.get("key")));
            else
                chk.setSelected(true);

            chk.setText((String) line.get("title"));
            chk.setVisible(true);
            // With "nomust", the box is enabled only while the key it names exists in gp.
            if(line.containsKey("nomust"))
                chk.setEnabled(gp.containsKey(line.get("nomust")));
            else
                chk.setEnabled(true);
            if(line.containsKey("notselected"))
                chk.setSelected(!gp.containsKey(line.get("notselected")));
            if(line.containsKey("need"))
                 try{
                     // The "need" value is token-expanded against gp before the lookup. If
                     // expansion throws, the box keeps the state set above.
                     if(!gp.containsKey(fileUtil.replaceTokens((String)line.get("need"), gp))){
                         chk.setEnabled(false);
                         chk.setSelected(false);
                     }
                 } catch (Exception e){}
        }
    }


    @Override
    public boolean start(Hashtable params) {
        return true;
    }

    @Override
    public boolean isFinished(boolean stop) {
        return true;
    }

    @Override
    public Hashtable end() {
        // Only visible boxes contribute, so with three options the map holds three keys. A
        // disabled box still reports whether it is selected.
        Hashtable answer = new Hashtable();
        for(int i=0; i<checkBoxList.size(); i++){
            JCheckBox box = (JCheckBox)checkBoxList.elementAt(i);
            if(box.isVisible()){
                Hashtable p = (Hashtable)lines.get(i);
                answer.put(p.get("key"), Boolean.valueOf(box.isSelected()));
            }
        }
        return answer;
    }

    /**
     * Обработка событий
     * @param e указатель на объект события
     */
    @Override
    public void actionPerformed(ActionEvent e) {
    }
    
}

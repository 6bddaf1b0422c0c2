package jalronor.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

/**
 * Класс отображения шага с опцией единственного выбора
 */
public class RadioPanel extends StepPanel implements ActionListener {
    public static final int ELEMENTS_COUNT = 5;   // максимальное кол-во пунктов для выбора

    Hashtable gp;                                 // хэш глобальны параметров
    Vector radioButtonList;                       // список радиокнопок с опциями выбора
    ButtonGroup buttonGroup;                      // группа кнопок для единственного выбора
    Vector lines;                                 // список опций
    JLabel info_lab = new JLabel("");             // лейбл с верхними комментариями
    String info = "";                             // текст верхних комментариев

    /**
     * Конструктор класса
     * @param param хэш глобальных параметров
     */
    public RadioPanel(Hashtable param) {
        gp = param;
        try {
            createElements();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Создание дочерей в данной панели
     * @throws Exception при невозможности создать элемент
     */
    public void createElements() throws Exception {
        this.setLayout(null);
        radioButtonList = new Vector();

        // установка позиционируемых дочерних элементов
        this.add(info_lab);
        info_lab.setBounds(23, 0, 200, 24);
        buttonGroup = new ButtonGroup();

        // добавление дочерних элементов радиокнопок
        for(int i = 0; i<ELEMENTS_COUNT; i++){
             radioButtonList.add(createRadioButton(i));
        }
        guiRefresh();
    }

    /**
     * Позиционирование дочерних элементов на панель с установкой связи для обработки события
     * @param skip смещение при позиционировании
     * @return созданная радиокнопка
     */
    private JRadioButton createRadioButton(int skip){
        JRadioButton jcb = new JRadioButton("");
        this.add(jcb);
        // Same geometry as the checkbox panel: rows 24 px apart from y=50, so index 4 sits at
        // y=146.
        jcb.setBounds(23, 50+skip*24, 250, 24);
        // All buttons are selected before being added to the group. ButtonGroup.add keeps only the
        // first selected button and deselects later ones, so index 0 starts as the selection.
        jcb.setSelected(true);
        jcb.setVisible(false);

        jcb.addActionListener(this);
        jcb.setActionCommand(String.valueOf(skip));
        buttonGroup.add(jcb);
        return jcb;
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
        this.info_lab.setText(info);

        for(int i=0; i<radioButtonList.size(); i++){
            JRadioButton btn = (JRadioButton)radioButtonList.elementAt(i);
            btn.setOpaque(false);
            btn.setFont((Font)gp.get("gui.font.msg"));
            btn.setForeground((Color)gp.get("gui.color.title"));
            btn.setBackground((Color)gp.get("gui.color.bgrnd"));
        }
        validate();
    }

    @Override
    public boolean isActivate() {
        return true;
    }

    @Override
    public void setParams(Hashtable params) {
        info = (String)params.get("info");
        info_lab.setText(info);
        lines = (Vector)params.get("parameters");
        // Only enabling is set here; the selection is not changed. The button selected earlier,
        // initially index 0, stays selected even when disabled.
        for(int i=0; i<lines.size(); i++){
            Hashtable line = (Hashtable)lines.elementAt(i);
            JRadioButton radio = (JRadioButton)radioButtonList.get(i);
            if(gp.containsKey(line.get("enablekey")))
                radio.setEnabled(true);
            else
                radio.setEnabled(false);

            radio.setText((String) line.get("title"));
            radio.setVisible(true);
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
        Hashtable answer = new Hashtable();
        for(int i=0; i<radioButtonList.size(); i++){
            JRadioButton btn = (JRadioButton)radioButtonList.elementAt(i);
            if(btn.isVisible()){
                Hashtable p = (Hashtable)lines.get(i);
                // Results go under each line's "result" key, not "key". Among visible buttons at
                // most one maps to TRUE.
                answer.put(p.get("result"), Boolean.valueOf(btn.isSelected()));
            }
        }
        return answer;
    }

    /**
     * Обработчик событий от выбора радиокнопки
     * @param e ссылка на объект события
     */
    @Override
    public void actionPerformed(ActionEvent e) {
    }
    
}

/*
 * Wizard navigation bar: a row of Cancel, Back and Forward buttons under a horizontal separator,
 * whose clicks are passed on to the INavigation object given to the constructor. Button captions,
 * colours and the root pane come from the shared global parameter hashtable. createElements reads
 * that table while the panel is built, and guiRefresh reads it again each time it restyles the
 * bar. setLastPage switches the Forward button between its normal and done captions, and while the
 * last-page flag is set, actionPerformed sends Forward to end() instead of fwd().
 */
package jalronor.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JRootPane;
import javax.swing.JSeparator;
import javax.swing.border.EtchedBorder;

/**
 * Класс отображения панели навигации
 */
public class NavPanel extends StepPanel implements ActionListener {

    /**
     * Указатель на ядро
     */
    private INavigation evh;

    /**
     * Глобальный массив параметров
     */
    private Hashtable gp;

    /**
     * Признак выполнения последнего шага, для установки текста кнопки
     */
    boolean lastPage = false;

    /**
     * Кнопка Отмена
     */
    private JButton btnCancel = new JButton();

    /**
     * Кнопка Назад
     */
    private JButton btnBack  = new JButton();

    /**
     * Кнопка Далее
     */
    private JButton btnFwd   = new JButton();

    /**
     * Разделительная полоса в верхней части панели навигации
     */
    private JSeparator sep = new JSeparator(JSeparator.HORIZONTAL);

    /**
     * Распорка между кнопками Отмена и Назад
     */
    Component strut;

    /**
     * Конструктор основной
     * @param evh указатель на ядро
     * @param param массив глобальных параметров
     */
    public NavPanel(INavigation evh, Hashtable param){
        this.evh = evh;
        gp = param;
        // gp must be assigned before createElements, because that method reads captions and the
        // root pane from it. An exception there is only printed, so a missing or wrongly typed
        // entry leaves a partly built bar instead of failing construction.
        try{
           createElements();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Управление доступностью кнопок навигации
     * @param cancel - признак доступности кнопки Отмена
     * @param back - признак доступности кнопки Назад
     * @param fwd - признак доступности кнопки Далее
     */
    public void enableButtons(boolean cancel, boolean back, boolean fwd) {
        // Each flag goes straight to setEnabled. setLastPage uses this to lock Cancel on the final
        // page.
        btnCancel.setEnabled(cancel);
        btnBack.setEnabled(back);
        btnFwd.setEnabled(fwd);
    }

    /**
     * Создание дочерних элементов панели навигации
     * @throws Exception при невозможности создать дочерние элементы
     */
    public void createElements() throws Exception {
        // An 8-pixel spacer. In the grid it sits in column 1 with weightx 2.0, the largest
        // horizontal weight in the row, so it absorbs most spare width and pushes Back and Forward
        // to the right.
        strut = Box.createHorizontalStrut(8);
        this.setLayout(new GridBagLayout());
        GridBagConstraints gridbag = new GridBagConstraints();

        // кнопка Отмена
        gridbag.gridx = 0;
        // Buttons span rows 1–2 (gridheight 2), while the separator takes row 0 across all four
        // columns, so the line always lies above the buttons.
        gridbag.gridy = 1;
        gridbag.gridwidth = 1;
        gridbag.gridheight = 2;
        gridbag.weightx = 1.0;
        gridbag.weighty = 0.0;
        gridbag.anchor = GridBagConstraints.CENTER;
        gridbag.fill = GridBagConstraints.NONE;
        gridbag.insets = new Insets(5, 15, 5, 0);
        this.add(btnCancel, gridbag);

        // распорка между кнопками
        gridbag.gridx = 1;
        // The spacer occupies only row 2, the lower half of the rows the buttons span.
        gridbag.gridy = 2;
        gridbag.gridwidth = 1;
        gridbag.gridheight = 1;
        gridbag.weightx = 2.0;
        gridbag.weighty = 0.0;
        gridbag.anchor = GridBagConstraints.CENTER;
        gridbag.fill = GridBagConstraints.HORIZONTAL;
        gridbag.insets = new Insets(5, 50, 0, 50);
        this.add(strut, gridbag);

        // кнопка Назад
        gridbag.gridx = 2;
        gridbag.gridy = 1;
        gridbag.gridwidth = 1;
        gridbag.gridheight = 2;
        gridbag.weightx = 1.0;
        gridbag.weighty = 0.0;
        // Back is anchored EAST inside its cell so it sits against the Forward button, while
        // Cancel and Forward stay centred in theirs.
        gridbag.anchor = GridBagConstraints.EAST;
        gridbag.fill = GridBagConstraints.NONE;
        gridbag.insets = new Insets(5, 0, 5, 5);
        this.add(btnBack, gridbag);

        // кнопка Далее
        gridbag.gridx = 3;
        gridbag.gridy = 1;
        gridbag.gridwidth = 1;
        gridbag.gridheight = 2;
        gridbag.weightx = 1.0;
        gridbag.weighty = 0.0;
        gridbag.anchor = GridBagConstraints.CENTER;
        gridbag.fill = GridBagConstraints.NONE;
        gridbag.insets = new Insets(5, 0, 5, 15);
        this.add(btnFwd, gridbag);

        // разделительная линия
        gridbag.gridx = 0;
        gridbag.gridy = 0;
        // gridwidth 4 spans columns 0–3, the full width of the button row.
        gridbag.gridwidth = 4;
        gridbag.gridheight = 1;
        gridbag.weightx = 1.0;
        gridbag.weighty = 0.0;
        gridbag.anchor = GridBagConstraints.CENTER;
        gridbag.fill = GridBagConstraints.HORIZONTAL;
        gridbag.insets = new Insets(3, 10, 0, 10);
        this.add(sep, gridbag);

        // Текст кнопок и слушатели событий для них
        btnCancel.setText((String)gp.get("btn.text.cancel"));
        btnBack.setText((String)gp.get("btn.text.back"));
        btnFwd.setText((String)gp.get("btn.text.fwd"));
        // The panel itself is the one listener for all three buttons, and actionPerformed tells
        // them apart by event source.
        btnCancel.addActionListener(this);
        btnBack.addActionListener(this);
        btnFwd.addActionListener(this);

        // Рамка Etched для разделительной полосы
        EtchedBorder eBorder = new EtchedBorder();
        sep.setBorder(eBorder);

        // With Forward as the root pane's default button, Enter triggers it. The root pane must
        // already be stored under the "rootpane" key, or the cast below gets null and the call
        // fails.
        btnFwd.setDefaultCapable(true);
        // Определение дефолтной кнопки рутпанели
        ((JRootPane)gp.get("rootpane")).setDefaultButton(this.btnFwd);

        // Sizes and colours are applied last, after every child has been added.
        guiRefresh();
    }

    /**
     * Each button gets the same minimum, preferred and maximum size of 95x27, so with fill NONE
     * the layout never stretches or shrinks them. The panel's preferred width is forced to 100,
     * while the height the layout already computed is kept. The colour entries must hold Color
     * values or the casts fail.
     */
    @Override
    public void guiRefresh() throws Exception {
        this.setOpaque(false);

        btnCancel.setMaximumSize(new Dimension(95, 27));
        btnCancel.setMinimumSize(new Dimension(95, 27));
        btnCancel.setPreferredSize(new Dimension(95, 27));

        btnBack.setMaximumSize(new Dimension(95, 27));
        btnBack.setMinimumSize(new Dimension(95, 27));
        btnBack.setPreferredSize(new Dimension(95, 27));

        btnFwd.setMaximumSize(new Dimension(95, 27));
        btnFwd.setMinimumSize(new Dimension(95, 27));
        btnFwd.setPreferredSize(new Dimension(95, 27));

        sep.setPreferredSize(new Dimension(0,1));

        this.btnFwd.setForeground((Color)gp.get("gui.color.btn"));
        this.btnBack.setForeground((Color)gp.get("gui.color.btn"));
        this.btnCancel.setForeground((Color)gp.get("gui.color.btn"));

        strut.setBackground((Color)gp.get("gui.color.bgrnd"));
        this.setBackground((Color)gp.get("gui.color.bgrnd"));
        this.setMinimumSize(new Dimension(100,30));
        this.setPreferredSize(new Dimension(100,(int)this.getPreferredSize().getHeight()));
    }

    /**
     * The step callbacks return fixed values: the bar is always active, ignores parameters, always
     * starts and finishes, and end() yields null because it collects no answers.
     */
    @Override
    public boolean isActivate() {
        return true;
    }

    @Override
    public void setParams(Hashtable params) {
    }

    @Override
    public boolean start(Hashtable params) {
        return true;
    }

    /**
     * Установить признак последней страницы
     * @param lastpage признак последней страницы
     * @param okinstall результат выполнения инсталляции (без ошибок)
     */
    public void setLastPage(boolean lastpage, boolean okinstall){
        // On the last page Cancel is disabled and Forward enabled, and Back stays enabled only
        // when okinstall is true. For example, setLastPage(true, false) leads to
        // enableButtons(false, false, true). Leaving the last page restores only the Forward
        // caption, not the enabled states.
        lastPage = lastpage;
        if (lastPage){
            if(okinstall)
                enableButtons(false, true, true);
            else
                enableButtons(false, false, true);
            this.btnFwd.setText((String)gp.get("btn.text.done"));
        } else
            this.btnFwd.setText((String)gp.get("btn.text.fwd"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The buttons are compared by reference, which works because each is a field created once.
        if(e.getSource() == btnCancel)
            evh.cancel();
        else if (e.getSource() == btnBack)
            evh.back();
        else if (e.getSource() == btnFwd) {
            // The lastPage flag set by setLastPage decides whether Forward finishes the wizard or
            // moves on to the next step.
            if (lastPage)
                evh.end();
            else
                evh.fwd();
        }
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

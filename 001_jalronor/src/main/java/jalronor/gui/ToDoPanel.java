/*
 * Wizard step that copies the configured files and directories into the destination directory on a
 * background FileUtil thread and lists each reported item in a text area. The panel is its own
 * IReport: inFormStart records progress lines, and setResult stores the outcome and moves the
 * wizard forward. end hands the outcome on and marks the step's done key in gp, after which
 * isActivate skips this step.
 */
package jalronor.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ToDoPanel extends StepPanel implements IReport {
	Hashtable gp;
	Vector files = null;
	Vector dirs = null;
	Vector resultfiles = null;
	Vector resultdirs = null;
	Vector actresults = null;
	JLabel lblInfo = new JLabel();
	JScrollPane text_pane = new JScrollPane();
	JTextArea text_area = new JTextArea();
	INavigation navigation;
	String destDir;
	String info;
	String jarinstallerdir;
	boolean insresult = false;
	String errmsg = "";
	FileUtil fu;
	Thread fuThread;
	/**
	 * Copy of every progress line, which write uses to rebuild the text area on refresh.
	 */
	Vector text;
	String donekey;

	/**
	 * files, directories, DESTINATIONDIR and the navigation object are read only here, so gp must
	 * hold them before the panel is built.
	 */
	public ToDoPanel(Hashtable g) {
		gp = g;

		if (gp.containsKey("files")) {
			files = (Vector) gp.get("files");
		}
		if (gp.containsKey("directories")) {
			dirs = (Vector) gp.get("directories");
		}
		destDir = (String) gp.get("DESTINATIONDIR");
		jarinstallerdir = (String) gp.get("parameter.dir.jalronor");
		navigation = (INavigation) gp.get("navigation.frameid");

		initDataStore();

		try {
			createElements();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reuses the result vectors already in gp or stores new ones, so every step sharing gp works
	 * with the same lists.
	 */
	private void initDataStore() {

		if (gp.containsKey("parameter.option.install.filelist")) {
			resultfiles = (Vector) gp.get("parameter.option.install.filelist");
		} else {
			resultfiles = new Vector();
			gp.put("parameter.option.install.filelist", resultfiles);
		}

		if (gp.containsKey("parameter.option.install.dirlist")) {
			resultdirs = (Vector) gp.get("parameter.option.install.dirlist");
		} else {
			resultdirs = new Vector();
			gp.put("parameter.option.install.dirlist", resultdirs);
		}

	}

	public void createElements() throws Exception {

		setOpaque(false);
		lblInfo.setFont((Font) gp.get("gui.font.title"));
		lblInfo.setOpaque(false);

		text_pane.setPreferredSize(new Dimension(400, 150));

		setLayout(new GridBagLayout());

		GridBagConstraints gc = new GridBagConstraints();

		gc.gridx = 0;
		gc.gridy = 0;
		gc.gridwidth = 1;
		gc.gridheight = 1;
		gc.weightx = 0;
		gc.weighty = 0;
		gc.anchor = GridBagConstraints.WEST;
		gc.fill = GridBagConstraints.CENTER;
		gc.insets = new Insets(0, 20, 0, 10);
		add(lblInfo, gc);

		gc.gridx = 0;
		gc.gridy = 1;
		gc.gridwidth = 1;
		gc.gridheight = 1;
		gc.weightx = 1;
		gc.weighty = 0;
		gc.anchor = GridBagConstraints.WEST;
		gc.fill = GridBagConstraints.CENTER;
		gc.insets = new Insets(5, 20, 0, 10);
		add(text_pane, gc);

		text_pane.getViewport().add(text_area, null);
		text_area.setEditable(false);
		text_area.setAutoscrolls(true);

		text = new Vector(200);

		guiRefresh();
	}

	public void guiRefresh() throws Exception {
		setBackground((Color) gp.get("gui.color.bgrnd"));
		setMaximumSize((Dimension) gp.get("gui.dimension.steppanel"));
		setPreferredSize((Dimension) gp.get("gui.dimension.steppanel"));
		setMinimumSize((Dimension) gp.get("gui.dimension.steppanel"));

		lblInfo.setForeground((Color) gp.get("gui.color.fgrnd"));
		text_area.setLineWrap(false);
		text_area.setForeground((Color) gp.get("gui.color.fgrnd"));

		write();
		// Rebuilding moves the caret, so it is reset to 0 to show the text from the top.
		text_area.setCaretPosition(0);
		validate();
	}

	private void write() {
		text_area.removeAll();
		text_area.setText("");
		if (text != null) {
			for (int i = 0; i < text.size(); i++) {
				String str = (String) text.elementAt(i);
				text_area.append(str + "\n");
			}
		}
	}

	public boolean isActivate() {
		// Example: with done=copy1 the step shows until end puts copy1=TRUE into gp, then it is
		// skipped; with no done key it is always active.
		if (donekey == null || !gp.containsKey(donekey)) {
			return true;
		}
		return false;
	}

	private boolean getValue(String key) {
		// A present key must map to a Boolean, or the cast throws.
		if (gp.containsKey(key)) {
			return ((Boolean) gp.get(key)).booleanValue();
		} else {
			return false;
		}
	}

	public void setParams(Hashtable params) {
		info = (String) params.get("info");
		donekey = (String) params.get("done");
		lblInfo.setText(info);

		validate();
	}

	public boolean start(Hashtable params) {
		// REINSTALL present and false skips the copy and records success; without the key the copy
		// runs.
		if (gp.containsKey("REINSTALL") && !((Boolean) gp.get("REINSTALL")).booleanValue()) {
			setResult(true, null, null);
			return true;
		}

		return exec();
	}

	/* indít */
	private boolean exec() {
		// Starts the copy and returns at once with insresult as it is at that moment, reset to
		// false just before; the real outcome arrives through setResult. If setup throws, the
		// message is kept and the wizard moves forward.
		try {
			insresult = false;
			fu = new FileUtil();
			fu.setDestdir(destDir);
			fu.setFiles(files);
			fu.setDirs(dirs);
			fu.setReport(this);
			fu.setResultfiles(resultfiles);
			fu.setResultdirs(resultdirs);
			fu.setParams(gp);
			fu.setUsertodo(false);
			fuThread = new Thread(fu);
			fuThread.start();
		} catch (Exception e) {
			errmsg = e.getMessage();
			navigation.fwd();
		}
		return insresult;
	}

	/**
	 * Moving forward while the copy runs asks FileUtil to stop and blocks, polling every 2
	 * seconds, until it confirms; both directions then allow the move.
	 */
	public boolean isFinished(boolean next) {
		if (next) {
			if (fuThread != null && fuThread.isAlive()) {
				fu.stop();
				while (!fu.isStopped()) {
					sleep(2000);
				}
				fuThread = null;
			}
			return true;
		}
		return true;
	}

	private void sleep(long s) {
		try {
			Thread.sleep(s);
		} catch (InterruptedException ex) {
		}
	}

	public Hashtable end() {
		Hashtable result = new Hashtable();
		// The ready key is always present, and errmsg is added only on failure.
		result.put("parameter.option.install.ready", "");
		result.put("parameter.option.install.result", new Boolean(insresult));
		if (!insresult) {
			result.put("parameter.option.install.errmsg", errmsg);
		}
		if (donekey != null) {
			gp.put(donekey, Boolean.TRUE);
		}
		return result;
	}

	public void inFormStart(String msg, String info, long size) {
		// Shown at once and also kept in text, so guiRefresh can redraw the full list.
		text_area.append(msg + "\n");
		text.add(msg);
	}

	public void inFormEnd(String msg, String info, long size) {
	}

	public void setResult(boolean result, String errmsg, Hashtable data) {
		this.insresult = result;
		this.errmsg = errmsg;
		// Navigation continues as soon as the copy reports its outcome.
		navigation.fwd();
	}
}

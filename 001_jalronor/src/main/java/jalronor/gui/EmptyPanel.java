/*
 * Serves as a blank step that has no components and does nothing: it ignores parameters, is always
 * active, finishes at once and returns no result.
 */
package jalronor.gui;

import java.util.Hashtable;

public class EmptyPanel extends StepPanel {

	@Override
	public void guiRefresh() throws Exception {
	}

	@Override
	public boolean isActivate() {
		return true;
	}

	@Override
	public void setParams(Hashtable params) {
	}

	@Override
	public boolean start(Hashtable start_params) {
		return true;
	}

	@Override
	public boolean isFinished(boolean stop) {
		return true;
	}

	@Override
	public Hashtable end() {
		return null;
	}
}

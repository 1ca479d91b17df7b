package com.lansatra.mc.ui.wizards;

/**
 * A wizard page that does the wizard's work when Finish is pressed.
 */
public interface IPerformFinishable {
	/**
	 * @return true if the wizard may close
	 */
	boolean performFinish();
}

/*
 * A JFace title area dialog that the user can resize, because isResizable answers true.
 */
package com.lansatra.mc.ui.dialogs;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * A resizable title area dialog.
 */
public class MCTitleAreaDialog extends TitleAreaDialog {
	public MCTitleAreaDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected boolean isResizable() {
		return true;
	}
}

/*
 * A private constructor and a static opener build a JFace error message dialog with a single OK
 * button. While the dialog builds its contents, MessageDialog calls createCustomArea, which prints
 * the throwable's stack trace into a scrollable read-only text area under the message.
 */
package com.lansatra.mc.rjmx.ui.misc;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Error dialog that shows a message and, below it, the stack trace of a throwable.
 */
public final class ExceptionDialog extends MessageDialog {
	/**
	 * Must not be null, since createCustomArea prints its stack trace.
	 */
	private final Throwable m_throwable;

	private ExceptionDialog(Shell shell, String title, String message, Throwable t) {
		// There is no image override, the ERROR kind picks the icon, and OK is the only button, at
		// index 0, which is also the default.
		super(shell, title, null, message, ERROR, 0, IDialogConstants.OK_LABEL);
		m_throwable = t;
		// Resizing lets the trace area, which grabs all extra space, grow with the shell.
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	@Override
	protected Control createCustomArea(Composite parent) {
		StringWriter trace = new StringWriter();
		m_throwable.printStackTrace(new PrintWriter(trace));
		Text text = new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		text.setText(trace.toString());
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		// These hints set only the initial size of 500 by 200 pixels; the scroll bars handle
		// longer or wider traces.
		gd.widthHint = 500;
		gd.heightHint = 200;
		text.setLayoutData(gd);
		return text;
	}

	/**
	 * Opens the dialog and blocks until it is closed.
	 */
	public static void openExceptionDialog(Shell shell, String title, String message, Throwable t) {
		new ExceptionDialog(shell, title, message, t).open();
	}
}

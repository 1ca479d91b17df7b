package com.lansatra.mc.rjmx.ui.misc;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Toolkit class for showing error, warning and exception dialogs.
 */
public final class DialogToolkit {

	private DialogToolkit() {
		// Only static methods;
	}
	
	public static void showError(final Shell shell, String title, String message) {
		/* FIXME: I wish I could open this as a detail dialog, so that the user
		 * could copy the content to the clipboard.
		 */
		MessageDialog.openError(shell, title, message);
	}

	/**
	 * The dialog message is the throwable's own message, so t must not be null.
	 */
	public static void showException(final Shell shell, String title, Throwable t) {
		ExceptionDialog.openExceptionDialog(shell, title, t.getMessage(), t);
	}

	public static void showException(final Shell shell, String title, String message, Throwable t) {
		ExceptionDialog.openExceptionDialog(shell, title, message, t);
	}
	
	/**
	 * Show exception in a dialog. Does not block the caller, but may be called
	 * from non GUI thread.
	 * 
	 * @param display GUI thread
	 * @param message Message to be shown
	 * @param t Throwable to be shown
	 */
	public synchronized static void showExceptionDialogAsync(final Display display, final String title, final String message, final Throwable t) {
		// asyncExec queues the runnable on the display's UI thread and returns at once, so the
		// dialog opens after this method has returned.
		display.asyncExec(new Runnable() {
			public void run() {
				// The active shell is looked up when the runnable runs, not when it is queued, and
				// may be null if no shell is active then.
				showException(display.getActiveShell(), title, message, t);
			}
		});
	}
	
	
	/**
	 * Show exception in a dialog. Does not block the caller, but may be called
	 * from non GUI thread.
	 * 
	 * @param display GUI thread
	 * @param t Throwable to be shown
	 */
	public synchronized static void showExceptionDialogAsync(final Display display, final String title, final Throwable t) {
		// Uses t.getMessage() as the message, so t must not be null.
		showExceptionDialogAsync(display, title, t.getMessage(), t);
	}
	
	
	/**
	 * Show error message in a dialog. Does not block the caller, may be called
	 * from non GUI thread.
	 * 
	 * @param display GUI thread
	 * @param title The title of the dialog
	 * @param message The message to show in the dialog
	 */
	public synchronized static void showErrorDialogAsync(final Display display, final String title, final String message) {
		// Same pattern as the exception variant: queued on the UI thread, with the shell resolved
		// at run time.
		display.asyncExec(new Runnable() {
			public void run() {
				showError(display.getActiveShell(), title, message);
			}
		});
	}
	
	/**
	 * 
	 * Show warning message in a dialog. Does not block the caller, may be called
	 * from non GUI thread.
	 * 
	 * @param display GUI thread
	 * @param title The title of the dialog
	 * @param message The message to show in the dialog
	 */
	public synchronized static void showWarningDialogAsync(final Display display, final String title, final String message) {
		// The warning is opened directly here, not through a helper like showError.
		display.asyncExec(new Runnable() {
			public void run() {
				MessageDialog.openWarning(display.getActiveShell(), title, message);
			}
		});
	}
}

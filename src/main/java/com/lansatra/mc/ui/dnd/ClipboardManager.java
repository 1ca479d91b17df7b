/*
 * Registers defaults for four copy options in the UI plug-in's preference store, reads them back,
 * and writes text to the system clipboard. The single instance is built when the class loads, so
 * the defaults are in place before any getter runs. Each getter asks the store again, so a changed
 * preference counts from the next copy on.
 */
package com.lansatra.mc.ui.dnd;

import com.lansatra.mc.ui.UIPlugin;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;

/**
 * How tables are copied, kept in the UI preference store, and the text put on the system
 * clipboard.
 */
public final class ClipboardManager {
	private static final String COPY_AS_CSV = "clipboard.copyAsCsv"; //$NON-NLS-1$
	private static final String COPY_ONLY_VISIBLE = "clipboard.copyOnlyVisible"; //$NON-NLS-1$
	private static final String COPY_COLUMN_HEADERS = "clipboard.copyColumnHeaders"; //$NON-NLS-1$
	private static final String INDENT_FOR_STRUCTURE = "clipboard.indentForStructure"; //$NON-NLS-1$
	private static final ClipboardManager INSTANCE = new ClipboardManager();

	private ClipboardManager() {
		IPreferenceStore store = getStore();
		// Unless the user changes them, copies are not CSV, and the other three options are on.
		store.setDefault(COPY_AS_CSV, false);
		store.setDefault(COPY_ONLY_VISIBLE, true);
		store.setDefault(COPY_COLUMN_HEADERS, true);
		store.setDefault(INDENT_FOR_STRUCTURE, true);
	}

	public static ClipboardManager getDefault() {
		return INSTANCE;
	}

	public boolean shouldCopyAsCsv() {
		return getStore().getBoolean(COPY_AS_CSV);
	}

	public boolean shouldCopyOnlyVisible() {
		return getStore().getBoolean(COPY_ONLY_VISIBLE);
	}

	public boolean shouldCopyColumnHeaders() {
		return getStore().getBoolean(COPY_COLUMN_HEADERS);
	}

	public boolean shouldIndentForStructure() {
		return getStore().getBoolean(INDENT_FOR_STRUCTURE);
	}

	/**
	 * Puts the text on the system clipboard; empty text clears it. Runs on the UI thread.
	 */
	public void setContents(final String text) {
		final Display display = Display.getDefault();
		// syncExec lets any thread call this method; it waits until the UI thread has set the
		// clipboard.
		display.syncExec(new Runnable() {
			public void run() {
				// A new clipboard is made for each call and disposed in the finally block even if
				// setting fails.
				Clipboard clipboard = new Clipboard(display);
				try {
					if (text == null || text.isEmpty()) {
						clipboard.clearContents();
					} else {
						clipboard.setContents(new Object[] { text }, new Transfer[] { TextTransfer.getInstance() });
					}
				} finally {
					clipboard.dispose();
				}
			}
		});
	}

	private static IPreferenceStore getStore() {
		return UIPlugin.getDefault().getPreferenceStore();
	}
}

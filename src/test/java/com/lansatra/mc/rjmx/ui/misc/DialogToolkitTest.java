/*
 * Tests DialogToolkit. showException on the UI thread blocks until its dialog closes, while the
 * async variants called from another thread return at once and open their dialogs later on the UI
 * thread. A runnable, re-armed on a display timer every 50 ms, closes every titled shell and
 * records its label and text contents by title. Checking those records proves which dialogs opened
 * and what they showed.
 */
package com.lansatra.mc.rjmx.ui.misc;

import static org.junit.jupiter.api.Assertions.*;

import com.lansatra.mc.TestToolkit;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class DialogToolkitTest {
	private final Display m_display = TestToolkit.display();
	/** The texts shown by each dialog seen, by title. */
	private final Map<String, String> m_seen = new ConcurrentHashMap<String, String>();
	/** Closes each dialog that opens, from the event loop of the open dialog. */
	private final Runnable m_closer = new Runnable() {
		public void run() {
			Shell[] shells = m_display.getShells();
			// Newest first: a dialog may be the parent of the next one
			for (int i = shells.length - 1; i >= 0; i--) {
				Shell shell = shells[i];
				// Untitled shells are left open.
				if (!shell.isDisposed() && !shell.getText().isEmpty()) {
					m_seen.put(shell.getText(), texts(shell).trim());
					shell.close();
				}
			}
			// Re-arms itself every 50 ms until stopClosing cancels it with a negative delay.
			m_display.timerExec(50, this);
		}
	};

	@AfterEach
	void stopClosing() {
		m_display.timerExec(-1, m_closer);
	}

	private static String texts(Control control) {
		// Label texts end with a newline, Text contents are taken as they are, and composites
		// contribute the texts of all their children in order.
		String texts = control instanceof Label ? ((Label) control).getText() + "\n" : control instanceof Text ? ((Text) control).getText() : "";
		for (Control child : control instanceof Composite ? ((Composite) control).getChildren() : new Control[0]) {
			texts += texts(child);
		}
		return texts;
	}

	@Test
	void dialogsShowFromTheUIThreadOrAsyncFromAnother() throws Exception {
		// The closer is armed before the blocking call. It then runs from the event loop of the
		// open dialog and closes it, which lets showException return.
		m_display.timerExec(50, m_closer);
		DialogToolkit.showException(null, "Failure", "It broke", new IllegalStateException("the cause"));
		String shown = m_seen.remove("Failure");
		// The dialog shows the message, then the exception line, then a stack trace whose first
		// frame is in this test class.
		assertTrue(shown.startsWith("It broke\njava.lang.IllegalStateException: the cause\n\tat " + getClass().getName()), shown);

		Thread thread = new Thread(() -> {
			DialogToolkit.showErrorDialogAsync(m_display, "Error", "error text");
			DialogToolkit.showWarningDialogAsync(m_display, "Warning", "warning text");
			DialogToolkit.showExceptionDialogAsync(m_display, "Exception", new IOException("io text"));
		});
		thread.start();
		// The async calls return without waiting for their dialogs, so the thread ends well within
		// the join.
		thread.join(5000);
		// The UI thread was blocked in join, so no dialog has run or been closed yet.
		assertTrue(m_seen.isEmpty() && !thread.isAlive());
		assertTrue(TestToolkit.spinUntil(() -> m_seen.size() == 3, 10000), m_seen::toString);
		assertEquals("error text", m_seen.get("Error"));
		assertEquals("warning text", m_seen.get("Warning"));
		assertTrue(m_seen.get("Exception").startsWith("io text\njava.io.IOException: io text"));
	}
}

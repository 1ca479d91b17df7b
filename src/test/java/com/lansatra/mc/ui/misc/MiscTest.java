/*
 * Tests DisplayToolkit's safe executors, which skip their runnable once the widget is disposed,
 * even if the runnable was queued while the widget was alive. Also tests MCColor parsing of
 * "#rrggbb" strings, which yields null for any other form.
 */
package com.lansatra.mc.ui.misc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lansatra.mc.TestToolkit;

import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class MiscTest {
	@Test
	void displayToolkitDoesNothingForDisposedWidgets() {
		Shell shell = new Shell(TestToolkit.display());
		AtomicInteger runs = new AtomicInteger();
		DisplayToolkit.safeAsyncExec(shell, runs::incrementAndGet);
		// While the shell is alive, the runnable runs once on the event loop.
		assertTrue(TestToolkit.spinUntil(() -> runs.get() == 1, 2000));
		DisplayToolkit.safeAsyncExec(shell, runs::incrementAndGet);
		DisplayToolkit.safeTimerExec(shell, 10, runs::incrementAndGet);
		// The async and timer runnables were queued before disposal but run after it, so they must
		// be skipped, as must the two calls made after disposal.
		shell.dispose();
		DisplayToolkit.safeAsyncExec(shell, runs::incrementAndGet);
		DisplayToolkit.safeSyncExec(shell, runs::incrementAndGet);
		TestToolkit.spinUntil(() -> false, 100);
		assertEquals(1, runs.get());
	}

	@Test
	void colorsParseOnlyInternetColorStrings() {
		// The hex pairs 0a, 10 and ff give red 10, green 16 and blue 255.
		MCColor color = MCColor.createFromInternetColorString("#0a10ff");
		assertEquals(10, color.getRed());
		assertEquals(16, color.getGreen());
		assertEquals(255, color.getBlue());
		// Null comes back for a missing '#', for five digits, for a non-hex character and for
		// null.
		assertNull(MCColor.createFromInternetColorString("0a10ff"));
		assertNull(MCColor.createFromInternetColorString("#0a10f"));
		assertNull(MCColor.createFromInternetColorString("#0g10ff"));
		assertNull(MCColor.createFromInternetColorString(null));
	}
}
